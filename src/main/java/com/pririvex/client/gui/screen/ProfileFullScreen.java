/*
 * Shows a dialog for when saving a profile hits the store's cap, so the user can overwrite or
 * delete an existing slot to make room, or save to a free slot once one opens up. method_25426
 * lays out a notice, an optional incoming preview, a list of SlotRow entries and the footer
 * buttons. rebuildRows and syncSelection keep the list, selectedSlot and button visibility in step
 * with the shared ProfileStore, and method_25393 rebuilds whenever the full state flips. Actions
 * pass through a confirmation screen and then change the store; finish activates the resulting
 * slot, reopens the parent and runs onResolved.
 */
package com.pririvex.client.gui.screen;

import com.pririvex.client.gui.CcScreen;
import com.pririvex.client.gui.widget.CcButton;
import com.pririvex.client.gui.widget.CcList;
import com.pririvex.client.gui.widget.CcPreview;
import com.pririvex.client.gui.widget.CcProfileCard;
import com.pririvex.client.gui.widget.CcTheme;
import com.pririvex.client.gui.widget.CcUi;
import com.pririvex.client.gui.widget.CcWindow;
import com.pririvex.client.render.CrosshairCanvas;
import com.pririvex.compat.ScreenCompat;
import com.pririvex.core.profile.ProfileLimitResult;
import com.pririvex.core.profile.ProfileSlot;
import com.pririvex.core.profile.ProfileStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.minecraft.class_437;

/**
 * The at-limit handler. The message names the live cap and the incoming
 * profile, and every slot row offers overwrite and delete.
 *
 * <p>Overwrite and delete each open their own confirmation screen with two
 * previews (an overwrite destroys a saved look and is irreversible). The
 * incoming preview is only added to the layout when the window is wide enough
 * for it, and on-screen descriptions that overflow are truncated.
 */
public final class ProfileFullScreen extends CcScreen {

    /**
     * Side of the incoming preview square and width of its caption column; when the preview is
     * shown, the list starts this far plus two gaps to the right.
     */
    private static final int PREVIEW_COL = 96;

    /**
     * The limit result that opened this screen; it supplies the cap, the incoming profile and its
     * optional name for messages, previews and every store write.
     */
    private final ProfileLimitResult.Full full;
    /**
     * May be null, which finish checks before running it after a successful save.
     */
    private final Runnable onResolved;

    private CcWindow window;
    private CcList list;
    private CcButton overwriteButton;
    private CcButton deleteButton;
    private CcButton saveFreeButton;
    /**
     * Footer message line, used to refuse deleting a protected slot.
     */
    private final ProfileScreens.Status status = new ProfileScreens.Status();

    /**
     * Wrapped notice text, capped at four lines in method_25426 and drawn inside the notice frame.
     */
    private List<String> messageLines = new ArrayList<>();
    /**
     * Computed from the line count at layout time, so the drawn frame and listTop agree.
     */
    private int noticeH;
    private int listTop;

    private int previewX;
    private boolean showPreview;

    /**
     * Shared by every SlotRow for both painting and hit-testing, so draw and click use identical
     * button rectangles.
     */
    private int overwriteW;
    private int deleteW;

    /**
     * Selection survives the rebuild that follows an overwrite or delete, so the
     * highlighted row stays put.
     */
    private int selectedSlot = -1;

    /**
     * The parent is reopened by finish and handed on to any follow-up instance of this screen
     * created by completeSave.
     */
    public ProfileFullScreen(class_437 parent, ProfileLimitResult.Full full, Runnable onResolved) {
        super(parent, ProfileScreens.tr("pririvex.screen.profiles_full"));
        this.full = full;
        this.onResolved = onResolved;
    }

    /**
     * Resolved by ProfileScreens.nameOr from the optional incoming name and the incoming profile
     * itself.
     */
    private String incomingName() {
        return ProfileScreens.nameOr(full.incomingName(), full.incoming());
    }

    @Override
    protected void method_25426() {
        // All layout is derived from the current screen size on each initialisation.
        window = CcWindow.page(field_22789, field_22790);
        int left = window.innerX();
        int contentW = window.innerW();
        // The preview column is only added when the window's inner width is at least 340.
        showPreview = contentW >= 340;

        int pitch = ProfileScreens.linePitch();

        String message = ProfileScreens.tr("pririvex.full.message", Integer.toString(full.max())).getString()
            + "\n"
            + ProfileScreens.tr("pririvex.full.incoming", incomingName()).getString();
        // Wrapped to contentW - 16 because the text is drawn at left + 8, leaving 8 pixels of
        // padding on each side.
        messageLines = ProfileScreens.wrap(ProfileScreens::textWidth, message, contentW - 16);
        // Only the first four lines are kept, so the notice height stays bounded.
        if (messageLines.size() > 4) {
            messageLines = new ArrayList<>(messageLines.subList(0, 4));
        }
        // The terms are top padding 8, the title line, a 4 gap, the message lines and 6 of bottom
        // padding; with a pitch of 10 and two lines, 8 + 10 + 4 + 20 + 6 = 48.
        noticeH = 8 + pitch + 4 + messageLines.size() * pitch + 6;
        // Leaves a caption band above the list; draw puts the heading at listTop - window.caption.
        listTop = window.bodyY() + noticeH + window.gap + window.caption;

        // Measured once, not per row: these depend on nothing that changes.
        overwriteW = Math.max(56, ProfileScreens.textWidth(CcTheme.upper(CcUi.str(
            ProfileScreens.tr("pririvex.profile.overwrite")))) + 14);
        deleteW = Math.max(44, ProfileScreens.textWidth(CcTheme.upper(CcUi.str(
            ProfileScreens.tr("pririvex.profile.delete")))) + 14);

        // With left 20 and a gap of 4, the list starts at 20 + 96 + 8 = 124 and listW takes the
        // remaining width.
        int listLeft = showPreview ? left + PREVIEW_COL + window.gap * 2 : left;
        int listW = left + contentW - listLeft;
        // The list is kept at least one card plus 2 tall, even when the body is too short.
        int listH = Math.max(window.card + 2, window.bodyBottom() - listTop);

        previewX = left;
        // Background and row highlight are off because CcProfileCard draws the hover and selected
        // state itself; every selection change calls syncSelection.
        list = new CcList(listLeft, listTop, listW, listH, window.card)
            .drawBackground(false).highlightRows(false)
            .onSelect(i -> syncSelection())
            .emptyText(ProfileScreens.tr("pririvex.list.empty"));
        method_37063(list);

        if (showPreview) {
            CcPreview incoming = new CcPreview(left, listTop, PREVIEW_COL, PREVIEW_COL);
            incoming.setSpec(full.incoming().base());
            incoming.setSpread(full.incoming().spread());
            incoming.setBackdrop(CcPreview.Backdrop.DARK);
            incoming.setInteractive(true);
            method_37063(incoming);
        }

        // Buttons are created at zero position and width, and footerButtons places them; the
        // delete and overwrite actions read selectedSlot at click time, not at creation.
        int bh = window.button;
        CcButton cancel = new CcButton(0, 0, 0, bh, ProfileScreens.tr("pririvex.full.cancel"), this::back);
        deleteButton = new CcButton(0, 0, 0, bh, ProfileScreens.tr("pririvex.full.delete_selected"),
            () -> askDelete(selectedSlot)).style(CcButton.Style.DANGER_OUTLINE);
        overwriteButton = new CcButton(0, 0, 0, bh, ProfileScreens.tr("pririvex.full.overwrite_selected"),
            () -> askOverwrite(selectedSlot)).style(CcButton.Style.DANGER);
        window.footerButtons(Collections.singletonList(cancel), Arrays.asList(deleteButton, overwriteButton),
            null, this::method_37063);

        // Offered only while the roster is no longer full.
        int freeX = deleteButton.getX();
        // Spans from the delete button's left edge to the overwrite button's right edge, so it
        // takes their place; syncSelection shows one set or the other.
        saveFreeButton = new CcButton(freeX, deleteButton.getY(),
            overwriteButton.getX() + overwriteButton.method_25368() - freeX, bh,
            ProfileScreens.tr("pririvex.full.save_free"), this::saveToFreeSlot)
            .style(CcButton.Style.PRIMARY).uppercase(true);
        method_37063(saveFreeButton);

        // Must come last, because syncSelection touches all three footer buttons.
        rebuildRows();
    }

    /**
     * Rows are matched to selectedSlot by slot index, not position, so the selection follows the
     * slot when rows shift. For example, slot 5 in the third row gives select 2, and a vanished
     * slot gives -1.
     */
    private void rebuildRows() {
        ProfileStore store = ProfileScreens.store();
        List<SlotRow> rows = new ArrayList<>();
        int select = -1;
        for (ProfileSlot slot : store.slots()) {
            if (slot.index() == selectedSlot) {
                select = rows.size();
            }
            rows.add(new SlotRow(slot.index()));
        }
        list.setRows(rows);
        list.setSelected(select);
        syncSelection();
    }

    private void syncSelection() {
        // An out-of-range or negative row maps to slot -1, which slotAt treats as no slot here
        // because the buttons are then disabled.
        int row = list.selected();
        List<CcList.Row> rows = list.rows();
        selectedSlot = row >= 0 && row < rows.size() ? ((SlotRow) rows.get(row)).index : -1;

        ProfileStore store = ProfileScreens.store();
        ProfileSlot slot = store.slotAt(selectedSlot);
        boolean stillFull = store.isFull();
        // When full, overwrite and delete are visible; otherwise only save-to-free-slot is. Delete
        // also needs an unprotected slot.
        overwriteButton.field_22764 = stillFull;
        deleteButton.field_22764 = stillFull;
        saveFreeButton.field_22764 = !stillFull;
        overwriteButton.setEnabled(slot != null);
        deleteButton.setEnabled(slot != null && !slot.isProtected());
    }

    @Override
    public void method_25393() {
        super.method_25393();
        boolean stillFull = ProfileScreens.store().isFull();
        // saveFreeButton is visible only while the store is not full, so equal values mean the
        // state changed since the last sync. A slot freed elsewhere gives visible false and
        // stillFull false, which triggers a rebuild.
        if (saveFreeButton.field_22764 == stillFull) {
            rebuildRows();
        }
    }

    // --- actions -----------------------------------------------------------

    private void askOverwrite(int slotIndex) {
        // A missing slot, including selection -1, returns silently; confirming calls overwrite
        // with the same index.
        ProfileSlot target = ProfileScreens.store().slotAt(slotIndex);
        if (target == null) {
            return;
        }
        String outgoing = target.displayName();
        ScreenCompat.open(new ProfileActionConfirmScreen(this,
            ProfileScreens.tr("pririvex.full.confirm_overwrite", outgoing),
            ProfileScreens.tr("pririvex.full.overwrite_detail", outgoing, incomingName()),
            ProfileScreens.tr("pririvex.full.irreversible"),
            ProfileScreens.tr("pririvex.profile.overwrite"), true,
            () -> overwrite(slotIndex))
            .previews(target.profile(), ProfileScreens.tr("pririvex.full.outgoing"),
                full.incoming(), ProfileScreens.tr("pririvex.full.incoming_label")));
    }

    private void askDelete(int slotIndex) {
        ProfileSlot target = ProfileScreens.store().slotAt(slotIndex);
        if (target == null) {
            return;
        }
        // Protected slots are refused here, before any confirmation opens.
        if (target.isProtected()) {
            status.error(ProfileScreens.tr("pririvex.full.cannot_delete_default"));
            return;
        }
        String outgoing = target.displayName();
        // Confirming deletes and then saves the incoming profile in one step through
        // deleteThenSave.
        ScreenCompat.open(new ProfileActionConfirmScreen(this,
            ProfileScreens.tr("pririvex.full.confirm_delete", outgoing),
            ProfileScreens.tr("pririvex.full.delete_detail", incomingName()),
            ProfileScreens.tr("pririvex.full.irreversible"),
            ProfileScreens.tr("pririvex.profile.delete"), true,
            () -> deleteThenSave(slotIndex))
            .previews(target.profile(), ProfileScreens.tr("pririvex.full.deleted_label"),
                full.incoming(), ProfileScreens.tr("pririvex.full.incoming_label")));
    }

    private void overwrite(int slotIndex) {
        ProfileStore store = ProfileScreens.store();
        // Rechecked because the store may have changed while the confirmation screen was open.
        if (!store.isOccupied(slotIndex)) {
            return;
        }
        store.overwrite(slotIndex, full.incoming(), full.incomingName());
        finish(slotIndex);
    }

    private void deleteThenSave(int slotIndex) {
        ProfileStore store = ProfileScreens.store();
        ProfileSlot target = store.slotAt(slotIndex);
        // Both conditions are checked again after confirmation, for the same reason as in
        // overwrite.
        if (target == null || target.isProtected()) {
            return;
        }
        store.delete(slotIndex);
        // afterDelete is told whether the slot is now empty.
        ProfileScreens.afterDelete(slotIndex, !store.isOccupied(slotIndex));
        // tryAdd does not target slotIndex, so the incoming profile may land in a different slot;
        // completeSave uses whichever slot it reports.
        completeSave(store.tryAdd(full.incoming(), full.incomingName()));
    }

    private void saveToFreeSlot() {
        completeSave(ProfileScreens.store().tryAdd(full.incoming(), full.incomingName()));
    }

    private void completeSave(ProfileLimitResult result) {
        // A successful store finishes on the slot that the result reports.
        if (result.stored()) {
            finish(result.slot());
            return;
        }
        // Still full: re-resolve against current state rather than closing
        // with nothing saved.
        ProfileScreens.cc().markDirty();
        // A new Full result opens a fresh screen with the same parent and callback; any other
        // unstored result leaves this screen in place.
        if (result instanceof ProfileLimitResult.Full) {
            ScreenCompat.open(new ProfileFullScreen(parent, (ProfileLimitResult.Full) result, onResolved));
        }
    }

    private void finish(int slotIndex) {
        // The slot is activated before the parent is reopened, and the callback runs last, so it
        // sees both.
        ProfileScreens.activate(slotIndex);
        ScreenCompat.open(parent);
        if (onResolved != null) {
            onResolved.run();
        }
    }

    // --- drawing -----------------------------------------------------------

    @Override
    protected void draw(CrosshairCanvas c, int mouseX, int mouseY, float partial) {
        window.draw(c, field_22785.getString(), null, window.x + window.w);

        int left = window.innerX();
        int contentW = window.innerW();
        // Pitch is the canvas line height plus 1.
        int pitch = c.lineHeight() + 1;

        int noticeY = window.bodyY();
        CcTheme.frame(c, left, noticeY, contentW, noticeH, CcTheme.ACCENT_SURFACE, CcTheme.ACCENT_PRESSED);
        c.text(CcTheme.fit(c, CcTheme.upper(ProfileScreens.tr(
            "pririvex.full.title").getString()), contentW - 16),
            left + 8, noticeY + 8, CcTheme.ACCENT_TEXT, false);
        // Matches the noticeH layout: 8 top padding, the title line, then a 4 gap.
        int y = noticeY + 8 + pitch + 4;
        for (String line : messageLines) {
            c.text(line, left + 8, y, CcTheme.TEXT, false);
            y += pitch;
        }

        int captionY = listTop - window.caption;
        // Re-evaluated each frame, so the heading switches as soon as the store stops being full.
        String heading = ProfileScreens.store().isFull()
            ? ProfileScreens.tr("pririvex.full.choose").getString()
            : ProfileScreens.tr("pririvex.full.no_longer_full").getString();
        CcTheme.section(c, heading, null, list.getX(), captionY, list.method_25368(), window.caption);
        if (showPreview) {
            CcTheme.section(c, ProfileScreens.tr("pririvex.full.incoming_label").getString(), null,
                previewX, captionY, PREVIEW_COL, window.caption);
            // The incoming name sits 6 pixels under the preview square, fitted to the column
            // width.
            String name = CcTheme.fit(c, incomingName(), PREVIEW_COL);
            CcTheme.textCentered(c, name, previewX, listTop + PREVIEW_COL + 6, PREVIEW_COL, CcTheme.TEXT);
        }

        // The status line is vertically aligned with the text of the footer buttons.
        status.draw(c, window.statusX(), CcTheme.textTop(c, window.footerButtonY(), window.button), window.statusW());
    }

    /** One slot row with its own overwrite and delete buttons. */
    private final class SlotRow implements CcList.Row {

        /**
         * Slot index in the store, not the row's position in the list.
         */
        final int index;

        SlotRow(int index) {
            this.index = index;
        }

        /** Buttons shrink to leave room in short rows. */
        private int buttonH(int rowHeight) {
            // Keeps a 6-pixel margin plus a band of at least 10; with a row height of 30 and
            // window.button 20, min(20, 14) = 14.
            final int minPreviewBand = 10;
            return Math.min(window.button, rowHeight - 6 - minPreviewBand);
        }

        private int buttonY(int rowHeight) {
            // Centres the button in the height minus 6; with a row height of 30 that is (30 - 6 -
            // 14) / 2 = 5.
            return (rowHeight - 6 - buttonH(rowHeight)) / 2;
        }

        private int deleteX(int rowWidth) {
            // Delete sits 8 pixels from the right edge, and overwrite sits 4 pixels left of it.
            // With rowWidth 300, deleteW 44 and overwriteW 56, they start at 248 and 188.
            return rowWidth - 8 - deleteW;
        }

        private int overwriteX(int rowWidth) {
            return deleteX(rowWidth) - 4 - overwriteW;
        }

        @Override
        public void draw(CrosshairCanvas c, int x, int y, int w, int h, boolean hovered, boolean selected,
                         int mouseX, int mouseY, float partial) {
            ProfileStore store = ProfileScreens.store();
            // A slot that vanished since the last rebuild draws nothing.
            ProfileSlot slot = store.slotAt(index);
            if (slot == null) {
                return;
            }
            // Cards are numbered from 1, and room for both buttons plus 16 is reserved on the
            // right.
            CcProfileCard.profile(c, x, y, w, h, slot, index + 1,
                index == store.activeIndex(), hovered, selected, overwriteW + deleteW + 16);

            int by = y + buttonY(h);
            int bh = buttonH(h);
            int ox = x + overwriteX(w);
            int dx = x + deleteX(w);
            CcButton.paint(c, ox, by, overwriteW, bh,
                CcTheme.upper(ProfileScreens.tr("pririvex.profile.overwrite").getString()),
                CcButton.Style.DANGER, true, CcTheme.inside(mouseX, mouseY, ox, by, overwriteW, bh));
            // The delete button is painted disabled for protected slots, although click still
            // answers them.
            CcButton.paint(c, dx, by, deleteW, bh,
                CcTheme.upper(ProfileScreens.tr("pririvex.profile.delete").getString()),
                CcButton.Style.DANGER_OUTLINE, !slot.isProtected(),
                CcTheme.inside(mouseX, mouseY, dx, by, deleteW, bh));
        }

        @Override
        public boolean click(double localX, double localY, int button, int rowWidth, int rowHeight) {
            int by = buttonY(rowHeight);
            // Only the left button inside the button band is handled; anything else returns false
            // so the row does not consume it.
            if (button != 0 || localY < by || localY >= by + buttonH(rowHeight)) {
                return false;
            }
            ProfileSlot slot = ProfileScreens.store().slotAt(index);
            if (slot == null) {
                return false;
            }
            int ox = overwriteX(rowWidth);
            int dx = deleteX(rowWidth);
            if (localX >= ox && localX < ox + overwriteW) {
                CcUi.clickSound(list);
                askOverwrite(index);
                return true;
            }
            if (localX >= dx && localX < dx + deleteW) {
                // A protected slot gets a status error and the click is still consumed, with no
                // confirmation and no sound.
                if (slot.isProtected()) {
                    status.error(ProfileScreens.tr("pririvex.full.cannot_delete_default"));
                    return true;
                }
                CcUi.clickSound(list);
                askDelete(index);
                return true;
            }
            return false;
        }
    }
}
