package com.pririvex.client.gui.screen;

import com.pririvex.client.PririVex;
import com.pririvex.client.gui.CcScreen;
import com.pririvex.client.gui.CcWidget;
import com.pririvex.client.gui.GuiBootstrap;
import com.pririvex.client.gui.widget.CcButton;
import com.pririvex.client.gui.widget.CcCardStack;
import com.pririvex.client.gui.widget.CcColorField;
import com.pririvex.client.gui.widget.CcColorPicker;
import com.pririvex.client.gui.widget.CcPreview;
import com.pririvex.client.gui.widget.CcPreviewToolbar;
import com.pririvex.client.gui.widget.CcScrollbar;
import com.pririvex.client.gui.widget.CcSectionHeading;
import com.pririvex.client.gui.widget.CcSlider;
import com.pririvex.client.gui.widget.CcSpreadChart;
import com.pririvex.client.gui.widget.CcStepper;
import com.pririvex.client.gui.widget.CcSwatchRow;
import com.pririvex.client.gui.widget.CcTabStrip;
import com.pririvex.client.gui.widget.CcTextField;
import com.pririvex.client.gui.widget.CcTheme;
import com.pririvex.client.gui.widget.CcToggle;
import com.pririvex.client.gui.widget.CcTour;
import com.pririvex.client.gui.widget.CcUi;
import com.pririvex.client.gui.widget.CcWindow;
import com.pririvex.client.render.CrosshairCanvas;
import com.pririvex.client.share.ChatSender;
import com.pririvex.compat.ScreenCompat;
import com.pririvex.compat.TextCompat;
import com.pririvex.core.codec.CodeReader;
import com.pririvex.core.codec.CodeWriter;
import com.pririvex.core.codec.CodecResult;
import com.pririvex.core.codec.ValorantCodec;
import com.pririvex.core.model.CrosshairProfile;
import com.pririvex.core.model.CrosshairSpec;
import com.pririvex.core.model.DotSpec;
import com.pririvex.core.model.HitMarkerSpec;
import com.pririvex.core.model.LineGroup;
import com.pririvex.core.model.RingSpec;
import com.pririvex.core.model.Shape;
import com.pririvex.core.model.SpreadSpec;
import com.pririvex.core.model.TintSpec;
import com.pririvex.core.profile.ProfileSlot;
import com.pririvex.core.profile.ProfileStore;
import com.pririvex.core.util.Clamp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.IntFunction;
import java.util.function.IntSupplier;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_437;

/**
 * Editor for one saved crosshair profile: a tabbed form on the left, a live preview with
 * test-state chips on the right, and the share code and profile actions along the bottom.
 *
 * <p><b>Target.</b> The element tabs edit the primary spec, the scoped spec or the
 * bow-drawn spec. Scoped and bow-drawn copy the primary spec until their copy toggle is
 * turned off. Dynamics and context settings are shared by all targets.
 *
 * <p><b>Picker.</b> Colour rows open a single colour picker over the form pane; it stays open
 * until Done. While it is open, wheel scrolling of the form is disabled.
 */
public class CrosshairEditorScreen extends CcScreen {
    /**
     * Spacing between cells in chip rows, toggle grids and the picker inset.
     */
    private static final int GAP = 4;
    /** Spread chart plot height, below its caption row. */
    private static final int CHART_H = 20;
    /** Top offset of the picker inside the pane: room for its label. */
    private static final int PICKER_TOP = 12;
    /** Right-column share of the window width, with its limits. */
    private static final float PREVIEW_SHARE = 0.38f;
    private static final int PREVIEW_MIN_W = 150;
    private static final int PREVIEW_MAX_W = 330;
    /** Wheel pixels per notch. */
    private static final double SCROLL_STEP = 18;
    /** How long a status line stays. */
    private static final long STATUS_MS = 6_000L;
    /** Reset is two-step — the first press arms it, this window decides if the second counts. */
    private static final long RESET_CONFIRM_MS = 3_000L;

    // Code lengths above which the length readout turns amber, then red.
    private static final int CHAT_SAFE = ChatSender.WARN_LENGTH;
    private static final int CHAT_MAX = ChatSender.MAX_LENGTH;
    private static final int AMBER = 0xFFFFB84A;

    /** Opacity sliders show stored 0..1 values as percent. */
    private static final float PERCENT = 100f;

    /**
     * Indexes into TARGET_KEYS. They also choose the branch in spec(), copiesBase() and
     * editSpec().
     */
    private static final int TARGET_BASE = 0;
    private static final int TARGET_SCOPED = 1;
    private static final int TARGET_DRAWN = 2;
    private static final String[] TARGET_KEYS = { "pririvex.editor.target.primary",
            "pririvex.editor.target.scoped", "pririvex.editor.target.drawn" };

    /**
     * The TAB_ values index TAB_KEYS, tabScroll and the tour's page list, which must stay in the
     * same order. They are also the page numbers given to the card stack.
     */
    private static final int TAB_GENERAL = 0;
    private static final int TAB_INNER = 1;
    private static final int TAB_OUTER = 2;
    private static final int TAB_EXTRA = 3;
    private static final int TAB_DOT = 4;
    private static final int TAB_DYNAMICS = 5;
    private static final int TAB_MINECRAFT = 6;
    /**
     * Must equal the number of TAB_ values. It sizes tabScroll and bounds the tour loop.
     */
    private static final int TAB_COUNT = 7;
    private static final String[] TAB_KEYS = { "pririvex.editor.tab.general",
            "pririvex.editor.tab.inner", "pririvex.editor.tab.outer",
            "pririvex.editor.tab.extra", "pririvex.editor.tab.dot",
            "pririvex.editor.tab.dynamics", "pririvex.editor.tab.minecraft" };
    /**
     * Indexed by the spread action source (0..2) to build its label key.
     */
    private static final String[] ACTION_SOURCE_KEYS = { "attack", "use", "both" };
    /** Index of the first extra line group. */
    private static final int FIRST_EXTRA = 2;

    /**
     * Fixed for the screen's life. Switching profiles opens a new editor rather than changing
     * this.
     */
    private final int slot;
    private CrosshairProfile profile;

    // Screen state that survives rebuilds (resize, overlays).
    private int target = TARGET_BASE;
    private int tab = TAB_GENERAL;
    /** The extra group edited on the extra tab. */
    private int extraGroup = FIRST_EXTRA;
    /** Scroll offset per tab. */
    private final double[] tabScroll = new double[TAB_COUNT];
    /** Drives the preview's test states. */
    private final CrosshairHomeScreen.Simulator sim = new CrosshairHomeScreen.Simulator();
    /** The guided tour, per screen, resumable. */
    private final CcTour.State tourState = new CcTour.State("editor", ProfileScreens.TOURS);

    // Preview view settings — kept across rebuilds, never stored in the profile.
    private CcPreview.Backdrop backdrop = CcPreview.Backdrop.GREY;
    /**
     * Preview zoom restored into a rebuilt preview. It is refreshed from the live preview every
     * frame.
     */
    private int zoom = 4;
    private boolean guides = true;

    private class_2561 status = TextCompat.empty();
    private int statusColor = CcTheme.TEXT_DIM;
    private long statusUntil;
    /**
     * Zero means not armed. Otherwise it holds the wall-clock time until which a second reset
     * press counts.
     */
    private long resetArmedUntil;

    // The colour-picker modal's owner state.
    private boolean pickerOpen;
    private class_2561 pickerLabel = TextCompat.empty();
    /**
     * Both are null whenever the picker is closed. openPicker sets them, and closePicker clears
     * them.
     */
    private IntSupplier pickerGet;
    private IntConsumer pickerSet;

    /**
     * The last encoded share code. Copy puts exactly this string on the clipboard, and the length
     * readout measures it.
     */
    private String code = "";

    // Measured per-build from the window geometry (CcWindow#page).
    private CcWindow window;
    private int sliderH;
    private int rowH;
    private int headH;
    private int fieldH;
    private int rowGap;
    private int dividerX;
    private int leftX;
    private int leftW;
    private int paneX;
    private int paneY;
    private int paneW;
    private int paneH;
    private int contentW;
    private int colX;
    private int colW;
    private int previewH;
    private int statesY;
    private int statusY;
    private int codeY;
    private int codeLabelW;
    private int spreadTop;
    private boolean chartShown;

    /** The guided tour. */
    private CcTour tour;
    private CcButton guideButton;
    private CcPreview preview;
    private CcPreviewToolbar previewToolbar;
    private CcCardStack form;

    private CcStepper profileStepper;
    /** Scrollbar for the form pane. */
    private CcScrollbar scrollbar;
    private CcButton resetButton;
    private CcTextField nameField;
    private CcTextField codeField;

    /** Refreshes each bound control from the profile. */
    private final List<Runnable> syncers = new ArrayList<>();
    /** The single colour picker, shown over the form pane while open. */
    private CcColorPicker picker;
    /** Closes the picker. */
    private CcButton pickerDone;

    /**
     * If the requested slot is empty, the editor opens on the active slot instead. The profile
     * comes from that slot, or from the store's active profile when the slot lookup returns null.
     */
    public CrosshairEditorScreen(class_437 parent, int slot) {
        super(parent, TextCompat.translatable("pririvex.screen.editor"));
        ProfileStore store = PririVex.get().store();
        // Fall back to the active slot when the requested one is empty.
        this.slot = store.isOccupied(slot) ? slot : store.activeIndex();
        ProfileSlot s = store.slotAt(this.slot);
        this.profile = s != null ? s.profile() : store.activeProfile();
    }

    @Override
    protected void method_25426() {
        // Every control is recreated on each build. Syncers from the previous build would
        // otherwise keep driving discarded widgets.
        syncers.clear();
        // Re-read the profile: the store is the source of truth.
        ProfileSlot s = PririVex.get().store().slotAt(slot);
        // If the slot has been emptied meanwhile, the last known profile stays in use.
        if (s != null) profile = s.profile();

        // Keep the preview's view settings across a rebuild.
        if (preview != null) {
            // The old preview still holds the user's latest view settings. It is read before a new
            // one replaces it.
            backdrop = preview.backdrop();
            zoom = preview.zoom();
            guides = preview.guides();
        }

        // Geometry must be measured first; every later step reads the fields it sets.
        layoutWindow();
        tour = CcTour.begin(tourState, field_22789, field_22790, w -> method_37063(w));

        // The card stack holds every page; each tab keeps its own scroll offset.
        form = new CcCardStack(paneX, paneY, paneW, paneH, rowGap, tabScroll,
                w -> method_37063(w));
        // contentW must be known before any page is built, because every row sizes itself from it.
        contentW = form.contentWidth();
        // The scrollbar and the card stack share one scroll model, so dragging the bar and
        // wheeling the page move the same offset.
        scrollbar = method_37063(new CcScrollbar(paneX, paneY, paneW, paneH,
                CrosshairEditorScreen.SCROLL_STEP, form.scrollModel()));

        buildGeneral();
        buildGroupTab(TAB_INNER, () -> 0);
        buildGroupTab(TAB_OUTER, () -> 1);
        buildGroupTab(TAB_EXTRA, () -> extraGroup);
        buildDot();
        buildDynamics();
        buildMinecraft();

        // The colour picker sits inside the form pane, below its label.
        int pickerY = paneY + PICKER_TOP + 14;
        int pickerX = paneX + GAP + 8;
        // The 26 px deducted is PICKER_TOP plus 14, the picker's offset from the pane top, and 50
        // more is kept free below it. The square side is held to 40..100. A pane 200 px high gives
        // 200 - 26 - 50 = 124, clamped to 100.
        int sv = Clamp.i(paneH - (pickerY - paneY) - 50, 40, 100);
        // pickerGet is non-null only while a picker is open, so a rebuild during picking reopens
        // it on the same colour. Otherwise it starts at -1. The setter lambda checks for null
        // because a closed picker has no target.
        picker = new CcColorPicker(pickerX, pickerY, sv,
                pickerGet != null ? pickerGet.getAsInt() : -1,
                argb -> { if (pickerSet != null) pickerSet.accept(argb); });
        method_37063(picker);
        // The hex field is registered through registerBox, so it is added to the screen like every
        // other native text box.
        picker.installHexField(this::registerBox);
        // Done sits beside the picker, limited to the pane's remaining width.
        int doneX = pickerX + CcColorPicker.widthFor(sv) + 8;
        // Done fills what is left of the pane to the right of the picker, less 8 px, but is never
        // narrower than 40 or wider than 80.
        int doneW = Math.max(40, Math.min(80, paneX + paneW - 8 - doneX));
        pickerDone = new CcButton(doneX, pickerY, doneW, window.button, tr("pririvex.common.done"),
                () -> closePicker()).style(CcButton.Style.PRIMARY);
        method_37063(pickerDone);
        // A rebuild keeps the picker's open or closed state. Both the picker and Done follow
        // pickerOpen.
        picker.setShown(pickerOpen);
        pickerDone.field_22764 = pickerOpen;

        // Master on/off switch and tour button in the header.
        enabledToggle = new CcToggle(0, 0, 0, 14, tr("pririvex.editor.enabled"),
                PririVex.get().isEnabled(), this::setEnabled).uppercase(true);
        // The toggle is created with width 0 and sized here, since its natural width is only known
        // once it exists. It takes at most a third of the window width.
        int toggleW = Math.min(enabledToggle.naturalWidth(), window.w / 3);
        // It is right-aligned 10 px inside the window and centred vertically in the header.
        enabledToggle.setX(window.x + window.w - 10 - toggleW);
        enabledToggle.setY(window.y + (window.header - 14) / 2);
        enabledToggle.method_25358(toggleW);
        method_37063(enabledToggle);
        // The guide button is anchored off the toggle's x, so the toggle has to be placed first.
        guideButton = method_37063(CcTour.guideButton(enabledToggle.getX() - window.gap * 3,
                window.y, window.header, window.tool, () -> tour.start()));

        // Target row: primary, scoped and bow-drawn chips, plus the copy toggle.
        int gap = window.gap;
        int toolH = window.tool;
        int targetY = window.bodyY();
        // The target chips take three fifths of the left column, but at least 180 px and never
        // more than the column. With leftW 400: 240 px.
        int targetsW = Math.min(leftW, Math.max(180, leftW * 3 / 5));
        targetChips = new CcButton[TARGET_KEYS.length];
        // With 240 px and three chips: (240 - 8) / 3 = 77 px each.
        int chipW = (targetsW - GAP * (TARGET_KEYS.length - 1))
                / TARGET_KEYS.length;
        for (int i = 0; i < TARGET_KEYS.length; i++) {
            final int which = i;
            int x = leftX + i * (chipW + GAP);
            // The last chip absorbs the rounding remainder so the row ends exactly at targetsW. In
            // the 240 px example the third chip starts at offset 162 and is 78 wide.
            int width = i == TARGET_KEYS.length - 1 ? leftX + targetsW - x : chipW;
            targetChips[i] = method_37063(new CcButton(x, targetY, width, toolH,
                    tr(TARGET_KEYS[i]),
                    () -> setTarget(which)).style(CcButton.Style.GHOST));
        }
        // The copy toggle fills the rest of the target row after one window gap.
        int copiesX = leftX + targetsW + gap;
        copiesToggle = method_37063(new CcToggle(copiesX, targetY, leftX + leftW - copiesX, toolH,
                tr("pririvex.editor.same_as_primary"),
                copiesBase(), this::setCopiesBase));

        // Tab strip.
        List<class_2561> tabLabels = new ArrayList<>(TAB_COUNT);
        for (String key : TAB_KEYS) tabLabels.add(tr(key));
        tabStrip = method_37063(new CcTabStrip(leftX, targetY + toolH + gap, leftW, toolH,
                tabLabels, tab, this::selectTab));

        // This must run after layoutWindow, which sets colX, colW and the body bounds it uses.
        layoutPreviewColumn();

        // The code row: label, read-only code field and copy button.
        class_327 font = ScreenCompat.font();
        class_2561 codeLabel = tr("pririvex.code.label");
        // The label and copy widths are measured on the upper-cased text, as drawn. Fixed
        // fallbacks of 90 and 30 apply when no font is available.
        codeLabelW = (font == null ? 90 : font.method_1727(CcTheme.upper(CcUi.str(codeLabel)))) + 10;
        int copyW = (font == null ? 30
                : font.method_1727(CcTheme.upper(CcUi.str(tr("pririvex.code.copy_short"))))) + 16;
        // Room for the length readout beside the field.
        int lengthW = 58;
        // The field takes what remains of the left column after the label, copy button, one gap
        // and 58 px for the length readout. It is never narrower than 40.
        int fieldW = Math.max(40, leftW - codeLabelW - copyW - gap - lengthW);
        codeField = CcTextField.flat(leftX + codeLabelW, codeY, fieldW, fieldH,
                codeLabel)
                .maxLength(16384);
        // The code field only displays the encoded profile. Its content is replaced on every
        // commit through refreshCode.
        codeField.setEditable(false);
        method_37063(codeField.widget());
        method_37063(new CcButton(leftX + codeLabelW + fieldW + gap, codeY, copyW,
                fieldH, tr("pririvex.code.copy_short"), this::copyCode)
                        .style(CcButton.Style.GHOST)
                        .uppercase(true));

        layoutFooter();

        // Every syncer is registered by this point, so this first pass fills all controls and the
        // code field from the profile.
        syncAll();
        layoutPane();
        // Sized last: the focus rectangles address widgets placed on the pages above.
        layoutTour();
    }

    /**
     * The guided tour's steps, in authoring order: the target row, every tab, the live
     * column, and the store actions.
     */
    private void layoutTour() {
        int gap = window.gap;
        int targetY = window.bodyY();
        int tabsY = targetY + window.tool + gap;
        tour.step(leftX, targetY, leftW, window.tool,
                tr("pririvex.tour.editor.targets.title"),
                tr("pririvex.tour.editor.targets.body"), () -> selectTab(TAB_GENERAL));
        // One entry per tab, in TAB_KEYS order; they are appended to the tour key.
        String[] tabTours = { "general", "inner", "outer", "extra", "dot", "dynamics", "minecraft" };
        for (int i = 0; i < TAB_COUNT; i++) {
            final int which = i;
            tour.step(leftX, tabsY, leftW, paneY + paneH - tabsY,
                    tr(TAB_KEYS[i]),
                    tr("pririvex.tour.editor." + tabTours[i]),
                    () -> selectTab(which));
        }
        // This step spans from the target row down to the preview's bottom edge, covering toolbar
        // and preview together.
        int previewTop = preview.getY();
        tour.step(colX, targetY, colW, previewTop + preview.method_25364() - targetY,
                tr("pririvex.tour.editor.preview.title"),
                tr("pririvex.tour.editor.preview.body"), () -> selectTab(TAB_GENERAL));
        // The strip below the preview: the spread chart when it fits, else the test states.
        tour.step(colX, spreadTop, colW, window.bodyBottom() - spreadTop,
                tr(chartShown ? "pririvex.tour.editor.spread.title"
                        : "pririvex.tour.editor.states.title"),
                tr(chartShown ? "pririvex.tour.editor.spread.body"
                        : "pririvex.tour.editor.states.body"), () -> selectTab(TAB_GENERAL));
        // Covers the code row and the footer buttons across the window's inner width.
        tour.step(window.innerX(), codeY, window.innerW(),
                window.footerButtonY() + window.button - codeY,
                tr("pririvex.tour.editor.save.title"),
                tr("pririvex.tour.editor.save.body"), () -> selectTab(TAB_GENERAL));
        // The tour's own widgets are added after the steps, so they are added to the screen last.
        tour.end(w -> method_37063(w));
    }

    /** The target chips: primary, scoped and bow-drawn. */
    private CcButton[] targetChips;
    private CcToggle copiesToggle;
    private CcTabStrip tabStrip;

    /** Master on/off switch in the window header. */
    private CcToggle enabledToggle;

    // ---- geometry ----------------------------------------------------------

    /** Measures the window geometry for the form pane, the right column and the code row. */
    private void layoutWindow() {
        // All per-build sizes follow the roomy flag of the page geometry.
        window = CcWindow.page(field_22789, field_22790);
        rowH = window.roomy ? 18 : 14;
        sliderH = window.roomy ? 24 : 20;
        headH = window.roomy ? 15 : 12;
        fieldH = window.roomy ? 18 : 16;
        rowGap = window.roomy ? 5 : 3;
        // The preview column gets 38% of the window width, clamped to 150..330. A 500 px window
        // gives 190, and a 1000 px window gives 330.
        colW = Clamp.i(Math.round(window.w * PREVIEW_SHARE), PREVIEW_MIN_W, PREVIEW_MAX_W);
        // The column is right-aligned 10 px in from the window edge. The divider sits 10 px to its
        // left.
        colX = window.x + window.w - 10 - colW;
        dividerX = colX - 10;
        leftX = window.innerX();
        // The form column keeps at least 120 px even when the preview column crowds it.
        leftW = Math.max(120, dividerX - 10 - leftX);
        // The code row sits flush with the body bottom, and the status line takes the 14 px above
        // it.
        codeY = window.bodyBottom() - fieldH;
        statusY = codeY - 14;
        paneX = leftX;
        paneW = leftW;
        // The form starts below the target row and the tab strip.
        paneY = window.bodyY() + window.tool * 2 + window.gap + window.gap / 2;
        // The pane stops 2 px above the status line, and is at least 48 px high however little
        // room is left.
        paneH = Math.max(48, statusY - 2 - paneY);
    }

    /** Builds the right column: toolbar, preview, optional spread chart and test-state chips. */
    private void layoutPreviewColumn() {
        int gap = window.gap;
        int chip = window.chip;
        int bodyY = window.bodyY();

        // Two rows of chips at the bottom, with the test-states caption above them.
        int chipGap = 6;
        // Two chip rows plus one chip gap, ending at the body bottom. The states caption sits
        // directly above them.
        int chipsY = window.bodyBottom() - (chip * 2 + chipGap);
        statesY = chipsY - window.caption;
        // The preview starts one gap below the toolbar.
        int previewTop = bodyY + CcPreviewToolbar.height(window.tool) + gap;

        // The spread chart appears only when it still leaves at least 120 px for the preview.
        int chartBlock = CHART_H + CcSpreadChart.CAPTION_H;
        // chartBlock is the chart's fixed height, including its labels.
        boolean chart = statesY - previewTop - chartBlock - gap >= 120;
        int chartY = statesY - gap / 2 - chartBlock;
        // Half a gap separates the preview from the chart, or from the states caption when there
        // is no chart. The preview is never shorter than 24 px.
        int previewBottom = chart ? chartY - gap / 2 : statesY - gap / 2;
        previewH = Math.max(24, previewBottom - previewTop);
        chartShown = chart;
        // spreadTop marks where the strip below the preview begins. The tour reads it together
        // with chartShown.
        spreadTop = chart ? chartY : statesY;

        preview = method_37063(new CcPreview(colX, previewTop, colW, previewH));
        preview.setBackdrop(backdrop);
        preview.setInitialZoom(zoom);
        preview.setGuides(guides);
        preview.setActualSizeInset(true);
        preview.setStageChrome(true);
        preview.setInfoOverlay(false);

        // The profile stepper sits over the preview's bottom-left corner. It is active only
        // when there is another profile to switch to, and shown only on a tall enough preview.
        // The preview passes input through to it.
        int tagH = Math.max(16, window.tool - 2);
        int tagInset = 12;
        // The stepper is sized for the current slot name, but takes at least 90 px and at most
        // half the column.
        int tagW = Math.min(colW / 2, Math.max(90, CcStepper.widthFor(slotDisplayName(), tagH)));
        profileStepper = new CcStepper(colX + tagInset, previewTop + previewH - tagInset - tagH, tagW,
                tagH, tr("pririvex.editor.profile"), this::slotDisplayName, this::switchProfile);
        // These two lines depend on the store having more than one used slot, and on a preview at
        // least 120 px tall.
        profileStepper.field_22763 = PririVex.get().store().usedCount() > 1;
        profileStepper.field_22764 = previewH >= 120;
        method_37063(profileStepper);
        // The stepper sits over the preview, so the preview hands it its input.
        preview.passThrough(profileStepper);

        previewToolbar = new CcPreviewToolbar(colX, bodyY, colW, window.tool, preview);
        for (CcWidget control : previewToolbar.widgets()) method_37063(control);

        if (chart) method_37063(new CcSpreadChart(colX, chartY, colW, chartBlock, sim.history()));

        // Test-state chips in three equal columns; the last column takes the remainder.
        List<CcButton> chips = sim.createChips(colX, chipsY, colW, chip);
        // Test chips go three to a row. With colW 190 the chips are (190 - 12) / 3 = 59 wide.
        int cw = (colW - chipGap * 2) / 3;
        for (int i = 0; i < chips.size(); i++) {
            CcButton b = chips.get(i);
            int col = i % 3;
            b.style(CcButton.Style.GHOST);
            b.setX(colX + col * (cw + chipGap));
            b.setY(chipsY + (i / 3) * (chip + chipGap));
            // The third column takes the remainder: 190 - 2 × 65 = 60.
            b.method_25358(col == 2 ? colW - (cw + chipGap) * 2 : cw);
            method_37063(b);
        }
    }

    /** Footer row: copy, paste, Valorant export and share on the left; reset and save on the right. */
    private void layoutFooter() {
        int bh = window.button;
        List<CcButton> left = new ArrayList<>();
        left.add(new CcButton(0, 0, 0, bh, tr("pririvex.code.copy"), this::copyCode)
                .compactLabel(tr("pririvex.code.copy_short")));
        left.add(new CcButton(0, 0, 0, bh, tr("pririvex.code.paste"), this::pasteCode)
                .compactLabel(tr("pririvex.code.paste_short")));
        left.add(new CcButton(0, 0, 0, bh, tr("pririvex.editor.export_valorant"),
                this::exportValorant)
                        .compactLabel(tr("pririvex.editor.export_valorant_short")));
        left.add(new CcButton(0, 0, 0, bh, tr("pririvex.editor.share"), this::share));

        resetButton = new CcButton(0, 0, 0, bh, resetLabel(), this::onReset)
                .style(CcButton.Style.DANGER_OUTLINE);
        CcButton saveButton = new CcButton(0, 0, 0, bh, tr("pririvex.editor.save"), this::save)
                .style(CcButton.Style.PRIMARY);
        // Left buttons carry compact labels for narrow windows. The footer row lays them out, so
        // all positions here start at 0.
        window.footerButtons(left, Arrays.asList(resetButton, saveButton), null, w -> method_37063(w));
    }

    // ---- draft editing (all structural mutations end in commit()) ----------

    /** Registers a native text box created by a widget. */
    private void registerBox(class_342 box) {
        method_37063(box);
    }

    /** The spec the pages read and write, chosen by the target row. */
    private CrosshairSpec spec() {
        // Scoped and bow-drawn are read through their effective accessors, so a copying target
        // shows what it inherits.
        return switch (target) {
            case TARGET_SCOPED -> profile.effectiveScoped();
            case TARGET_DRAWN -> profile.effectiveDrawn();
            default -> profile.base();
        };
    }

    /** True while the selected target copies the primary spec. */
    private boolean copiesBase() {
        return switch (target) {
            case TARGET_SCOPED -> profile.scopedCopiesBase();
            case TARGET_DRAWN -> profile.drawnCopiesBase();
            default -> false;
        };
    }

    /** A copied target is read-only until its copy toggle is turned off. */
    private boolean specEditable() {
        // The primary target never copies, so it is always editable.
        return !copiesBase();
    }

    /** A line group of the spec in view. */
    private LineGroup group(IntSupplier gi) {
        return spec().group(gi.getAsInt());
    }

    /** Replaces the spec in view, gated on its mode, then commits. */
    private void editSpec(UnaryOperator<CrosshairSpec> change) {
        // Edits made while the target copies the primary spec are dropped without a commit.
        if (!specEditable()) return;
        CrosshairSpec next = change.apply(spec());
        // A change that returns null commits nothing.
        if (next == null) return;
        // The result is written back into the slot that matches the target in view.
        switch (target) {
            case TARGET_SCOPED -> profile = profile.withScoped(next);
            case TARGET_DRAWN -> profile = profile.withDrawn(next);
            default -> profile = profile.withBase(next);
        }
        commit();
    }

    /** Edits the spec in view via a builder round-trip. */
    private void editSpecB(Consumer<CrosshairSpec.Builder> change) {
        editSpec(s -> {
            // The change runs on a builder copied from the spec in view. The built result replaces
            // that spec.
            CrosshairSpec.Builder b = s.toBuilder();
            change.accept(b);
            return b.build();
        });
    }

    /** Edits one line group of the spec in view. */
    private void editGroup(IntSupplier gi, Consumer<LineGroup.Builder> change) {
        editSpec(s -> {
            // The group index is read once, when the edit runs. On the extra tab that is the group
            // selected at that moment.
            int i = gi.getAsInt();
            LineGroup.Builder b = s.group(i).toBuilder();
            change.accept(b);
            return s.withGroup(i, b.build());
        });
    }

    /** Edits the hit-marker block of the spec in view. */
    private void editHit(Consumer<HitMarkerSpec.Builder> change) {
        editSpec(s -> {
            HitMarkerSpec.Builder b = s.hitMarker().toBuilder();
            change.accept(b);
            // Only the hit-marker block is replaced; the rest of the spec is rebuilt unchanged.
            return s.toBuilder().hitMarker(b.build()).build();
        });
    }

    private void editRing(Consumer<RingSpec.Builder> change) {
        editSpec(s -> {
            RingSpec.Builder b = s.ring().toBuilder();
            change.accept(b);
            return s.toBuilder().ring(b.build()).build();
        });
    }

    private void editTint(boolean health, Consumer<TintSpec.Builder> change) {
        editSpec(s -> {
            // One helper serves both tints. The flag picks which block is read and which is
            // written back.
            TintSpec.Builder b = (health ? s.healthTint() : s.targetTint()).toBuilder();
            change.accept(b);
            return health ? s.toBuilder().healthTint(b.build()).build()
                    : s.toBuilder().targetTint(b.build()).build();
        });
    }

    private void editSpread(Consumer<SpreadSpec.Builder> change) {
        // Spread settings belong to the profile, not to a spec. They skip the specEditable gate
        // and apply to every target.
        SpreadSpec.Builder b = profile.spread().toBuilder();
        change.accept(b);
        profile = profile.withSpread(b.build());
        commit();
    }

    /** Edits profile-level settings. */
    private void editProfile(Consumer<CrosshairProfile.Builder> change) {
        // Profile-level fields are also ungated by the target's copy mode.
        CrosshairProfile.Builder b = profile.toBuilder();
        change.accept(b);
        profile = b.build();
        commit();
    }

    /** Writes the profile to the store and refreshes the controls; every edit lands here. */
    private void commit() {
        PririVex cc = PririVex.get();
        // Each edit is written to the store at once and marked dirty. Saving to disk happens on
        // close, on a profile switch, or before the rule editor opens.
        cc.store().update(slot, profile);
        cc.markDirty();
        // Every control re-reads the profile after a commit, including the one that made the edit.
        syncAll();
    }

    // ---- live sync ----------------------------------------------------------

    /** Pushes the current profile into every bound control, the target row and the code. */
    private void syncAll() {
        // The list is iterated by index; syncers run in registration order.
        for (int i = 0; i < syncers.size(); i++) syncers.get(i).run();
        if (copiesToggle != null) {
            // The copy toggle only matters for scoped and bow-drawn, so its state is tied to
            // target != TARGET_BASE.
            copiesToggle.field_22764 = target != TARGET_BASE;
            copiesToggle.setValue(copiesBase());
        }
        if (targetChips != null) {
            for (int i = 0; i < targetChips.length; i++) {
                targetChips[i].setSelected(i == target);
            }
        }
        refreshCode();
    }

    /** The profile with this slot's name, as written into share codes. */
    private CrosshairProfile namedProfile() {
        ProfileSlot s = PririVex.get().store().slotAt(slot);
        // The share code carries the slot's name. The bare profile is used only if the slot lookup
        // returns null.
        return s != null ? s.namedProfile() : profile;
    }

    /** The store's label for this slot — read back, never kept on the screen. */
    private String slotDisplayName() {
        ProfileSlot s = PririVex.get().store().slotAt(slot);
        // The label is always read from the store, so a rename shows everywhere without being
        // cached here.
        return s != null ? s.displayName() : profile.displayName(slot);
    }

    /** Re-encodes the share code shown in the code row. */
    private void refreshCode() {
        // Every commit re-encodes, so the code field and its length readout always match the
        // stored profile.
        code = CodeWriter.encode(namedProfile());
        if (codeField != null) codeField.setValueSilently(code);
    }

    /** Renames the slot through the store, which may reject the name. */
    private void rename(String text) {
        PririVex cc = PririVex.get();
        // A rejected name changes nothing. An accepted one is marked dirty and re-encoded, because
        // the name is part of the share code.
        if (cc.store().rename(slot, text)) {
            cc.markDirty();
            refreshCode();
        }
    }

    private void copyCode() {
        GuiBootstrap.writeClipboard(code);
        setStatus(tr("pririvex.code.copied"), CcTheme.TEXT);
    }

    /**
     * Validates the clipboard as a code and hands it to the import screen, which does the
     * review and confirmation.
     */
    private void pasteCode() {
        // The clipboard is normalized before decoding, and the same normalized text is what gets
        // offered for import.
        String text = CodeReader.normalize(GuiBootstrap.readClipboard());
        CodecResult result = CodeReader.decodeAny(text);
        if (!result.isOk()) {
            setStatus(tr("pririvex.code.invalid"), CcTheme.TEXT_ERROR);
            return;
        }
        // A second gate: the import offer must also succeed. A token of zero or less is reported
        // the same way as an undecodable code.
        int token = PririVex.get().offerImport(text);
        if (token <= 0) {
            setStatus(tr("pririvex.code.invalid"), CcTheme.TEXT_ERROR);
            return;
        }
        // The picker is closed before leaving the screen, so no picker state is left behind.
        closePicker();
        GuiBootstrap.openImport(token);
    }

    /**
     * Opens the editor on the next or previous occupied slot, keeping the current tab,
     * target, scroll and preview settings.
     */
    private void switchProfile(int direction) {
        PririVex cc = PririVex.get();
        // Skip empty slots.
        ProfileStore store = cc.store();
        // Up to ten slots are tried, wrapping with floorMod, so stepping back from slot 0 lands on
        // 9.
        int next = slot;
        for (int i = 0; i < ProfileStore.MAX_SLOTS; i++) {
            next = Math.floorMod(next + direction, ProfileStore.MAX_SLOTS);
            if (store.isOccupied(next)) break;
        }
        // When no other slot is occupied, the search comes back round to this slot and nothing
        // happens.
        if (next == slot || !store.isOccupied(next)) return;
        closePicker();
        // The target slot becomes active, and the store is written before the new editor reads it
        // in its constructor.
        ProfileScreens.activate(next);
        cc.saveNow();
        // The new editor shares this editor's parent, so closing it returns there rather than to
        // this screen.
        CrosshairEditorScreen other = new CrosshairEditorScreen(parent, next);
        other.tab = tab;
        other.target = target;
        other.extraGroup = extraGroup;
        // Tab, target, extra group, every tab's scroll and the preview view carry over. The
        // preview settings come from the live preview, not the cached fields.
        System.arraycopy(tabScroll, 0, other.tabScroll, 0, tabScroll.length);
        if (preview != null) {
            other.backdrop = preview.backdrop();
            other.zoom = preview.zoom();
            other.guides = preview.guides();
        }
        ScreenCompat.open(other);
    }

    /** Opens the export screen for this profile. */
    private void share() {
        closePicker();
        GuiBootstrap.openExport(namedProfile());
    }

    /** The header toggle's action: switch the mod on or off and confirm it in the status line. */
    private void setEnabled(boolean value) {
        PririVex cc = PririVex.get();
        // The new state is confirmed in the status line. draw() keeps the header toggle in step
        // with it each frame.
        cc.setEnabled(value);
        // Give the renderer another chance after an earlier fault.
        cc.clearRenderFault();
        setStatus(tr(value ? "pririvex.editor.enabled_on"
                : "pririvex.editor.enabled_off"), CcTheme.TEXT);
    }

    /** Edits are already stored by {@link #commit}; saving just closes the screen. */
    private void save() {
        // Closing also flushes the store; see the close override below.
        method_25419();
    }

    /** Copies a Valorant share code. */
    private void exportValorant() {
        ValorantCodec.ExportResult result = ValorantCodec.encode(namedProfile());
        // The code is copied even when the export is lossy. The status then reports how many
        // settings were dropped.
        GuiBootstrap.writeClipboard(result.code());
        setStatus(result.isLossless()
                ? tr("pririvex.editor.valorant_copied")
                : tr("pririvex.editor.valorant_lossy", result.dropped().size()),
                CcTheme.TEXT);
    }

    private class_2561 resetLabel() {
        // The label follows the armed flag alone. draw() clears the flag on expiry, which turns
        // the label back.
        return tr(resetArmedUntil != 0
                ? "pririvex.editor.reset_confirm" : "pririvex.editor.reset");
    }

    /** Two-step: the first press arms, a second press before it expires resets. */
    private void onReset() {
        long now = System.currentTimeMillis();
        // A first press, or a press after the window has lapsed, only arms. A press at exactly the
        // expiry instant still counts as the second.
        if (resetArmedUntil == 0 || now > resetArmedUntil) {
            resetArmedUntil = now + RESET_CONFIRM_MS;
            resetButton.setLabel(resetLabel());
            return;
        }
        // The flag is cleared before resetting, so a third press starts a new arming.
        resetArmedUntil = 0;
        resetButton.setLabel(resetLabel());
        closePicker();
        // Back to defaults, keeping the profile's name.
        profile = CrosshairProfile.DEFAULT.withName(profile.name());
        commit();
        setStatus(tr("pririvex.editor.reset_done"), CcTheme.TEXT);
    }

    // ---- targeting -----------------------------------------------------------

    /** Selects the spec to edit; an open picker closes with the switch. */
    private void setTarget(int t) {
        // Re-selecting the current target is a no-op, and it leaves an open picker alone.
        if (t == target) return;
        closePicker();
        target = t;
        syncAll();
    }

    /** The copy toggle: turning copying off seeds a still-default override from the primary spec. */
    private void setCopiesBase(boolean value) {
        // The primary target has no copy mode.
        if (target == TARGET_BASE) return;
        closePicker();
        CrosshairProfile.Builder b = profile.toBuilder();
        if (target == TARGET_SCOPED) {
            // Only an override still equal to the default is seeded. A customised override
            // survives turning copying off, and is also kept, unused, while copying is on.
            if (!value && profile.scoped().equals(CrosshairSpec.DEFAULT)) b.scoped(profile.base());
            b.scopedCopiesBase(value);
        } else {
            if (!value && profile.drawn().equals(CrosshairSpec.DEFAULT)) b.drawn(profile.base());
            b.drawnCopiesBase(value);
        }
        profile = b.build();
        commit();
    }

    /** Switches the visible page; each page keeps its own scroll offset. */
    private void selectTab(int index) {
        closePicker();
        // Out-of-range indexes are clamped to the first or last tab.
        tab = Clamp.i(index, TAB_GENERAL, TAB_MINECRAFT);
        if (tabStrip != null) tabStrip.setSelected(tab);
        layoutPane();
    }

    // ---- the status line ----------------------------------------------------

    private void setStatus(class_2561 message, int argb) {
        // A null message shows as empty text, but the status still runs its full six seconds.
        status = message == null ? TextCompat.empty() : message;
        statusColor = argb;
        statusUntil = System.currentTimeMillis() + STATUS_MS;
    }

    @Override
    public void method_25419() {
        // Closing always writes the store to disk first, whichever way the screen is left.
        PririVex.get().saveNow();
        super.method_25419();
    }

    // ---- the colour-picker modal --------------------------------------------

    /** Opens the picker for a colour; opening it for another row retargets it. */
    private void openPicker(class_2561 label, IntSupplier get, IntConsumer set) {
        // The label, getter and setter are replaced, so opening from another row retargets the one
        // picker rather than stacking a second.
        pickerLabel = label == null ? TextCompat.empty() : label;
        pickerGet = get;
        pickerSet = set;
        pickerOpen = true;
        // Before the first build there is no picker yet. The getter is read again when it is
        // created.
        if (picker != null) {
            picker.setArgb(get.getAsInt());
            picker.setShown(true);
        }
        if (pickerDone != null) pickerDone.field_22764 = true;
        layoutPane();
    }

    private void closePicker() {
        // Many actions call this unconditionally. It returns early when the picker is already
        // closed, so no relayout is done.
        if (!pickerOpen) return;
        pickerOpen = false;
        pickerGet = null;
        pickerSet = null;
        if (picker != null) {
            picker.setShown(false);
        }
        if (pickerDone != null) pickerDone.field_22764 = false;
        layoutPane();
    }

    /**
     * The single wheel owner — page scroll yields while a picker is up, so a wheel turn
     * never changes a covered control.
     */
    private boolean wheel(double deltaY) {
        // Returns false until the form exists, and while the picker is open, so the wheel then
        // moves nothing.
        return !pickerOpen && form != null && form.wheel(deltaY, CrosshairEditorScreen.SCROLL_STEP);
    }

    /** Shows the active page, or the picker in its place, and hides the scrollbar while picking. */
    private void layoutPane() {
        // The card stack shows either the active page or, while picking, the picker in its place.
        // The scrollbar's state follows the inverse of pickerOpen.
        if (form != null) form.show(tab, pickerOpen);
        if (scrollbar != null) scrollbar.field_22764 = !pickerOpen;
    }

    // ---- form primitives -----------------------------------------------------

    private void beginTab(int t) { form.beginPage(t); }

    private void endTab() { form.endPage(); }

    /** Places a widget on the current page through the card stack. */
    private <T extends class_339> T place(T w, int relX, int height, boolean advance) {
        // relX is relative to the content column. advance moves the page cursor down by height, so
        // cells placed without it share a row.
        return form.place(w, relX, height, advance);
    }

    /** A static section heading. */
    private void heading(class_2561 text) { heading((Supplier<class_2561>) () -> text); }

    /** A heading whose caption tracks live state (group labels carry the number in view). */
    private void heading(Supplier<class_2561> text) {
        // The supplier is evaluated by the heading itself, so captions such as the extra group
        // number follow live state.
        form.section(new CcSectionHeading(contentW, headH, text), headH);
    }

    /** A slider; enabled while the supplier says so. */
    private CcSlider slider(String key, float min, float max, float step, FloatGetter get,
                            CcSlider.Listener set, class_2561 unit, float scale, BooleanSupplier enabled) {
        return addSlider(tr(key), false, min, max, step, get, set, unit, scale, enabled);
    }

    /** A slider over an integer value. */
    private CcSlider intSlider(String key, int min, int max,
                               IntSupplier get, IntConsumer set, class_2561 unit, BooleanSupplier enabled) {
        // The slider works in floats. Values are rounded to the nearest integer on the way back,
        // so 39.6 is stored as 40.
        return addSlider(tr(key), true, min, max, 1f,
                () -> get.getAsInt(), v -> set.accept(Math.round(v)), unit, 1f, enabled);
    }

    /** An opacity slider: stored 0..1, shown as a percent. */
    private CcSlider opacity(String key, FloatGetter get, CcSlider.Listener set, BooleanSupplier enabled) {
        // A stored 0.37 is displayed as 37 with a percent unit. The step of 0.01 is one displayed
        // percent.
        return addSlider(tr(key), false, 0f, 1f, 0.01f, get, set,
                unit("percent"), PERCENT, enabled);
    }

    private CcSlider addSlider(class_2561 label, boolean integer, float min, float max, float step,
                               FloatGetter get, CcSlider.Listener set, class_2561 unit, float scale,
                               BooleanSupplier enabled) {
        CcSlider s = new CcSlider(0, 0, contentW, sliderH, label, integer, min, max, step,
                get.get(), unit, set) {
            // Wheel input over the slider goes to the page scroll through wheel(), the single
            // wheel owner.
            @Override protected boolean onScroll(double mouseX, double mouseY, double deltaY) {
                return CrosshairEditorScreen.this.wheel(deltaY);
            }
        };
        // A display scale applies only when it differs from 1.
        if (scale != 1f) s.displayScale(scale);
        place(s, 0, sliderH, true);
        // Its typed-entry box is registered with the screen like the picker's hex field.
        s.installTextEntry(this::registerBox);
        // The syncer re-reads both the value and the enabled rule, so dependent sliders grey out
        // after each commit.
        syncers.add(() -> {
            s.setValue(get.get());
            s.setEnabled(enabled.getAsBoolean());
        });
        return s;
    }

    /** A toggle, spanning the content width or one of {@code cols} equal cells. */
    private CcToggle toggle(String key, BooleanSupplier get, CcToggle.Listener set,
                            BooleanSupplier enabled, int col, int cols) {
        // Cells split the content width: with contentW 300 and two columns, each is (300 - 4) / 2
        // = 148 wide, and column 1 starts at 152.
        int cw = (contentW - GAP * (cols - 1)) / cols;
        int relX = col * (cw + GAP);
        int width = col == cols - 1 ? contentW - relX : cw;
        CcToggle t = new CcToggle(0, 0, width, rowH, tr(key), get.getAsBoolean(), set) {
            @Override protected boolean onScroll(double mouseX, double mouseY, double deltaY) {
                return CrosshairEditorScreen.this.wheel(deltaY);
            }
        };
        // Only the last column advances the page, so the cells of one grid row sit side by side.
        place(t, relX, rowH, col == cols - 1);
        syncers.add(() -> {
            t.setValue(get.getAsBoolean());
            t.setEnabled(enabled.getAsBoolean());
        });
        return t;
    }

    private CcToggle toggle(String key, BooleanSupplier get, CcToggle.Listener set, BooleanSupplier enabled) {
        return toggle(key, get, set, enabled, 0, 1);
    }

    /** A form button at a grid position. */
    private CcButton formButton(class_2561 label, int relX, int width, boolean advance) {
        // It is created without an action; callers attach one with setOnPress after placing it.
        CcButton b = new CcButton(0, 0, width, rowH, label, null) {
            @Override protected boolean onScroll(double mouseX, double mouseY, double deltaY) {
                return CrosshairEditorScreen.this.wheel(deltaY);
            }
        };
        return place(b, relX, rowH, advance);
    }

    /** A cycle button; the stored index lives in the spec. */
    private CcButton cycle(String key, int count, IntFunction<class_2561> names,
                           IntSupplier get, IntConsumer set, BooleanSupplier enabled) {
        class_2561 label = tr(key);
        // The label shows both the setting and its current value, and is rebuilt from the spec on
        // every sync. Cycling wraps: with three values, index 2 goes to 0.
        CcButton b = formButton(choice(label, names.apply(get.getAsInt())), 0, contentW, true);
        // Math.max guards against a zero count.
        b.setOnPress(() -> set.accept((get.getAsInt() + 1) % Math.max(1, count)));
        syncers.add(() -> {
            b.setLabel(choice(label, names.apply(get.getAsInt())));
            b.setEnabled(enabled.getAsBoolean());
        });
        return b;
    }

    /** A colour row that opens the picker. */
    private void color(String key, IntSupplier get, IntConsumer set, BooleanSupplier enabled) {
        class_2561 label = tr(key);
        CcColorField row = new CcColorField(contentW, rowH, label, get,
                () -> openPicker(label, get, set)) {
            @Override protected boolean onScroll(double mouseX, double mouseY, double deltaY) {
                return CrosshairEditorScreen.this.wheel(deltaY);
            }
        };
        place(row, 0, rowH, true);
        // Only the enabled state is synced. The row reads its colour live from the getter it was
        // given.
        syncers.add(() -> row.field_22763 = enabled.getAsBoolean());
    }

    /**
     * A palette swatch row, optionally with an inherit swatch. Picking the custom swatch
     * (index 8) also opens the picker for the custom colour.
     */
    private void presets(String key, boolean inherit, IntSupplier index, IntConsumer pick,
                         IntSupplier custom, IntSupplier inheritArgb, String customKey,
                         IntConsumer setCustom, BooleanSupplier enabled) {
        class_2561 label = tr(key);
        CcSwatchRow row = new CcSwatchRow(contentW, rowH, label, inherit, index, custom,
                inheritArgb, i -> {
                    pick.accept(i);
                    // Index 8 is the custom swatch. The pick is committed first, then the picker
                    // opens on the custom colour.
                    if (i == 8) {
                        openPicker(tr(customKey), custom, setCustom);
                    }
                }) {
            @Override protected boolean onScroll(double mouseX, double mouseY, double deltaY) {
                return CrosshairEditorScreen.this.wheel(deltaY);
            }
        };
        place(row, 0, rowH, true);
        syncers.add(() -> row.field_22763 = enabled.getAsBoolean());
    }

    // ---- page: General (name, colour, outline, transform, behaviour, hide) ---

    private void buildGeneral() {
        beginTab(TAB_GENERAL);
        BooleanSupplier e = this::specEditable;

        heading(tr("pririvex.editor.name"));
        nameField = CcTextField.flat(0, 0, contentW, fieldH,
                tr("pririvex.editor.name")).maxLength(24)
                .onChange(this::rename);
        // Seeded from the store's display name rather than the raw profile name.
        nameField.setValueSilently(slotDisplayName());
        form.place(nameField, 0, fieldH, true);
        // Don't overwrite the field while the user is typing in it.
        syncers.add(() -> {
            if (!nameField.isFocused()) nameField.setValueSilently(slotDisplayName());
        });

        heading(tr("pririvex.opt.color"));
        // Setting the custom colour also selects the custom swatch and turns custom colour on, so
        // an edit there always takes effect.
        IntConsumer setCustom = v -> editSpecB(b -> b.customColor(v).colorIndex(8)
                .useCustomColor(true));
        // The swatch index reads 8 whenever custom colour is on, whatever colorIndex holds. There
        // is no inherit swatch here, and the inherit colour passed is white.
        presets("pririvex.opt.color", false,
                () -> spec().useCustomColor() ? 8 : spec().colorIndex(),
                i -> editSpecB(b -> b.colorIndex(i).useCustomColor(i == 8)),
                () -> spec().customColor(), () -> 0xFFFFFFFF, "pririvex.opt.custom_color", setCustom, e);
        color("pririvex.opt.custom_color", () -> spec().customColor(), setCustom, e);

        heading(tr("pririvex.opt.outlines"));
        // Outline details are enabled only on an editable target with outlines switched on.
        BooleanSupplier outlined = () -> specEditable() && spec().outline();
        toggle("pririvex.opt.outlines", () -> spec().outline(),
                v -> editSpecB(b -> b.outline(v)), e);
        slider("pririvex.opt.outline_thickness", 0, 6, 0.5f,
                () -> spec().outlineThickness(), v -> editSpecB(b -> b.outlineThickness(v)),
                unit("px"), 1f, outlined);
        opacity("pririvex.opt.outline_opacity", () -> spec().outlineOpacity(),
                v -> editSpecB(b -> b.outlineOpacity(v)), outlined);
        IntConsumer setOutlineCustom = v -> editSpecB(b -> b.outlineCustomColor(v)
                .outlineColorIdx(8));
        // The outline row has an inherit swatch, previewed as opaque black.
        presets("pririvex.editor.outline_color", true,
                () -> spec().outlineColorIdx(),
                i -> editSpecB(b -> b.outlineColorIdx(i)),
                () -> spec().outlineCustomColor(), () -> 0xFF000000,
                "pririvex.editor.outline_custom", setOutlineCustom, outlined);
        color("pririvex.editor.outline_custom", () -> spec().outlineCustomColor(),
                setOutlineCustom, outlined);

        heading(tr("pririvex.editor.section.transform"));
        slider("pririvex.opt.rotation", -180, 180, 1f, () -> spec().rotationDeg(),
                v -> editSpecB(b -> b.rotationDeg(v)), unit("degrees"), 1f, e);
        slider("pririvex.editor.scale", 0.25f, 4f, 0.05f,
                () -> spec().scale(), v -> editSpecB(b -> b.scale(v)), unit("times"), 1f, e);

        heading(tr("pririvex.editor.section.behaviour"));
        toggle("pririvex.opt.fade_with_action",
                () -> spec().fadeWithAction(), v -> editSpecB(b -> b.fadeWithAction(v)), e);
        toggle("pririvex.editor.normalize_gap",
                () -> spec().normalizeRestGap(), v -> editSpecB(b -> b.normalizeRestGap(v)), e);
        toggle("pririvex.editor.show_spectated",
                () -> spec().showSpectated(), v -> editSpecB(b -> b.showSpectated(v)), e);
        toggle("pririvex.editor.hide", () -> spec().hidden(),
                v -> editSpecB(b -> b.hidden(v)), e);
        endTab();
    }

    // ---- pages: Inner / Outer / Extra (one builder) --------------------------

    /**
     * The inner, outer and extra tabs share one builder; {@code gi} yields the index of the
     * line group being edited.
     */
    private void buildGroupTab(int tabIndex, IntSupplier gi) {
        beginTab(tabIndex);
        // Only the extra tab gets a group selector. Inner and outer edit fixed groups 0 and 1.
        if (tabIndex == TAB_EXTRA) {
            // A row of numbered chips selects one of the eight extra groups; the last chip
            // takes the remaining width.
            heading(tr("pririvex.editor.extra_select"));
            int count = 8;
            // Eight chips with 2 px gaps. With contentW 300 each chip is (300 - 14) / 8 = 35 wide,
            // and the last starts at 7 × 37 = 259 and takes the remaining 41.
            int chipW = (contentW - 2 * (count - 1)) / count;
            for (int k = 0; k < count; k++) {
                // Chips carry the groups' one-based numbers, so they read 3 to 10.
                final int groupIndex = FIRST_EXTRA + k;
                int relX = k * (chipW + 2);
                int width = k == count - 1 ? contentW - relX : chipW;
                // Only the last chip advances the page, so the eight share one row.
                CcButton chip = formButton(TextCompat.literal(Integer.toString(groupIndex + 1)), relX,
                        width, k == count - 1);
                chip.setOnPress(() -> {
                    // Switching groups closes the picker, because its getter and setter are bound
                    // to the old group's colour.
                    closePicker();
                    extraGroup = groupIndex;
                    syncAll();
                });
                syncers.add(() -> chip.setSelected(extraGroup == groupIndex));
            }
            // The caption is a supplier so it follows the selected group after each sync.
            heading((Supplier<class_2561>) () -> tr("pririvex.editor.group.extra", extraGroup + 1));
        } else {
            heading(tr(tabIndex == TAB_INNER
                    ? "pririvex.tab.inner" : "pririvex.tab.outer"));
        }

        BooleanSupplier e = this::specEditable;
        // Everything below the show toggle depends on the group being shown, as well as on the
        // target being editable.
        BooleanSupplier on = () -> specEditable() && group(gi).show();
        toggle("pririvex.opt.show_lines", () -> group(gi).show(),
                v -> editGroup(gi, b -> b.show(v)), e);
        cycle("pririvex.opt.shape", Shape.count(),
                i -> tr("pririvex.editor.shape." + Shape.byIndex(i).id()),
                () -> group(gi).shape().index(),
                i -> editGroup(gi, b -> b.shape(Shape.byIndex(i))), on);
        slider("pririvex.opt.thickness", 0, 10, 0.5f, () -> group(gi).thickness(),
                v -> editGroup(gi, b -> b.thickness(v)), unit("px"), 1f, on);
        slider("pririvex.opt.length", 0, 20, 0.5f, () -> group(gi).length(),
                v -> editGroup(gi, b -> b.length(v)), unit("px"), 1f, on);
        toggle("pririvex.opt.unlink_lengths", () -> group(gi).lengthUnlinked(),
                v -> {
                    // The length is read before the edit, from the group in view.
                    float current = group(gi).length();
                    editGroup(gi, b -> {
                        b.lengthUnlinked(v);
                        // Seed the vertical length from the current length so the lines don't jump.
                        if (v) b.lengthVertical(current);
                    });
                },
                on);
        // It shows the effective vertical length, and is enabled only while lengths are unlinked.
        slider("pririvex.opt.vertical_length", 0, 20, 0.5f,
                () -> group(gi).effectiveLengthVertical(),
                v -> editGroup(gi, b -> b.lengthVertical(v)), unit("px"), 1f,
                () -> on.getAsBoolean() && group(gi).lengthUnlinked());
        slider("pririvex.opt.offset", -20, 20, 0.5f, () -> group(gi).offset(),
                v -> editGroup(gi, b -> b.offset(v)), unit("px"), 1f, on);
        opacity("pririvex.opt.opacity", () -> group(gi).opacity(),
                v -> editGroup(gi, b -> b.opacity(v)), on);

        heading(tr("pririvex.opt.arms"));
        // Arm toggles only apply to per-arm shapes.
        BooleanSupplier perArm = () -> on.getAsBoolean() && group(gi).shape().isPerArm();
        // Each arm toggles its own bit of the group's arm mask. Up and down share one grid row,
        // left and right the next.
        armToggle("pririvex.opt.arm_up", 0x01, gi, perArm, 0);
        armToggle("pririvex.opt.arm_down", 0x02, gi, perArm, 1);
        armToggle("pririvex.opt.arm_left", 0x04, gi, perArm, 0);
        armToggle("pririvex.opt.arm_right", 0x08, gi, perArm, 1);

        heading(tr("pririvex.editor.section.error"));
        toggle("pririvex.opt.movement_error",
                () -> group(gi).movementError(), v -> editGroup(gi, b -> b.movementError(v)), on);
        slider("pririvex.opt.movement_multiplier", 0, 3, 0.05f,
                () -> group(gi).movementScale(), v -> editGroup(gi, b -> b.movementScale(v)),
                unit("times"), 1f, () -> on.getAsBoolean() && group(gi).movementError());
        toggle("pririvex.opt.action_error",
                () -> group(gi).actionError(), v -> editGroup(gi, b -> b.actionError(v)), on);
        slider("pririvex.opt.action_multiplier", 0, 3, 0.05f,
                () -> group(gi).actionScale(), v -> editGroup(gi, b -> b.actionScale(v)),
                unit("times"), 1f, () -> on.getAsBoolean() && group(gi).actionError());

        heading(tr("pririvex.editor.section.transform"));
        slider("pririvex.opt.rotation", -180, 180, 1f, () -> group(gi).rotationDeg(),
                v -> editGroup(gi, b -> b.rotationDeg(v)), unit("degrees"), 1f, on);
        slider("pririvex.opt.spin", -720, 720, 5f, () -> group(gi).spinDegPerSec(),
                v -> editGroup(gi, b -> b.spinDegPerSec(v)), unit("degrees_per_second"), 1f, on);

        // Radial parameters apply only to radial shapes.
        heading(tr("pririvex.editor.section.radial"));
        BooleanSupplier radial = () -> on.getAsBoolean() && group(gi).shape().isRadial();
        slider("pririvex.editor.radius", 0, 40, 0.5f, () -> group(gi).radius(),
                v -> editGroup(gi, b -> b.radius(v)), unit("px"), 1f, radial);
        slider("pririvex.editor.arc_start", 0, 360, 1f, () -> group(gi).arcStartDeg(),
                v -> editGroup(gi, b -> b.arcStartDeg(v)), unit("degrees"), 1f, radial);
        slider("pririvex.editor.arc_sweep", 0, 360, 1f, () -> group(gi).arcSweepDeg(),
                v -> editGroup(gi, b -> b.arcSweepDeg(v)), unit("degrees"), 1f, radial);

        heading(tr("pririvex.editor.section.line_color"));
        IntConsumer setCustom = v -> editGroup(gi, b -> b.customColor(v)
                .colorIndex(8));
        presets("pririvex.editor.line_color", true,
                () -> group(gi).colorIndex(), i -> editGroup(gi, b -> b.colorIndex(i)),
                () -> group(gi).customColor(), () -> spec().resolvedColor(),
                "pririvex.opt.custom_color", setCustom, on);
        color("pririvex.opt.custom_color", () -> group(gi).customColor(),
                setCustom, on);
        endTab();
    }

    private void armToggle(String key, int bit, IntSupplier gi, BooleanSupplier enabled, int col) {
        // Arm toggles always sit on a two-column grid.
        toggle(key, () -> group(gi).hasArm(bit), v -> editGroup(gi, b -> b.arm(bit, v)), enabled, col, 2);
    }

    // ---- page: Dot -----------------------------------------------------------

    private void buildDot() {
        beginTab(TAB_DOT);
        BooleanSupplier e = this::specEditable;
        // Dot settings beyond the show toggle need the dot switched on.
        BooleanSupplier on = () -> specEditable() && spec().dotShow();
        heading(tr("pririvex.opt.center_dot"));
        toggle("pririvex.opt.center_dot", () -> spec().dotShow(),
                v -> editSpecB(b -> b.dotShow(v)), e);
        slider("pririvex.opt.dot_thickness", 0.5f, 8, 0.5f, () -> spec().dotThickness(),
                v -> editSpecB(b -> b.dotThickness(v)), unit("px"), 1f, on);
        opacity("pririvex.opt.dot_opacity", () -> spec().dotOpacity(),
                v -> editSpecB(b -> b.dotOpacity(v)), on);
        cycle("pririvex.editor.dot_shape", DotSpec.DotShape.count(),
                i -> tr("pririvex.editor.dot_shape." + lower(DotSpec.DotShape.byIndex(i).name())),
                () -> spec().dotShape().index(),
                i -> editSpecB(b -> b.dotShape(DotSpec.DotShape.byIndex(i))), on);
        cycle("pririvex.editor.dot_dynamic", DotSpec.DotDynamic.count(),
                i -> tr("pririvex.editor.dot_dynamic." + lower(DotSpec.DotDynamic.byIndex(i).name())),
                () -> spec().dotDynamic().index(),
                i -> editSpecB(b -> b.dotDynamic(DotSpec.DotDynamic.byIndex(i))), on);
        endTab();
    }

    // ---- page: Dynamics (the profile's shared spread settings) ---------------

    private void buildDynamics() {
        beginTab(TAB_DYNAMICS);
        // Spread settings are shared by all targets, so they are always editable.
        BooleanSupplier always = () -> true;

        heading(tr("pririvex.editor.section.movement"));
        weight("pririvex.opt.sprint_weight",
                () -> profile.spread().wSprint(), v -> editSpread(b -> b.wSprint(v)));
        weight("pririvex.editor.walk_weight",
                () -> profile.spread().wWalk(), v -> editSpread(b -> b.wWalk(v)));
        weight("pririvex.opt.air_weight",
                () -> profile.spread().wAir(), v -> editSpread(b -> b.wAir(v)));
        weight("pririvex.opt.sneak_weight",
                () -> profile.spread().wSneak(), v -> editSpread(b -> b.wSneak(v)));
        weight("pririvex.opt.swim_weight",
                () -> profile.spread().wSwim(), v -> editSpread(b -> b.wSwim(v)));
        weight("pririvex.editor.elytra_weight",
                () -> profile.spread().wElytra(), v -> editSpread(b -> b.wElytra(v)));
        slider("pririvex.editor.move_smooth", 0, 2000, 10f,
                () -> profile.spread().moveSmoothMs(), v -> editSpread(b -> b.moveSmoothMs(v)),
                unit("ms"), 1f, always);

        heading(tr("pririvex.editor.section.action"));
        // The label index is clamped to 0..2, so any stored source still resolves to one of the
        // three keys.
        cycle("pririvex.editor.action_source", 3,
                i -> tr("pririvex.editor.action_source." + ACTION_SOURCE_KEYS[Clamp.i(i, 0, 2)]),
                () -> profile.spread().actionSource(), i -> editSpread(b -> b.actionSource(i)), always);
        toggle("pririvex.editor.bow_converge",
                () -> profile.spread().bowConverge(), v -> editSpread(b -> b.bowConverge(v)), always);
        toggle("pririvex.editor.hits_only",
                () -> profile.spread().hitsOnly(), v -> editSpread(b -> b.hitsOnly(v)), always);
        toggle("pririvex.editor.weight_attack_speed",
                () -> profile.spread().weightByAttackSpeed(),
                v -> editSpread(b -> b.weightByAttackSpeed(v)), always);
        slider("pririvex.editor.action_snap", 0, 2000, 10f,
                () -> profile.spread().actionSnapMs(), v -> editSpread(b -> b.actionSnapMs(v)),
                unit("ms"), 1f, always);
        slider("pririvex.editor.action_ease", 0, 2000, 10f,
                () -> profile.spread().actionEaseMs(), v -> editSpread(b -> b.actionEaseMs(v)),
                unit("ms"), 1f, always);

        heading(tr("pririvex.editor.section.scale"));
        slider("pririvex.editor.px_per_unit", 0, 8, 0.1f,
                () -> profile.spread().pxPerUnit(), v -> editSpread(b -> b.pxPerUnit(v)),
                unit("px"), 1f, always);
        slider("pririvex.editor.fixed_gap", 0, 20, 0.5f,
                () -> profile.spread().fixedGapPx(), v -> editSpread(b -> b.fixedGapPx(v)),
                unit("px"), 1f, always);
        endTab();
    }

    /** A signed movement weight slider. */
    private void weight(String key, FloatGetter get, CcSlider.Listener set) {
        // Weights run from -3 to 3, have no unit, and are always enabled because spread is shared.
        slider(key, -3f, 3f, 0.05f, get, set, null, 1f, () -> true);
    }

    // ---- page: Minecraft — hit marker, cooldown ring, tints, context ---------

    private void buildMinecraft() {
        beginTab(TAB_MINECRAFT);
        BooleanSupplier e = this::specEditable;

        heading(tr("pririvex.opt.hit_marker"));
        // Marker settings need an editable target with the marker shown. The same pattern applies
        // below to the ring (rg) and to both tints (tg, hp).
        BooleanSupplier hm = () -> specEditable() && spec().hitMarker().show();
        toggle("pririvex.editor.show", () -> spec().hitMarker().show(),
                v -> editHit(b -> b.show(v)), e);
        cycle("pririvex.editor.marker_shape", HitMarkerSpec.MarkerShape.count(),
                i -> tr("pririvex.editor.marker_shape."
                        + lower(HitMarkerSpec.MarkerShape.byIndex(i).name())),
                () -> spec().hitMarker().shape().index(),
                i -> editHit(b -> b.shape(HitMarkerSpec.MarkerShape.byIndex(i))), hm);
        slider("pririvex.editor.size", 2, 24, 0.5f,
                () -> spec().hitMarker().size(), v -> editHit(b -> b.size(v)), unit("px"), 1f, hm);
        slider("pririvex.opt.thickness", 0.5f, 6, 0.25f,
                () -> spec().hitMarker().thickness(), v -> editHit(b -> b.thickness(v)), unit("px"), 1f, hm);
        slider("pririvex.editor.gap", 0, 16, 0.5f,
                () -> spec().hitMarker().gap(), v -> editHit(b -> b.gap(v)), unit("px"), 1f, hm);
        intSlider("pririvex.opt.hit_marker_duration", 40, 1000,
                () -> spec().hitMarker().durationMs(), v -> editHit(b -> b.durationMs(v)), unit("ms"), hm);
        cycle("pririvex.editor.ease", HitMarkerSpec.EaseMode.count(),
                i -> tr("pririvex.editor.ease."
                        + lower(HitMarkerSpec.EaseMode.byIndex(i).name())),
                () -> spec().hitMarker().ease().index(),
                i -> editHit(b -> b.ease(HitMarkerSpec.EaseMode.byIndex(i))), hm);
        color("pririvex.editor.color_normal",
                () -> spec().hitMarker().colorNormal(), v -> editHit(b -> b.colorNormal(v)), hm);
        color("pririvex.editor.color_crit",
                () -> spec().hitMarker().colorCrit(), v -> editHit(b -> b.colorCrit(v)), hm);
        color("pririvex.opt.kill_marker_color",
                () -> spec().hitMarker().colorKill(), v -> editHit(b -> b.colorKill(v)), hm);
        color("pririvex.editor.color_blocked",
                () -> spec().hitMarker().colorBlocked(), v -> editHit(b -> b.colorBlocked(v)), hm);

        heading(tr("pririvex.opt.cooldown_ring"));
        BooleanSupplier rg = () -> specEditable() && spec().ring().show();
        toggle("pririvex.editor.show", () -> spec().ring().show(),
                v -> editRing(b -> b.show(v)), e);
        cycle("pririvex.editor.ring_source", RingSpec.Source.count(),
                i -> tr("pririvex.editor.ring_source."
                        + lower(RingSpec.Source.byIndex(i).name())),
                () -> spec().ring().source().index(),
                i -> editRing(b -> b.source(RingSpec.Source.byIndex(i))), rg);
        slider("pririvex.opt.ring_radius", 4, 40, 0.5f,
                () -> spec().ring().radius(), v -> editRing(b -> b.radius(v)), unit("px"), 1f, rg);
        slider("pririvex.opt.ring_thickness", 0.5f, 6, 0.25f,
                () -> spec().ring().thickness(), v -> editRing(b -> b.thickness(v)), unit("px"), 1f, rg);
        slider("pririvex.editor.ring_start", 0, 360, 1f,
                () -> spec().ring().startDeg(), v -> editRing(b -> b.startDeg(v)), unit("degrees"), 1f, rg);
        toggle("pririvex.editor.clockwise", () -> spec().ring().clockwise(),
                v -> editRing(b -> b.clockwise(v)), rg);
        toggle("pririvex.editor.flash_full",
                () -> spec().ring().flashOnFull(), v -> editRing(b -> b.flashOnFull(v)), rg);
        color("pririvex.editor.ring_empty",
                () -> spec().ring().colorEmpty(), v -> editRing(b -> b.colorEmpty(v)), rg);
        color("pririvex.editor.ring_full",
                () -> spec().ring().colorFull(), v -> editRing(b -> b.colorFull(v)), rg);

        heading(tr("pririvex.opt.target_tint"));
        BooleanSupplier tg = () -> specEditable() && !spec().targetTint().isOff();
        // The mode cycle is gated only on editability, not on the tint being on, so the tint can
        // be switched back on from off.
        tintMode(false, e);
        color("pririvex.editor.tint_hostile",
                () -> spec().targetTint().colorHostile(), v -> editTint(false, b -> b.colorHostile(v)), tg);
        color("pririvex.editor.tint_passive",
                () -> spec().targetTint().colorPassive(), v -> editTint(false, b -> b.colorPassive(v)), tg);
        color("pririvex.editor.tint_player",
                () -> spec().targetTint().colorPlayer(), v -> editTint(false, b -> b.colorPlayer(v)), tg);
        toggle("pririvex.editor.team_color",
                () -> spec().targetTint().useTeamColor(), v -> editTint(false, b -> b.useTeamColor(v)), tg);
        // The fixed team colour applies only while the team colour isn't used.
        color("pririvex.editor.tint_team",
                () -> spec().targetTint().colorTeam(), v -> editTint(false, b -> b.colorTeam(v)),
                () -> tg.getAsBoolean() && !spec().targetTint().useTeamColor());
        color("pririvex.editor.tint_block",
                () -> spec().targetTint().colorBlock(), v -> editTint(false, b -> b.colorBlock(v)), tg);
        color("pririvex.editor.tint_none",
                () -> spec().targetTint().colorNone(), v -> editTint(false, b -> b.colorNone(v)), tg);

        heading(tr("pririvex.opt.health_tint"));
        BooleanSupplier hp = () -> specEditable() && !spec().healthTint().isOff();
        tintMode(true, e);
        color("pririvex.editor.health_high",
                () -> spec().healthTint().colorHigh(), v -> editTint(true, b -> b.colorHigh(v)), hp);
        color("pririvex.editor.health_mid",
                () -> spec().healthTint().colorMid(), v -> editTint(true, b -> b.colorMid(v)), hp);
        color("pririvex.editor.health_low",
                () -> spec().healthTint().colorLow(), v -> editTint(true, b -> b.colorLow(v)), hp);
        opacity("pririvex.editor.pulse_below",
                () -> spec().healthTint().pulseBelow(), v -> editTint(true, b -> b.pulseBelow(v)), hp);

        heading(tr("pririvex.editor.section.context"));
        BooleanSupplier always = () -> true;
        // These are profile fields edited through editProfile, so they stay available whatever the
        // target's copy mode.
        toggle("pririvex.editor.base_overrides", () -> profile.baseOverridesRules(),
                v -> editProfile(b -> b.baseOverridesRules(v)), always);
        toggle("pririvex.editor.advanced",
                () -> profile.advanced(), v -> editProfile(b -> b.advanced(v)), always);

        // The label carries the current rule count and is refreshed on every sync.
        CcButton rules = formButton(rulesLabel(), 0, contentW, true);
        rules.setOnPress(() -> {
            // Save before handing over to the rule editor.
            PririVex.get().saveNow();
            ScreenCompat.open(new RuleEditorScreen(this, slot));
        });
        syncers.add(() -> rules.setLabel(rulesLabel()));

        heading(tr("pririvex.editor.section.global"));
        // These two write global settings directly, not the profile. They bypass commit(), so they
        // don't re-encode the code or mark the store dirty here.
        toggle("pririvex.opt.keep_attack_indicator",
                () -> PririVex.get().vanillaAttackIndicator(),
                v -> PririVex.get().setVanillaAttackIndicator(v), always);
        toggle("pririvex.opt.fix_vanilla_alignment",
                () -> PririVex.get().fixVanillaAlignment(),
                v -> PririVex.get().setFixVanillaAlignment(v), always);

        endTab();
    }

    /** Cycle button for the mode of the target or health tint. */
    private void tintMode(boolean health, BooleanSupplier enabled) {
        // The label lookup lowercases the enum name with the root locale, like the other cycles.
        cycle("pririvex.editor.tint_mode", TintSpec.Mode.count(),
                i -> tr("pririvex.editor.tint_mode."
                        + lower(TintSpec.Mode.byIndex(i).name())),
                () -> (health ? spec().healthTint() : spec().targetTint()).mode().index(),
                i -> editTint(health, b -> b.mode(TintSpec.Mode.byIndex(i))), enabled);
    }

    private class_2561 rulesLabel() {
        return tr("pririvex.editor.rules", profile.rules().size());
    }

    // ---- render --------------------------------------------------------------

    @Override
    protected void draw(CrosshairCanvas canvas, int mouseX, int mouseY, float partialTick) {
        // One timestamp is used for reset expiry and status expiry within a frame.
        long now = System.currentTimeMillis();
        // Disarm an expired reset.
        if (resetArmedUntil != 0 && now > resetArmedUntil) {
            resetArmedUntil = 0;
            if (resetButton != null) resetButton.setLabel(resetLabel());
        }

        // The title area ends at the guide button, or at the window's right edge before it exists.
        window.draw(canvas, CcUi.str(method_25440()),
                CcUi.str(tr("pririvex.profile.slot", slot + 1))
                        + " \u00b7 " + slotDisplayName(),
                guideButton == null ? window.x + window.w : guideButton.getX());

        // Right-column background and the divider beside it.
        int columnTop = window.y + window.header + 1;
        int columnH = window.footerY() - columnTop;
        // The column background runs from just right of the divider to 2 px inside the window
        // edge, between the header and the footer.
        canvas.rect(dividerX + 1, columnTop, window.x + window.w - 2 - (dividerX + 1), columnH,
                CcTheme.SIDEBAR);
        canvas.rect(dividerX, columnTop, 1, columnH, CcTheme.BORDER);

        if (previewToolbar != null) previewToolbar.draw(canvas, mouseX, mouseY);
        form.draw(canvas, mouseX, mouseY);

        // The picker's label, above the picker in the form pane.
        if (pickerOpen) {
            String label = CcUi.str(tr("pririvex.editor.picking", pickerLabel));
            int inset = 12;
            CcTheme.heading(canvas, label,
                    paneX + inset, paneY + PICKER_TOP,
                    paneW - inset * 2);
        }

        if (codeField != null) codeField.drawFrame(canvas, mouseX, mouseY);

        // Feed the live preview the spec in view and the simulated signals.
        if (preview != null) {
            // View settings are captured every frame, so a rebuild or a profile switch keeps what
            // the user last chose in the toolbar.
            backdrop = preview.backdrop();
            zoom = preview.zoom();
            guides = preview.guides();
            // The preview always shows the spec in view, and for a copying target that is the
            // effective copy.
            preview.setSpec(spec());
            preview.setSpread(profile.spread());
            // The simulator advances once per frame with the current spread settings. It also
            // feeds the spread chart's history.
            preview.setSignals(sim.step(profile.spread()));
        }

        CcTheme.section(canvas, CcUi.str(tr("pririvex.home.test_states")),
                colW >= 300 ? CcUi.str(tr("pririvex.home.test_hint")) : "",
                colX, statesY, colW, window.caption);

        // Status line: a recent status first, then the disabled hint, then the copies hint.
        boolean on = PririVex.get().isEnabled();
        // The toggle is corrected when the enabled state was changed elsewhere.
        if (enabledToggle != null && enabledToggle.value() != on) enabledToggle.setValue(on);
        String line;
        int color;
        // A status younger than six seconds wins over the disabled hint, which wins over the
        // copies hint. The copies hint is not shown on Dynamics, where editing isn't blocked.
        if (now < statusUntil) {
            line = CcUi.str(status);
            color = statusColor;
        } else if (!on) {
            // Use the short form when the long one doesn't fit.
            line = CcUi.str(tr("pririvex.editor.disabled_hint"));
            if (canvas.textWidth(line) > leftW) {
                line = CcUi.str(tr("pririvex.editor.disabled_hint_short"));
            }
            color = AMBER;
        } else if (copiesBase() && tab != TAB_DYNAMICS) {
            line = CcUi.str(tr("pririvex.editor.copies_hint"));
            color = CcTheme.TEXT_DIM;
        } else {
            line = "";
            color = CcTheme.TEXT_DIM;
        }
        if (!line.isEmpty()) {
            canvas.text(CcTheme.fit(canvas, line, leftW), leftX, statusY + 3,
                    color, false);
        }

        CcTheme.heading(canvas, CcUi.str(tr("pririvex.code.label")),
                leftX, CcTheme.textTop(canvas, codeY, fieldH), codeLabelW - 4);
        // The length readout turns amber, then red, as the code gets long.
        int len = code.length();
        // Up to 180 characters the readout is grey, from 181 to 240 it is amber, and above 240 it
        // is red.
        int lenColor = len <= CHAT_SAFE ? CcTheme.TEXT_DIM
                : len <= CHAT_MAX ? AMBER : CcTheme.TEXT_ERROR;
        // The readout is right-aligned to the left column's edge, in the 58 px reserved beside the
        // field.
        String lenText = CcUi.str(tr("pririvex.editor.chars", len));
        canvas.text(lenText, leftX + leftW - canvas.textWidth(lenText),
                CcTheme.textTop(canvas, codeY, fieldH), lenColor, false);
    }

    // ---- localized text helpers ----------------------------------------------

    private static class_2561 tr(String key, Object... args) {
        return TextCompat.translatable(key, args);
    }

    private static class_2561 unit(String name) {
        return TextCompat.translatable("pririvex.unit." + name);
    }

    private static class_2561 choice(class_2561 label, class_2561 value) {
        return TextCompat.translatable("pririvex.narration.value", label, value);
    }

    /** Lang-key qualifier from an enum name — locale-safe lowercase so Turkish {@code I} holds. */
    private static String lower(String enumName) {
        return enumName.toLowerCase(Locale.ROOT);
    }

    @FunctionalInterface
    private interface FloatGetter {
        float get();
    }
}
