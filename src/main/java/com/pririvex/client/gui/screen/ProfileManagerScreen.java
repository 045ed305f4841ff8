/*
 * Builds the profile manager screen: a sidebar list with one row per store slot, a panel with the
 * selected profile's preview over two rows of four action buttons, and a footer with paste, new
 * and done buttons. Two fields are shared by every handler: selectedSlot and the renaming flag.
 * Each handler changes the store through ProfileStore or the ProfileScreens helpers, then calls
 * refresh, which derives button states, the rename swap and the preview from that state.
 * Overwriting an occupied slot, deleting and resetting first open a confirmation screen whose
 * callback re-reads the store. Closing through method_25419 saves before delegating.
 */
package com.pririvex.client.gui.screen;

import com.pririvex.client.PririVex;
import com.pririvex.client.gui.CcScreen;
import com.pririvex.client.gui.GuiBootstrap;
import com.pririvex.client.gui.widget.CcButton;
import com.pririvex.client.gui.widget.CcList;
import com.pririvex.client.gui.widget.CcPreview;
import com.pririvex.client.gui.widget.CcProfileCard;
import com.pririvex.client.gui.widget.CcTextField;
import com.pririvex.client.gui.widget.CcTheme;
import com.pririvex.client.gui.widget.CcWindow;
import com.pririvex.client.render.CrosshairCanvas;
import com.pririvex.compat.ScreenCompat;
import com.pririvex.core.model.CrosshairProfile;
import com.pririvex.core.profile.ProfileLimitResult;
import com.pririvex.core.profile.ProfileSlot;
import com.pririvex.core.profile.ProfileStore;
import com.pririvex.core.util.Clamp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.minecraft.class_437;

/**
 * A 10-slot profile manager.
 *
 * <p>The left sidebar is a {@link CcList} of {@link CcProfileCard}s that supports selecting,
 * activating and reordering slots. The panel hosts the selected profile's {@link CcPreview} (or an
 * empty-slot hint); the action rows below carry {@code [set active] [edit] [rename] [duplicate]}
 * and {@code [overwrite] [delete] [share] [rules]}. Renaming swaps the first row for an inline
 * text field with save and cancel buttons.</p>
 */
public final class ProfileManagerScreen extends CcScreen {
    private CcWindow window;
    private CcList list;
    private CcPreview preview;

    private CcTextField renameField;
    private CcButton renameSave;
    private CcButton renameCancel;

    private CcButton setActiveButton;
    private CcButton editButton;
    private CcButton renameButton;
    private CcButton duplicateButton;
    private CcButton overwriteButton;
    private CcButton deleteButton;
    private CcButton shareButton;
    private CcButton rulesButton;
    private CcButton newButton;
    private final List<CcButton> actionButtons = new ArrayList<>();
    /**
     * Holds the status message shown above the footer; handlers post ok, info or error text to it
     * and draw renders it.
     */
    private final ProfileScreens.Status status = new ProfileScreens.Status();

    /**
     * Layout geometry computed in method_25426 and reused by columnX, columnW and draw, so those
     * must only run after it.
     */
    private int sideX;
    private int sideW;
    private int panelX;
    private int panelW;
    private int cellW;

    /** Selected slot index, or -1 until the first init picks the active slot. */
    private int selectedSlot = -1;
    /**
     * True while the first action row is replaced by the inline rename field; refresh clears it
     * whenever the selected slot is empty.
     */
    private boolean renaming;

    public ProfileManagerScreen(class_437 parent) {
        super(parent, ProfileScreens.tr("pririvex.screen.profiles"));
    }

    private static PririVex cc() {
        return ProfileScreens.cc();
    }

    private static ProfileStore store() {
        return ProfileScreens.store();
    }

    @Override
    protected void method_25426() {
        // The selection is only seeded from the active slot while it is still negative, so a later
        // call to this method keeps whatever slot the user picked.
        if (selectedSlot < 0) {
            selectedSlot = store().activeIndex();
        }
        window = CcWindow.page(field_22789, field_22790);

        final int gap = window.gap;
        final int bh = window.button;
        final int bodyY = window.bodyY();
        final int bodyBottom = window.bodyBottom();

        // Left sidebar: the slot-card list.
        sideX = window.x + gap;
        // The sidebar takes 36% of the window width, clamped to 140..300. For example, width 500
        // gives 180, width 300 gives 108 which clamps to 140, and width 1000 gives 360 which
        // clamps to 300.
        sideW = Clamp.i(Math.round(window.w * 0.36f), 140, 300);
        final int listTop = bodyY + window.caption;
        // The list stops 9 pixels above the body bottom so the usage meter drawn at bodyBottom - 3
        // in draw stays clear of it. Its height never drops below one card plus 2.
        list = new CcList(sideX + 6, listTop, sideW - 12,
                Math.max(window.card + 2, bodyBottom - 6 - 3 - listTop), window.card)
                .drawBackground(false).highlightRows(false)
                .onSelect(this::onRowSelected)
                .onActivate(i -> setActive())
                .onReorder(this::onReorder);
        method_37063(list);

        // Right: the selected profile preview over the action row at the body bottom.
        panelX = sideX + sideW + gap + 6;
        panelW = Math.max(60, window.x + window.w - gap - 6 - panelX);
        // Four equal columns share the panel width minus three gaps. With panelW 300 and gap 4
        // this gives (300 - 12) / 4 = 72.
        cellW = Math.max(1, (panelW - gap * 3) / 4);
        final int actionsY2 = bodyBottom - bh;
        // The second action row sits flush with the body bottom, and the first sits one button
        // height plus a gap above it. The preview fills the space between the caption and the
        // first row.
        final int actionsY1 = actionsY2 - bh - gap;
        final int previewY = bodyY + window.caption;
        preview = new CcPreview(panelX, previewY, panelW, Math.max(24, actionsY1 - gap - previewY));
        preview.setStageChrome(true);
        preview.setInteractive(true);
        method_37063(preview);

        // The list is cleared because this method can run again on an existing screen; without the
        // clear, stale buttons from an earlier layout would pile up in it.
        actionButtons.clear();
        setActiveButton = action(0, actionsY1, "pririvex.pm.set_active", this::setActive);
        editButton = action(1, actionsY1, "pririvex.pm.edit", this::edit);
        renameButton = action(2, actionsY1, "pririvex.profile.rename", this::startRename);
        duplicateButton = action(3, actionsY1, "pririvex.profile.duplicate", this::duplicate);
        overwriteButton = action(0, actionsY2, "pririvex.profile.overwrite", this::askOverwrite);
        deleteButton = action(1, actionsY2, "pririvex.profile.delete", this::askDelete);
        shareButton = action(2, actionsY2, "pririvex.pm.share", this::share);
        rulesButton = action(3, actionsY2, "pririvex.pm.rules", this::rules);
        // The primary non-destructive action reads as primary, the destructive ones as danger; the
        // rest stay neutral.
        setActiveButton.style(CcButton.Style.PRIMARY);
        overwriteButton.style(CcButton.Style.DANGER_OUTLINE);
        deleteButton.style(CcButton.Style.DANGER_OUTLINE);

        // Inline rename controls over the first row (shown only while renaming): a flat text field,
        // a save button and a cancel button.
        renameField = CcTextField.flat(panelX, actionsY1, columnX(2) - gap - panelX, bh,
                        ProfileScreens.tr("pririvex.profile.rename"))
                .maxLength(24)
                .validator(s -> s.equals(CrosshairProfile.sanitizeName(s))
                        || s.trim().equals(CrosshairProfile.sanitizeName(s)));
        renameSave = new CcButton(columnX(2), actionsY1, columnW(2), bh,
                ProfileScreens.tr("pririvex.pm.rename_save"), this::commitRename)
                .style(CcButton.Style.PRIMARY);
        renameCancel = new CcButton(columnX(3), actionsY1, columnW(3), bh,
                ProfileScreens.tr("pririvex.full.cancel"), this::cancelRename);
        method_37063(renameSave);
        method_37063(renameCancel);
        method_37063(renameField.widget());

        // Footer: paste code on the left, New and Done on the right.
        CcButton paste = new CcButton(0, 0, 0, bh, ProfileScreens.tr("pririvex.code.paste"),
                this::pasteCode);
        newButton = new CcButton(0, 0, 0, bh, ProfileScreens.tr("pririvex.profile.new"),
                this::newProfile);
        CcButton done = new CcButton(0, 0, 0, bh, ProfileScreens.tr("pririvex.common.done"),
                this::method_25419);
        // The footer buttons are built with zero position and size; footerButtons places them,
        // with paste on the left and new and done on the right, and registers each one through
        // method_37063.
        window.footerButtons(Collections.singletonList(paste),
                Arrays.asList(newButton, done), null, this::method_37063);

        rebuildRows();
        // When the layout is rebuilt mid-rename, the field is refilled from the slot's stored
        // name, so any unsaved text is replaced.
        if (renaming) {
            ProfileSlot slot = store().slotAt(selectedSlot);
            renameField.setValueSilently(slot == null ? "" : slot.name());
        }
        refresh();
    }

    /** The x of an action-row column index. */
    private int columnX(int column) {
        return panelX + column * (cellW + window.gap);
    }

    /** The width of an action-row column index (the last one absorbs the division remainder). */
    private int columnW(int column) {
        // Column 3 runs to the panel's right edge and absorbs the integer-division remainder. With
        // panelW 301, gap 4 and cellW 72, column 3 starts at panelX + 228 and is 73 wide.
        return column == 3 ? panelX + panelW - columnX(3) : cellW;
    }

    /**
     * Creates a button at the given column and row, records it in actionButtons and registers it
     * through method_37063.
     */
    private CcButton action(int column, int y, String key, Runnable onPress) {
        CcButton b = new CcButton(columnX(column), y, columnW(column), window.button,
                ProfileScreens.tr(key), onPress);
        actionButtons.add(b);
        method_37063(b);
        return b;
    }

    /** Rebuilds the list rows, one per slot. */
    private void rebuildRows() {
        // Every slot gets a row, empty or not, so a row index always equals its slot index; the
        // selection, reorder and activate callbacks rely on this.
        List<SlotRow> rows = new ArrayList<>(ProfileStore.MAX_SLOTS);
        for (int i = 0; i < ProfileStore.MAX_SLOTS; i++) {
            rows.add(new SlotRow(i));
        }
        list.setRows(rows);
        list.setSelected(selectedSlot);
    }

    /** Recomputes the button enabled states + preview from the store and current selection. */
    private void refresh() {
        ProfileStore store = store();
        ProfileSlot slot = store.slotAt(selectedSlot);
        boolean occupied = slot != null;
        // A slot can only count as active when it is occupied, so an empty selection never
        // disables the overwrite button through this flag.
        boolean isActive = occupied && selectedSlot == store.activeIndex();

        setActiveButton.setEnabled(occupied && !isActive);
        editButton.setEnabled(occupied);
        renameButton.setEnabled(occupied);
        duplicateButton.setEnabled(occupied);
        // Overwrite stays enabled on an empty slot because askOverwrite copies the active profile
        // straight into it; it is disabled only for the active slot itself or when nothing is
        // selected.
        overwriteButton.setEnabled(selectedSlot >= 0 && !isActive);
        // A protected slot can only be reset, so delete is disabled when it is already at its
        // defaults. The occupied check comes first, which keeps slot from being dereferenced when
        // it is null.
        deleteButton.setEnabled(occupied && (!slot.isProtected() || !slot.isAtDefault()));
        deleteButton.setLabel(ProfileScreens.tr(occupied && slot.isProtected()
                ? "pririvex.pm.reset" : "pririvex.profile.delete"));
        shareButton.setEnabled(occupied);
        rulesButton.setEnabled(occupied);

        boolean renameVisible = renaming && occupied;
        if (renaming && !occupied) {
            renaming = false;
        }
        // Swap the action row: normal row when not renaming, rename field + save/cancel when renaming.
        setActiveButton.field_22764 = !renameVisible;
        editButton.field_22764 = !renameVisible;
        renameButton.field_22764 = !renameVisible;
        duplicateButton.field_22764 = !renameVisible;
        renameField.setVisible(renameVisible);
        renameSave.field_22764 = renameVisible;
        renameCancel.field_22764 = renameVisible;

        CrosshairProfile p = occupied ? slot.profile() : null;
        preview.setEmptyMessage(p == null ? ProfileScreens.tr("pririvex.pm.empty_hint") : null);
        preview.setCaption(p == null ? "" : slot.displayName());
        // The spec and spread are only pushed for an occupied slot; for an empty one the preview
        // shows the empty hint and a blank caption instead.
        if (p != null) {
            preview.setSpec(p.base());
            preview.setSpread(p.spread());
        }
    }

    private void onRowSelected(int row) {
        // Picking a different row abandons an open rename without saving, while re-selecting the
        // same row keeps it open.
        if (renaming && row != selectedSlot) {
            renaming = false;
        }
        selectedSlot = row;
        refresh();
    }

    private void onReorder(int from, int to) {
        // The selection follows the dragged row to its drop index. This happens even when the
        // store reports no change, but afterReorder only runs when it does.
        cancelRename();
        if (store().reorder(from, to)) {
            ProfileScreens.afterReorder(from, to);
        }
        selectedSlot = to;
        list.setSelected(to);
        refresh();
    }

    private void setActive() {
        // The success message is posted only when activation succeeds; refresh runs either way so
        // the button states match the store.
        if (ProfileScreens.activate(selectedSlot)) {
            status.ok(ProfileScreens.tr("pririvex.pm.activated", nameOf(selectedSlot)));
        }
        refresh();
    }

    private void edit() {
        if (store().isOccupied(selectedSlot)) {
            ScreenCompat.open(new CrosshairEditorScreen(this, selectedSlot));
        }
    }

    private void startRename() {
        ProfileSlot slot = store().slotAt(selectedSlot);
        if (slot == null) {
            return;
        }
        renaming = true;
        renameField.setValueSilently(slot.name());
        refresh();
        renameField.focus();
        status.info(ProfileScreens.tr("pririvex.pm.rename_hint"));
    }

    private void commitRename() {
        // Save can be pressed only while renaming, and the guard prevents a rename from being
        // applied to a slot picked after it closed. The name is sanitized again here because the
        // validator also lets padded text through.
        if (!renaming) {
            return;
        }
        String wanted = CrosshairProfile.sanitizeName(renameField.value());
        if (store().rename(selectedSlot, wanted)) {
            cc().markDirty();
            status.ok(ProfileScreens.tr("pririvex.pm.renamed", nameOf(selectedSlot)));
        }
        // Rename mode ends even when the store rejects the name, and no error is posted in that
        // case.
        renaming = false;
        refresh();
    }

    private void cancelRename() {
        if (renaming) {
            renaming = false;
            refresh();
        }
    }

    /*
     * Slot-creating flows return a {@link ProfileLimitResult}, so a full store is handed to the
     * limit handling instead of being silently truncated; the continuation runs afterwards.
     */

    private void duplicate() {
        if (!store().isOccupied(selectedSlot)) {
            return;
        }
        cancelRename();
        final ProfileLimitResult result = store().duplicate(selectedSlot);
        // Reaching the store's limit goes to GuiBootstrap.handleLimit, which decides whether the
        // continuation runs afterwards.
        GuiBootstrap.handleLimit(this, result, () -> afterStored(result));
    }

    private void newProfile() {
        cancelRename();
        final ProfileLimitResult result = store().tryAdd(CrosshairProfile.DEFAULT, "");
        GuiBootstrap.handleLimit(this, result, () -> afterStored(result));
    }

    /** Selects + activates the stored slot, or the active one if nothing was stored. */
    private void afterStored(ProfileLimitResult result) {
        int slot = result.stored() ? result.slot() : store().activeIndex();
        ProfileScreens.activate(slot);
        selectedSlot = slot;
        if (list != null) {
            list.setSelected(slot);
        }
        refresh();
        status.ok(ProfileScreens.tr("pririvex.pm.created", nameOf(slot)));
    }

    private void askOverwrite() {
        ProfileStore store = store();
        final int target = selectedSlot;
        if (target < 0 || target == store.activeIndex()) {
            return;
        }
        ProfileSlot active = store.active();
        ProfileSlot victim = store.slotAt(target);
        // The empty-slot branch writes the active profile together with its display name, while
        // the confirm callback below passes only the profile to update.
        if (victim == null) {
            // An empty slot has nothing to lose, so the active profile is copied straight in.
            store.overwrite(target, active.profile(), active.displayName());
            cc().markDirty();
            status.ok(ProfileScreens.tr("pririvex.pm.copied_to", ProfileScreens.slotLabel(target)));
            refresh();
            return;
        }
        // Occupied target: ask for confirmation first.
        ScreenCompat.open(new ProfileActionConfirmScreen(this,
                ProfileScreens.tr("pririvex.full.confirm_overwrite", victim.displayName()),
                ProfileScreens.tr("pririvex.pm.overwrite_detail",
                        victim.displayName(), active.displayName()),
                ProfileScreens.tr("pririvex.full.irreversible"),
                ProfileScreens.tr("pririvex.profile.overwrite"), true,
                () -> {
                    // The callback re-reads the store and checks occupancy because the store may
                    // change while the confirmation screen is open. It copies whatever profile is
                    // active at confirm time, not the one captured when the dialog was built.
                    ProfileStore s = store();
                    if (s.isOccupied(target)) {
                        s.update(target, s.active().profile());
                        cc().markDirty();
                    }
                })
                .previews(victim.profile(), ProfileScreens.tr("pririvex.full.outgoing"),
                        active.profile(), ProfileScreens.tr("pririvex.full.incoming_label")));
    }

    private void askDelete() {
        ProfileSlot victim = store().slotAt(selectedSlot);
        if (victim == null) {
            return;
        }
        final int target = selectedSlot;
        // The dialog is worded as a reset when the slot is protected or is the only occupied slot.
        // Only the text changes; both cases call delete in the callback.
        boolean reset = victim.isProtected() || store().usedCount() == 1;
        ScreenCompat.open(new ProfileActionConfirmScreen(this,
                ProfileScreens.tr(reset ? "pririvex.pm.confirm_reset"
                        : "pririvex.full.confirm_delete", victim.displayName()),
                reset ? ProfileScreens.tr("pririvex.pm.reset_detail") : null,
                ProfileScreens.tr("pririvex.full.irreversible"),
                ProfileScreens.tr(reset ? "pririvex.pm.reset"
                        : "pririvex.profile.delete"), true,
                () -> {
                    ProfileStore s = store();
                    if (s.delete(target)) {
                        // afterDelete is told whether the slot ended up empty, which tells a real
                        // deletion apart from a reset that leaves a profile in place.
                        ProfileScreens.afterDelete(target, !s.isOccupied(target));
                    }
                })
                .previews(victim.profile(), ProfileScreens.tr("pririvex.full.deleted_label"), null, null));
    }

    private void share() {
        ProfileSlot slot = store().slotAt(selectedSlot);
        if (slot != null) {
            ScreenCompat.open(new ExportShareScreen(this, slot.namedProfile()));
        }
    }

    private void rules() {
        if (store().isOccupied(selectedSlot)) {
            ScreenCompat.open(new RuleEditorScreen(this, selectedSlot));
        }
    }

    private void pasteCode() {
        PririVex cc = cc();
        int token = cc.offerImport(ProfileScreens.clipboard());
        // A negative token means the clipboard offer was refused. Both that case and a missing
        // pending import show the invalid-code error instead of opening the preview.
        PririVex.PendingImport pending = token < 0 ? null : cc.pendingImport(token);
        if (pending == null) {
            status.error(ProfileScreens.tr("pririvex.code.invalid"));
            return;
        }
        ScreenCompat.open(new ImportPreviewScreen(this, pending));
    }

    private String nameOf(int slot) {
        ProfileSlot s = store().slotAt(slot);
        return s == null ? ProfileScreens.slotLabel(slot).getString() : s.displayName();
    }

    @Override
    public void method_25419() {
        // The done button is wired to this method, so leaving through it also saves the store
        // before the parent handling runs.
        cc().saveNow();
        super.method_25419();
    }

    @Override
    protected void draw(CrosshairCanvas c, int mouseX, int mouseY, float partial) {
        ProfileStore store = store();
        window.draw(c, this.field_22785.getString(), null, window.x + window.w);
        // The sidebar surface, with its divider between the list and the panel.
        window.drawSidebar(c, sideX + sideW + window.gap / 2);

        // Sidebar caption: the slot count and a usage meter.
        int used = store.usedCount();
        int captionX = sideX + 10;
        int captionW = sideW - 20;
        CcTheme.section(c, ProfileScreens.tr("pririvex.home.profiles").getString(),
                used + " / " + ProfileStore.MAX_SLOTS, captionX, window.bodyY(), captionW, window.caption);
        CcTheme.slotMeter(c, captionX, window.bodyBottom() - 3, captionW, used, ProfileStore.MAX_SLOTS);

        // Panel caption + rename field frame.
        String bound = ProfileScreens.boundContexts(selectedSlot);
        // The index is clamped to 0 so a negative selection still gets a valid slot label; the
        // bound-contexts suffix appears only when that string is non-empty.
        CcTheme.section(c, ProfileScreens.slotLabel(Math.max(0, selectedSlot)).getString(),
                bound.isEmpty() ? null : ProfileScreens.tr("pririvex.pm.bound", bound).getString(),
                panelX, window.bodyY(), panelW, window.caption);
        // The rename field's frame is drawn here by the screen, not by its own widget.
        renameField.drawFrame(c, mouseX, mouseY);

        status.draw(c, window.statusX(), CcTheme.textTop(c, window.footerButtonY(), window.button), window.statusW());
    }

    /** One slot row, drawn as a {@link CcProfileCard} for the slot's index. */
    private final class SlotRow implements CcList.Row {
        private final int index;

        SlotRow(int index) {
            this.index = index;
        }

        @Override
        public void draw(CrosshairCanvas c, int x, int y, int w, int h, boolean hovered, boolean selected,
                         int mouseX, int mouseY, float partial) {
            ProfileStore store = store();
            // The slot is looked up from the store on every draw, so renames, deletions and
            // activations show up without rebuilding the rows. The card is given index + 1, so its
            // number counts from 1.
            ProfileSlot slot = store.slotAt(index);
            if (slot == null) {
                CcProfileCard.empty(c, x, y, w, h, index + 1, hovered, selected);
            } else {
                CcProfileCard.profile(c, x, y, w, h, slot, index + 1, index == store.activeIndex(),
                        hovered, selected);
            }
        }
    }
}
