/*
 * Builds the mod's home screen and keeps it in step with the profile store and global settings.
 * Each initialisation rebuilds every widget: the header switch and tour button, a profile list
 * whose rows map to slot indices through rowSlots, a preview column (toolbar, preview, alignment
 * strip, six simulated-state chips) and the footer buttons, and then registers the tour steps over
 * those bounds. Each frame, draw rebuilds the rows when the store revision changes, resyncs both
 * toggles and feeds the selected profile plus Simulator signals into the preview. Creating and
 * importing profiles both end in afterStored, which selects and activates the new slot and
 * rebuilds the list. Simulator keeps its toggle states, timers, smoothed spread values and sample
 * history across rebuilds because the screen holds one instance in a final field.
 */
package com.pririvex.client.gui.screen;

import com.pririvex.client.PririVex;
import com.pririvex.client.gui.CcScreen;
import com.pririvex.client.gui.CcWidget;
import com.pririvex.client.gui.GuiBootstrap;
import com.pririvex.client.gui.widget.CcButton;
import com.pririvex.client.gui.widget.CcList;
import com.pririvex.client.gui.widget.CcPreview;
import com.pririvex.client.gui.widget.CcPreviewToolbar;
import com.pririvex.client.gui.widget.CcProfileCard;
import com.pririvex.client.gui.widget.CcSpreadChart;
import com.pririvex.client.gui.widget.CcTheme;
import com.pririvex.client.gui.widget.CcToggle;
import com.pririvex.client.gui.widget.CcTour;
import com.pririvex.client.gui.widget.CcUi;
import com.pririvex.client.gui.widget.CcWindow;
import com.pririvex.client.render.CrosshairCanvas;
import com.pririvex.compat.ScreenCompat;
import com.pririvex.compat.TextCompat;
import com.pririvex.core.codec.CodeReader;
import com.pririvex.core.codec.CodecResult;
import com.pririvex.core.codec.ValorantCodec;
import com.pririvex.core.geometry.Signals;
import com.pririvex.core.geometry.SpreadMath;
import com.pririvex.core.model.CrosshairProfile;
import com.pririvex.core.model.SpreadSpec;
import com.pririvex.core.model.TintSpec;
import com.pririvex.core.profile.ProfileLimitResult;
import com.pririvex.core.profile.ProfileSlot;
import com.pririvex.core.profile.ProfileStore;
import com.pririvex.core.util.Clamp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_2561;
import net.minecraft.class_437;

/**
 * The mod's home screen. A header with the title, the master crosshair switch and the tour button,
 * the profile list on the left, the preview workspace with simulated input states on the right, and
 * the footer actions below.
 */
public class CrosshairHomeScreen extends CcScreen {
    /** Relative widths of the five footer buttons. */
    private static final float[] FOOTER_SHARES = {0.155f, 0.19f, 0.12f, 0.115f, 0.19f};

    /**
     * Metrics copied from the CcWindow on every initialisation; the layout helpers read them, so
     * they must be set before layoutProfiles, layoutPreview and layoutFooter run.
     */
    private int gap, toolH, stripH, chipH, cardH, captionH;
    /**
     * A status message stays visible for six seconds after setStatus.
     */
    private static final long STATUS_MS = 6000L;

    /** Simulated input states driving the preview. */
    private final Simulator sim = new Simulator();

    /** Left-side selection. */
    private int selectedSlot;
    /**
     * Cached preview view settings that survive rebuilds: they are read back from the preview
     * every frame and during initialisation, then applied to the new preview.
     */
    private CcPreview.Backdrop backdrop = CcPreview.Backdrop.GREY;
    private int zoom = 4;
    private boolean guides = true;

    /**
     * Status text and colour; statusUntil is a wall-clock millisecond deadline, and its initial
     * zero means nothing shows until setStatus is called.
     */
    private class_2561 status = TextCompat.empty();
    private int statusColor = CcTheme.TEXT_DIM;
    private long statusUntil;
    /** {@code -1} = recompute from the store on the next frame. */
    private int seenRevision = -1;

    /**
     * Final, so tour progress persists across rebuilds, while the CcTour built from it is replaced
     * on each initialisation.
     */
    private final CcTour.State tourState = new CcTour.State("home", ProfileScreens.TOURS);
    private CcTour tour;
    /** Header help button; the title is clipped before it. */
    private CcButton guideButton;
    private CcList list;
    /**
     * rowSlots[r] is the slot shown in list row r; createRow is the index of the trailing create
     * card, or -1 when every slot is used.
     */
    private int[] rowSlots = new int[0];
    private int createRow = -1;
    private CcPreview preview;
    private CcToggle enabledToggle;
    private CcToggle alignToggle;
    private CcButton editButton;
    private CcButton shareButton;
    private CcPreviewToolbar previewToolbar;
    private CcWindow window;
    /**
     * Column geometry computed during initialisation and read later by draw and layoutTour.
     */
    private int leftX, rightX, bodyY, bodyH, leftW, rightW, toolY, statesLabelY;
    /** Whether the body is large enough for the hint and slot meter below the list. */
    private boolean profileHint;

    /**
     * Preview bounds and the strip and chip rows, which draw reuses for the strip backing and the
     * states caption.
     */
    private int previewX, previewY, previewW, previewH, stripY, chipsY;

    /**
     * The selection starts on the store's active slot.
     */
    public CrosshairHomeScreen(class_437 parent) {
        super(parent, TextCompat.translatable("pririvex.screen.home"));
        this.selectedSlot = PririVex.get().store().activeIndex();
    }

    /**
     * Rebuilds all widgets from scratch on each initialisation, so any geometry or widget
     * reference from a previous layout is replaced here.
     */
    @Override
    protected void method_25426() {
        // The tour is created first so that layoutTour can add steps to it at the end; its widgets
        // are registered as screen children through the callback.
        this.tour = CcTour.begin(tourState, field_22789, field_22790, w -> {
            method_37063(w);
        });
        // Rebuild against the current store, but keep the preview's view settings across rebuilds.
        PririVex cc = PririVex.get();
        ProfileStore store = cc.store();
        // A selection outside 0..Clamp.MAX_SLOT snaps to the active slot before isOccupied is
        // queried with it.
        if (selectedSlot < 0 || selectedSlot > Clamp.MAX_SLOT) selectedSlot = store.activeIndex();
        // Fall back to the active slot if the selected one is empty.
        if (!store.isOccupied(selectedSlot)) {
            selectedSlot = store.activeIndex();
        }
        // preview is null only on the first initialisation, when the field defaults apply: grey
        // backdrop, zoom 4, guides on.
        if (preview != null) {
            backdrop = preview.backdrop();
            zoom = preview.zoom();
            guides = preview.guides();
        }

        window = CcWindow.page(field_22789, field_22790);
        gap = window.gap;
        toolH = window.tool;
        stripH = window.strip;
        chipH = window.chip;
        cardH = window.card;
        captionH = window.caption;

        // Header switch: natural width capped at half the window, right-anchored; the tour button
        // sits to its left in the same header band.
        this.enabledToggle = new CcToggle(0, 0, 0, 14, tr("pririvex.home.enabled"),
                                          cc.isEnabled(), on -> {
                                              PririVex.get().setEnabled(on);
                                              PririVex.get().clearRenderFault();
                                          }).uppercase(true);
        // For example, a natural width of 180 in a 300-wide window gives min(180, 150) = 150. The
        // toggle is then right-aligned two gaps inside the window's right edge.
        int w = Math.min(enabledToggle.naturalWidth(), window.w / 2);
        enabledToggle.setX(window.x + window.w - gap * 2 - w);
        // Centres the 14-pixel-tall toggle in the header band; a 30-pixel header gives an offset
        // of 8.
        enabledToggle.setY(window.y + (window.header - 14) / 2);
        enabledToggle.method_25358(w);
        method_37063(enabledToggle);
        // Placed three gaps left of the switch. draw later uses this button's X as the point where
        // the title is clipped.
        this.guideButton = method_37063(CcTour.guideButton(enabledToggle.getX() - gap * 3,
                window.y, window.header, window.tool, () -> tour.start()));

        // Two columns split by a single middle rule.
        this.bodyY = window.bodyY();
        // The body height is floored at 40 so the list and preview heights derived from it stay
        // positive on tiny windows.
        this.bodyH = Math.max(40, window.bodyH());
        leftX = window.x + gap;
        // The left column takes 27% of the window width, clamped to 110..230: a 600-wide window
        // gives 162, and a 1000-wide window gives 270, clamped to 230.
        leftW = Clamp.i(Math.round(window.w * 0.27f), 110, 230);
        rightX = leftX + leftW + gap;
        // The right column takes what remains up to one gap inside the window's right edge, with a
        // minimum of 60.
        rightW = Math.max(60, (window.x + window.w - gap) - rightX);

        // layoutTour runs last because it reads the column bounds, the toggle bounds and the
        // window footer set up by these calls.
        layoutProfiles(store);
        layoutPreview(cc);
        layoutFooter();

        // Recording the revision now stops draw from rebuilding the freshly built rows on the
        // first frame.
        seenRevision = store.revision();
        updateButtons();
        layoutTour();
    }

    /** Registers the tour steps: profile list, preview, master switch and footer actions. */
    private void layoutTour() {
        tour.step(leftX, bodyY, leftW, bodyH,
                tr("pririvex.tour.home.profiles.title"),
                tr("pririvex.tour.home.profiles.body"));
        tour.step(rightX, bodyY, rightW, bodyH,
                tr("pririvex.tour.home.preview.title"),
                tr("pririvex.tour.home.preview.body"));
        tour.step(enabledToggle.getX(), enabledToggle.getY(), enabledToggle.method_25368(),
                enabledToggle.method_25364(),
                tr("pririvex.tour.home.switch.title"),
                tr("pririvex.tour.home.switch.body"));
        tour.step(window.innerX(), window.footerButtonY(), window.innerW(), window.button,
                tr("pririvex.tour.home.actions.title"),
                tr("pririvex.tour.home.actions.body"));
        tour.end(w -> method_37063(w));
    }

    private void layoutProfiles(ProfileStore store) {
        // The hint and meter appear only when the body is at least 270 tall and the left column at
        // least 160 wide; they reserve captionH + gap below the list.
        profileHint = bodyH >= 270 && leftW >= 160;
        int hintH = profileHint ? captionH + gap : 0;
        // The list sits under the section caption, inset 6 pixels on each side and 6 from the
        // bottom. The list's own background and row highlight are off because each card is drawn
        // with its hovered and selected flags.
        list = new CcList(leftX + 6, bodyY + captionH, leftW - 12,
                bodyH - captionH - hintH - 6, cardH).drawBackground(false).highlightRows(false)
                                                    .emptyText(tr("pririvex.list.empty"))
                                                    .onSelect(this::onRowSelected)
                                                    .onActivate(this::onRowActivated);
        list.setRows(buildRows(store));
        method_37063(list);
        // rowOf returns -1 when the selected slot has no row, and that value is passed straight to
        // setSelected.
        list.setSelected(rowOf(selectedSlot));
    }

    private void layoutPreview(PririVex cc) {
        int innerX = rightX + 6;
        int innerW = Math.max(1, rightW - 12);

        toolY = bodyY;
        // Six state chips: one row when wide, otherwise two rows of three.
        int cols = innerW >= 530 ? 6 : 3;
        int rows = 6 / cols;
        int chipGap = 6;
        // The chip block is anchored to the body bottom. With chipH 20 and two rows it is 20*2 + 6
        // = 46 pixels tall, so chipsY = bodyY + bodyH - 46.
        chipsY = bodyY + bodyH - (chipH * rows + chipGap * (rows - 1));
        statesLabelY = chipsY - captionH;

        // Re-lay the chips onto the grid; the last column takes the remainder.
        int cw = Math.max(1, (innerW - chipGap * (cols - 1)) / cols);
        // createChips lays out its own three-column grid with a 2-pixel gap; this loop overrides
        // each chip's position and width. New buttons are built on every rebuild, but they show
        // the simulator's retained state.
        List<CcButton> chips = sim.createChips(innerX, chipsY, innerW, chipH);
        for (int i = 0; i < chips.size(); i++) {
            CcButton b = chips.get(i);
            int col = i % cols;
            b.style(CcButton.Style.GHOST);
            b.setX(innerX + col * (cw + chipGap));
            b.setY(chipsY + (i / cols) * (chipH + chipGap));
            b.method_25358(col == cols - 1 ? innerW - col * (cw + chipGap) : cw);
            method_37063(b);
        }

        // Alignment toggle strip above the state label.
        stripY = statesLabelY - gap - stripH;
        alignToggle = new CcToggle(innerX + 6, stripY, innerW - 12, stripH,
                tr("pririvex.opt.fix_vanilla_alignment"), cc.fixVanillaAlignment(),
                on -> PririVex.get().setFixVanillaAlignment(on));
        method_37063(alignToggle);

        previewX = innerX;
        previewW = innerW;
        // The preview fills the space between the toolbar (plus one gap) and the strip, with a
        // height floor of 24.
        previewY = toolY + CcPreviewToolbar.height(toolH) + gap;
        previewH = Math.max(24, stripY - previewY);
        preview = new CcPreview(previewX, previewY, previewW, previewH);
        preview.setBackdrop(backdrop);
        preview.setInitialZoom(zoom);
        preview.setGuides(guides);
        preview.setActualSizeInset(true);
        preview.setStageChrome(true);
        preview.setInfoOverlay(false);
        method_37063(preview);
        // The toolbar drives the preview it is given. Its widgets are registered as children for
        // input, and draw also calls previewToolbar.draw each frame.
        previewToolbar = new CcPreviewToolbar(innerX, toolY, innerW, toolH, preview);
        for (CcWidget b : previewToolbar.widgets()) {
            method_37063(b);
        }
    }

    /** Five footer buttons: import and manage on the left; share, done and edit on the right. */
    private void layoutFooter() {
        // The buttons are created with zero position and width; window.footerButtons places them,
        // proportioned by FOOTER_SHARES, with import and manage in the left group and share, done
        // and edit in the right group.
        int bh = window.button;
        CcButton importBtn = new CcButton(0, 0, 0, bh, tr("pririvex.home.import"),
                this::importFromClipboard).compactLabel(tr("pririvex.home.import_short"));
        CcButton manage = new CcButton(0, 0, 0, bh, tr("pririvex.home.manage"),
                () -> ScreenCompat.open(new ProfileManagerScreen(this)))
                .compactLabel(tr("pririvex.home.profiles"));
        shareButton = new CcButton(0, 0, 0, bh, tr("pririvex.home.share"), this::share)
                .compactLabel(tr("pririvex.editor.share"));
        // Done routes through method_25419, so it also saves before the screen closes.
        CcButton done = new CcButton(0, 0, 0, bh, tr("pririvex.common.done"), this::method_25419);
        editButton = new CcButton(0, 0, 0, bh, tr("pririvex.home.edit"),
                () -> edit(selectedSlot)).style(CcButton.Style.PRIMARY)
                                          .compactLabel(tr("pririvex.home.edit_short"));
        window.footerButtons(Arrays.asList(importBtn, manage), Arrays.asList(shareButton, done, editButton),
                FOOTER_SHARES, w -> method_37063(w));
    }

    /**
     * Rows follow ascending slot order, and rowSlots is rebuilt in parallel. For example, with
     * slots 0, 2 and 5 occupied, rowSlots becomes {0, 2, 5}, and createRow is 3 if a free slot
     * remains.
     */
    private List<CcList.Row> buildRows(ProfileStore store) {
        List<CcList.Row> rows = new ArrayList<>(11);
        List<Integer> slots = new ArrayList<>(ProfileStore.MAX_SLOTS);
        for (int i = 0; i < ProfileStore.MAX_SLOTS; i++) {
            if (store.isOccupied(i)) {
                slots.add(i);
                rows.add(new SlotRow(i));
            }
        }
        rowSlots = new int[slots.size()];
        for (int i = 0; i < rowSlots.length; i++) rowSlots[i] = slots.get(i);
        createRow = -1;
        if (store.usedCount() < ProfileStore.MAX_SLOTS) {
            createRow = rows.size();
            rows.add(new CreateRow());
        }
        return rows;
    }

    /**
     * Linear search over the row map; returns -1 when the slot is not listed.
     */
    private int rowOf(int slot) {
        for (int r = 0; r < rowSlots.length; r++) if (rowSlots[r] == slot) return r;
        return -1;
    }

    private void updateButtons() {
        // Edit and share need an occupied selection.
        boolean picked = PririVex.get().store().isOccupied(selectedSlot);
        if (editButton != null) editButton.setEnabled(picked);
        if (shareButton != null) shareButton.setEnabled(picked);
    }

    /** Selecting a row also makes that profile active. */
    private void onRowSelected(int row) {
        // Ignores -1 and the create row, whose index equals rowSlots.length, so selecting the
        // create card leaves the selection unchanged.
        if (row < 0 || row >= rowSlots.length) return;
        selectedSlot = rowSlots[row];
        // Selecting a row also activates its slot through ProfileScreens before the buttons are
        // refreshed.
        ProfileScreens.activate(selectedSlot);
        updateButtons();
    }

    private void onRowActivated(int row) {
        // Activating the create row starts a new profile; activating any profile row opens that
        // slot in the editor.
        if (row == createRow && row >= 0) {
            newProfile();
        } else if (row >= 0 && row < rowSlots.length) {
            edit(rowSlots[row]);
        }
    }

    /**
     * Does nothing for an empty slot, so a stale selection never opens the editor.
     */
    private void edit(int slot) {
        if (PririVex.get().store().isOccupied(slot)) {
            ScreenCompat.open(new CrosshairEditorScreen(this, slot));
        }
    }

    /** Adds a default profile with a blank name and opens it in the editor. */
    private void newProfile() {
        // The add result and the follow-up are handed together to GuiBootstrap.handleLimit.
        ProfileLimitResult r = PririVex.get().store()
                                               .tryAdd(CrosshairProfile.DEFAULT, "");
        GuiBootstrap.handleLimit(this, r, () -> {
            // afterStored resolves the slot, then the status line announces it and the editor
            // opens on it.
            int slot = afterStored(r);
            announceCreated(slot);
            edit(slot);
        });
    }

    /** Imports a code from the clipboard (Valorant codes included) and selects the new profile. */
    private void importFromClipboard() {
        // Clipboard text is normalised once, and the same string is used for decoding and for the
        // Valorant check.
        String code = CodeReader.normalize(GuiBootstrap.readClipboard());
        CodecResult decoded = CodeReader.decodeAny(code);
        // A failed decode only sets an error status; nothing is added to the store.
        if (!decoded.isOk()) {
            setStatus(tr("pririvex.code.invalid"), CcTheme.TEXT_ERROR);
            return;
        }
        // Falls back to the default profile when the decode result carries no profile.
        CrosshairProfile profile = decoded.profileOr(CrosshairProfile.DEFAULT);
        // The Valorant note replaces the usual import message only when the code looks like a
        // Valorant code and decoding produced at least one warning.
        boolean valorant = ValorantCodec.looksLikeValorantCode(code)
                && !decoded.warningsOrEmpty().isEmpty();
        ProfileLimitResult r = PririVex.get().store().tryAdd(profile, profile.name());
        GuiBootstrap.handleLimit(this, r, () -> {
            int slot = afterStored(r);
            PririVex.get().noteUserEngaged();
            ProfileSlot stored = PririVex.get().store().slotAt(slot);
            // Prefers the stored slot's display name, falling back to the decoded profile's name
            // for that slot when the slot reads back empty.
            String name = stored == null ? profile.displayName(slot) : stored.displayName();
            setStatus(valorant ? tr("pririvex.code.valorant_note")
                               : tr("pririvex.code.imported", name), CcTheme.TEXT);
        });
    }

    /** Selects the stored slot (or the newest occupied one), rebuilds the list, updates the buttons. */
    private int afterStored(ProfileLimitResult r) {
        PririVex cc = PririVex.get();
        // Uses the slot the result reports when it was stored; otherwise picks the slot with the
        // highest modified ordinal.
        int slot = r.stored() ? r.slot() : newestSlot(cc.store());
        ProfileScreens.activate(slot);
        selectedSlot = slot;
        if (list != null) {
            list.setRows(buildRows(cc.store()));
            list.setSelected(rowOf(slot));
        }
        updateButtons();
        return slot;
    }

    /** Shows the new profile's name and slot number in the status line. */
    private void announceCreated(int slot) {
        // Returns quietly when the slot is empty. The slot number is shown 1-based, so slot 0
        // appears as 1.
        ProfileSlot s = PririVex.get().store().slotAt(slot);
        if (s == null) return;
        setStatus(tr("pririvex.home.created", s.displayName(), slot + 1), CcTheme.TEXT);
    }

    /**
     * Scans all slots for the highest modifiedOrdinal. The strict > keeps the lowest index on
     * ties, and the active index is returned when no slot is occupied.
     */
    private static int newestSlot(ProfileStore store) {
        int best = store.activeIndex();
        int bestOrd = Integer.MIN_VALUE;
        for (int i = 0; i < ProfileStore.MAX_SLOTS; i++) {
            ProfileSlot s = store.slotAt(i);
            if (s != null && s.modifiedOrdinal() > bestOrd) {
                bestOrd = s.modifiedOrdinal();
                best = i;
            }
        }
        return best;
    }

    private void share() {
        // A no-op when the selection is empty; otherwise the slot's named profile goes to the
        // export flow.
        ProfileSlot s = PririVex.get().store().slotAt(selectedSlot);
        if (s != null) GuiBootstrap.openExport(s.namedProfile());
    }

    private void setStatus(class_2561 message, int color) {
        // A null message becomes empty text. Every call restarts the six-second window, even when
        // the same message repeats.
        status = message == null ? TextCompat.empty() : message;
        statusColor = color;
        statusUntil = System.currentTimeMillis() + STATUS_MS;
    }

    /** Saves before closing. */
    @Override
    public void method_25419() {
        // Saves before super closes the screen, so changes are written before control leaves.
        PririVex.get().saveNow();
        super.method_25419();
    }

    // ---- frame ----------------------------------------------------------------------------

    @Override
    protected void draw(CrosshairCanvas c, int mouseX, int mouseY, float partial) {
        PririVex cc = PririVex.get();
        ProfileStore store = cc.store();

        // When the store revision differs from the one last seen, the rows are rebuilt and
        // reselected. If the selection has become empty, it falls back to the active slot.
        if (store.revision() != seenRevision) {
            seenRevision = store.revision();
            if (!store.isOccupied(selectedSlot)) selectedSlot = store.activeIndex();
            if (list != null) {
                list.setRows(buildRows(store));
                list.setSelected(rowOf(selectedSlot));
            }
            updateButtons();
        }
        // Pulls the global values into both toggles each frame, so a change made without using
        // them shows on the next frame.
        if (enabledToggle != null && enabledToggle.value() != cc.isEnabled()) {
            enabledToggle.setValue(cc.isEnabled());
        }
        if (alignToggle != null && alignToggle.value() != cc.fixVanillaAlignment()) {
            alignToggle.setValue(cc.fixVanillaAlignment());
        }

        // Window chrome; the title is clipped before the help button.
        window.draw(c, CcUi.str(method_25440()), null,
                guideButton == null ? window.x + window.w : guideButton.getX());
        // Divider between the profile list and the preview.
        window.drawSidebar(c, leftX + leftW + gap / 2);

        // ---- profile workspace ----
        CcTheme.section(c, CcUi.str(tr("pririvex.home.profiles")),
                        store.usedCount() + " / " + ProfileStore.MAX_SLOTS, leftX + 10, bodyY,
                        leftW - 20, captionH);
        if (profileHint) {
            CcTheme.heading(c, CcUi.str(tr("pririvex.home.profile_hint")),
                    leftX + 10, bodyY + bodyH - captionH, leftW - 20);
            // Slot usage meter under the hint.
            CcTheme.slotMeter(c, leftX + 10, bodyY + bodyH - 6 - 3, leftW - 20,
                    store.usedCount(), ProfileStore.MAX_SLOTS);
        }

        // ---- preview workspace ----
        previewToolbar.draw(c, mouseX, mouseY);

        // Preview the selected profile; in bow mode use its drawn-bow variant.
        ProfileSlot slot = store.slotAt(selectedSlot);
        // Reads back the view settings every frame so that the next rebuild restores whatever the
        // user changed in the toolbar.
        if (preview != null) {
            backdrop = preview.backdrop();
            zoom = preview.zoom();
            guides = preview.guides();
            // The hint is shown only when the selected slot is empty and is cleared with null
            // otherwise; the remaining setters run only when a profile exists.
            preview.setEmptyMessage(slot == null ? tr("pririvex.home.empty_slot_hint")
                                                 : null);
            if (slot != null) {
                CrosshairProfile profile = slot.profile();
                preview.setCaption(slot.displayName());
                preview.setSpec(sim.bow() ? profile.effectiveDrawn() : profile.base());
                preview.setSpread(profile.spread());
                // step runs once per drawn frame while a profile is selected, so its dt is the
                // frame time, capped at 0.1 s.
                preview.setSignals(sim.step(profile.spread()));
            }
        }

        // Backing for the alignment strip.
        CcTheme.panel(c, previewX, stripY, previewW, stripH, 0xF7080C11, 0xF7080C11);

        // The hint text is shown only when the preview is at least 320 wide.
        CcTheme.section(c, CcUi.str(tr("pririvex.home.test_states")),
                previewW >= 320 ? CcUi.str(tr("pririvex.home.test_hint")) : "",
                previewX, statesLabelY, previewW, captionH);

        // A recent status message wins; otherwise remind that the crosshair is disabled.
        String text = null;
        int color = CcTheme.TEXT_DIM;
        // A status message takes priority until its deadline passes; after that, the disabled
        // reminder shows only while the crosshair is off, and otherwise no status text is drawn.
        if (System.currentTimeMillis() < statusUntil) {
            text = CcUi.str(status);
            color = statusColor;
        } else if (!cc.isEnabled()) {
            text = CcUi.str(tr("pririvex.home.disabled_hint"));
        }
        window.drawStatus(c, text, color);
    }

    /**
     * Varargs are forwarded as translation arguments.
     */
    private static class_2561 tr(String key, Object... args) {
        return TextCompat.translatable(key, args);
    }

    // ---- rows -----------------------------------------------------------------------------

    /** A profile card for one occupied slot. */
    private final class SlotRow implements CcList.Row {
        /**
         * Holds only the slot index; the card rereads the store on each draw, so it always shows
         * the current slot, its 1-based number and whether it is active.
         */
        private final int index;

        SlotRow(int index) {
            this.index = index;
        }

        @Override
        public void draw(CrosshairCanvas c, int x, int y, int w, int h, boolean hovered,
                         boolean selected, int mouseX, int mouseY, float partial) {
            ProfileStore store = PririVex.get().store();
            CcProfileCard.profile(c, x, y, w, h, store.slotAt(index), index + 1,
                    store.activeIndex() == index, hovered, selected);
        }
    }

    /** Trailing card that creates a new profile while free slots remain. */
    private final class CreateRow implements CcList.Row {
        @Override
        public void draw(CrosshairCanvas c, int x, int y, int w, int h, boolean hovered,
                         boolean selected, int mouseX, int mouseY, float partial) {
            // The card shows how many slots are still free: MAX_SLOTS minus the used count.
            int free = ProfileStore.MAX_SLOTS - PririVex.get().store().usedCount();
            CcProfileCard.create(c, x, y, w, h, free, hovered || selected);
        }

        /** A left click anywhere on the card creates a profile. */
        @Override
        public boolean click(double localX, double localY, int button, int rowWidth,
                             int rowHeight) {
            // Only button 0 is handled; any other button returns false, leaving the click
            // unconsumed.
            if (button != 0) return false;
            CcUi.clickSound(list);
            newProfile();
            return true;
        }
    }

    // ---- the rehearsal --------------------------------------------------------------------

    /**
     * Simulated player inputs for the preview: the six state toggles, wall-clock timers, the
     * smoothed spread signals and a short history of them.
     */
    public static final class Simulator {
        /** Time for attack strength to recover during a simulated swing. */
        public static final float COOLDOWN_SECONDS = 10 / 16f;
        /**
         * Each swing cycle lasts 1 s. With the 0.625 s cooldown, attack strength reaches 1 at
         * phase 0.625 and stays full for the rest of the cycle.
         */
        public static final float                 SWING_PERIOD         = 1.0f;
        public static final float                 BOW_DRAW_SECONDS     = 1.0f;
        /**
         * 1.0 + 1.0*0.6 = 1.6 s: the draw rises from 0 to 1 over the first second, holds at 1 for
         * 0.6 s, then restarts.
         */
        public static final float                 BOW_PERIOD           = BOW_DRAW_SECONDS
                                                                         + SWING_PERIOD * 0.6f;
        /**
         * The hit indicator shows during the first 0.25 s of each swing cycle.
         */
        public static final float                 HIT_SECONDS          = 0.25f;
        /** Number of retained history samples (about three seconds). */
                public static final int                   HISTORY = 96;
        /** History is sampled about every 33 ms rather than every frame. */
        private static final float HISTORY_STEP = 1f / 30f;
        /**
         * Cycled in this order by the sixth chip; index 0 (NONE) counts as the chip being
         * unselected.
         */
        private static final TintSpec.Target[] TARGETS = {
                TintSpec.Target.NONE, TintSpec.Target.HOSTILE, TintSpec.Target.PLAYER };

        /**
         * Flipped by chips 0 to 4.
         */
        private boolean sprint, air, sneak, swing, bow;
        private int targetIndex;

        /**
         * origin is the time base for every phase; a lastNanos of 0 means step has not run yet,
         * which makes the first dt 0.
         */
        private final long origin = System.nanoTime();
        private long lastNanos;
        /**
         * False until the first step, which sets the smoothed values directly to the raw targets.
         */
        private boolean primed;

        // Smoothed spread signals.
        private float movement;
        private float action;

        /**
         * Ring buffers of smoothed values. histHead is the next write index, histCount saturates
         * at HISTORY, and histAccum is the time since the last sample.
         */
        private final float[] histMovement = new float[HISTORY];
        private final float[] histAction = new float[HISTORY];
        private int histHead;
        private int histCount;
        private float histAccum;

        public boolean bow() { return bow; }
        public TintSpec.Target target() { return TARGETS[targetIndex]; }
        public float movement() { return movement; }
        public float action() { return action; }

        /**
         * Advances the simulation by the time since the last call and returns the signals for the
         * preview.
         */
        public Signals step(SpreadSpec spread) {
            SpreadSpec effectiveSpread = spread == null ? SpreadSpec.DEFAULT : spread;
            long now = System.nanoTime();
            // dt is capped at 0.1 s so that a long pause between calls cannot jump the smoothing;
            // a 0.5 s gap counts as 0.1.
            float dt = lastNanos == 0L ? 0f : Math.min(0.1f, (now - lastNanos) / 1_000_000_000f);
            lastNanos = now;
            // Seconds since the simulator was created, used modulo the swing and bow periods.
            float t = (now - origin) / 1_000_000_000f;

            // While swinging, attack strength recovers over each swing period and a hit shows briefly.
            float attack = 1.0f;
            boolean hitShown = false;
            float hitAge = 0.0f;
            if (swing) {
                // For example, t = 12.3 gives phase 0.3, so attack = 0.3 / 0.625 = 0.48. hitShown
                // is false because 0.3 >= 0.25, and hitAge clamps to 1.
                float phase = t % SWING_PERIOD;
                attack = Clamp.f01(phase / COOLDOWN_SECONDS);
                hitShown = phase < HIT_SECONDS;
                hitAge = Clamp.f01(phase / HIT_SECONDS);
            }
            float draw = 0.0f;
            if (bow) {
                // For example, t = 5.0 gives 5.0 % 1.6 = 0.2, so the draw is 0.2. t = 6.3 gives
                // 1.5, which clamps to 1, a full draw.
                draw = Clamp.f01((t % BOW_PERIOD) / BOW_DRAW_SECONDS);
            }

            // Walking is 1 only while sprinting, attackHit follows the swing toggle rather than
            // the hit window, and use progress mirrors the bow draw. The same builder is built
            // twice: once raw, then again with the smoothed values added.
            Signals.Builder b = Signals.builder()
                                      .sprint(sprint).air(air).sneak(sneak)
                                      .walk01(sprint ? 1f : 0f)
                                      .attackStrength01(attack).attackSpeedScale(1f)
                                      .attackHit(swing)
                                      .usingItem(bow).bowDraw01(draw).useProgress01(draw)
                                      .target(target())
                                      .hitActive(hitShown).hitAge01(hitAge);

            // Smooth toward the raw targets with the same easing as the in-game spread.
            Signals rawSignals = b.build();
            // The raw targets come from the signals before any smoothed movement or action has
            // been set on the builder.
            float rawMovement = SpreadMath.rawMovement(effectiveSpread, rawSignals);
            float rawAction = SpreadMath.rawAction(effectiveSpread, rawSignals);
            if (!primed) {
                movement = rawMovement;
                action = rawAction;
                primed = true;
            } else {
                movement = SpreadMath.smoothMovement(movement, rawMovement, dt, effectiveSpread);
                action = SpreadMath.smoothAction(action, rawAction, dt, effectiveSpread);
            }

            // Recorded after smoothing, so the history holds the eased values the preview
            // receives.
            record(dt);

            return b.movement01(movement).action01(action).build();
        }

        private void record(float dt) {
            histAccum += dt;
            // The first sample is taken immediately; after that, one is taken once at least 1/30 s
            // has accumulated. Resetting to 0 rather than subtracting drops the leftover time, so
            // each call adds at most one sample.
            if (histAccum < HISTORY_STEP && histCount > 0) return;
            histAccum = 0f;
            histMovement[histHead] = movement;
            histAction[histHead] = action;
            // The head wraps modulo 96, and the count stops at 96, about 3.2 s of samples.
            histHead = (histHead + 1) % HISTORY;
            histCount = Math.min(HISTORY, histCount + 1);
        }

        /**
         * The returned source reads the live arrays, so later steps change what it reports.
         */
        public CcSpreadChart.Source history() {
            return new CcSpreadChart.Source() {
                @Override
                public int samples() {
                    return histCount;
                }

                @Override public float movement(int i) { return histMovement[ring(i)]; }
                @Override public float action(int i) { return histAction[ring(i)]; }
            };
        }

        /** Logical index 0 = oldest retained, {@code samples() - 1} = newest. */
        private int ring(int logical) {
            // Adding HISTORY*2 keeps the value non-negative. With head 5 and count 96, logical 0
            // maps to (5 - 96 + 0 + 192) % 96 = 5, the oldest sample, and logical 95 maps to 196 %
            // 96 = 4, the newest.
            return (histHead - histCount + logical + HISTORY * 2) % HISTORY;
        }

        // ---- chips ------------------------------------------------------------------------

        /** Builds the six chips; each toggles its simulated input and shows its state. */
        public List<CcButton> createChips(int x, int y, int w, int chipH) {
            // Lays the chips out in a default three-column grid with a 2-pixel gap; callers may
            // reposition them.
            List<CcButton> chips = new ArrayList<>(6);
            int cols = 3;
            int gap = 2;
            int cw = (w - gap * (cols - 1)) / cols;
            for (int i = 0; i < 6; i++) {
                int col = i % cols;
                int row = i / cols;
                int bx = x + col * (cw + gap);
                int bw = col == cols - 1 ? w - col * (cw + gap) : cw;
                CcButton chip = new CcButton(bx, y + row * (chipH + gap), bw, chipH,
                                             TextCompat.empty(), null);
                int index = i;
                // A press flips the state, then relabels and reselects only this chip; index is an
                // effectively final copy of the loop variable for the lambda.
                chip.setOnPress(() -> {
                    toggle(index);
                    refreshChip(chip, index);
                });
                // The initial refresh shows state already retained from earlier rebuilds.
                refreshChip(chip, index);
                chips.add(chip);
            }
            return chips;
        }

        /**
         * Index 5, and any other index not matched above, advances the target, wrapping after
         * PLAYER back to NONE.
         */
        private void toggle(int index) {
            switch (index) {
                case 0 -> sprint = !sprint;
                case 1 -> air = !air;
                case 2 -> sneak = !sneak;
                case 3 -> swing = !swing;
                case 4 -> bow = !bow;
                default -> targetIndex = (targetIndex + 1) % TARGETS.length;
            }
        }

        /**
         * The target label nests a translated name whose key comes from the enum name, lowercased
         * with Locale.ROOT so the key does not depend on the user's locale.
         */
        private void refreshChip(CcButton chip, int index) {
            switch (index) {
                case 0 -> {
                    chip.setLabel(tr("pririvex.home.sim.sprint"));
                    chip.setSelected(sprint);
                }
                case 1 -> {
                    chip.setLabel(tr("pririvex.home.sim.air"));
                    chip.setSelected(air);
                }
                case 2 -> {
                    chip.setLabel(tr("pririvex.home.sim.sneak"));
                    chip.setSelected(sneak);
                }
                case 3 -> {
                    chip.setLabel(tr("pririvex.home.sim.swing"));
                    chip.setSelected(swing);
                }
                case 4 -> {
                    chip.setLabel(tr("pririvex.home.sim.bow"));
                    chip.setSelected(bow);
                }
                default -> {
                    chip.setLabel(tr("pririvex.home.sim.target",
                                     tr("pririvex.home.sim.target."
                                             + target().name().toLowerCase(
                                                               Locale.ROOT))));
                    chip.setSelected(targetIndex != 0);
                }
            }
        }

    }
}
