package com.pririvex.client.gui.widget;

import com.pririvex.client.gui.CcWidget;
import com.pririvex.client.render.CrosshairCanvas;
import com.pririvex.compat.ScreenCompat;
import com.pririvex.compat.TextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The preview stage's controls in two rows: the title, grid toggle and zoom -/+ with its
 * readout on the first row, and the scene choice on the second.
 *
 * <p>The scene row has two forms: where the scenes fit the row's width with a legible share
 * each, every scene is its own swatch-icon button; where they cannot, it becomes a
 * {@link CcStepper} that names the backdrop. {@link #sync} lights whichever form is present from
 * {@code backdrop()}.
 */
public final class CcPreviewToolbar {
    /** The backdrops offered by the scene row — DARK is left out of it. */
    private static final CcPreview.Backdrop[] SCENES = {
            CcPreview.Backdrop.GREY, CcPreview.Backdrop.FOREST, CcPreview.Backdrop.SNOW,
            CcPreview.Backdrop.CAVE, CcPreview.Backdrop.NETHER, CcPreview.Backdrop.OCEAN,
            CcPreview.Backdrop.SKY};

    private final CcPreview preview;
    private final List<CcWidget> widgets = new ArrayList<>();
    private final List<CcButton> scenes = new ArrayList<>();
    private final CcButton minus;
    private final CcButton plus;
    private final CcButton grid;
    private final int x, y, width, rowH;
    private final int zoomX, zoomW, titleW;

    /**
     * @param x       the left edge of the rows
     * @param y       the top of the first row
     * @param width   the group's full width
     * @param rowH    the row height
     * @param preview the viewport the controls act on and reflect
     */
    public CcPreviewToolbar(int x, int y, int width, int rowH, CcPreview preview) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.rowH = rowH;
        this.preview = preview;

        int gap = 6;

        // Row 1, right-aligned: grid toggle, zoom -, zoom readout, zoom +; the title takes the
        // rest on the left.
        zoomW = rowH + 8;
        // The row is laid out right to left: + at the right edge, then the readout plate 2 px
        // before it, then - 2 px before that.
        plus = new CcButton(x + width - rowH, y, rowH, rowH, TextCompat.literal("+"),
                () -> preview.setZoom(preview.zoom() + 1));
        zoomX = plus.getX() - zoomW - 2;
        minus = new CcButton(zoomX - rowH - 2, y, rowH, rowH, TextCompat.literal("-"),
                () -> preview.setZoom(preview.zoom() - 1));
        int gridW = width < 240 ? 36 : 44;
        grid = new CcButton(minus.getX() - gap - gridW, y, gridW, rowH,
                TextCompat.translatable("pririvex.preview.grid"),
                () -> preview.setGuides(!preview.guides())).style(CcButton.Style.GHOST);
        // The title gets whatever is left of the grid toggle after one gap.
        titleW = grid.getX() - x - gap;

        widgets.add(grid);
        widgets.add(minus);
        widgets.add(plus);

        // Row 2: the scene — swatch-icon buttons where each share fits its swatch and the
        // longest label, the one cycling stepper where it cannot.
        int rowY = y + rowH + gap;
        int sceneGap = Math.min(4, gap);
        // Each scene gets an equal share after the gaps. A width of 320 gives (320 - 24) / 7 = 42.
        int cell = Math.max(1, (width - sceneGap * (SCENES.length - 1)) / SCENES.length);
        int longest = 0;
        for (CcPreview.Backdrop s : SCENES) {
            // Without a font, each label is assumed to be 42 px wide.
            longest = Math.max(longest, ScreenCompat.font() == null ? 42
                    : ScreenCompat.font().method_1727(CcUi.str(s.label())));
        }
        // Each button needs room for the widest label plus rowH and 6 px. Otherwise a single
        // stepper is used instead.
        if (cell < longest + rowH + 6) {
            CcStepper stepper = new CcStepper(x, rowY, width, rowH,
                    TextCompat.translatable("pririvex.preview.background"),
                    () -> CcUi.str(preview.backdrop().label()), this::stepScene)
                    .icon((c, ix, iy, size) -> CcPreview.paintSwatch(c, preview.backdrop(), ix, iy, size));
            widgets.add(stepper);
        } else {
            for (int i = 0; i < SCENES.length; i++) {
                CcPreview.Backdrop s = SCENES[i];
                int sx = x + i * (cell + sceneGap);
                // The last button takes the remaining width, absorbing the rounding left by the
                // integer division.
                int sw = i == SCENES.length - 1 ? x + width - sx : cell;
                CcButton b = new CcButton(sx, rowY, sw, rowH, s.label(),
                        () -> preview.setBackdrop(s)).style(CcButton.Style.GHOST);
                b.icon((c, ix, iy, size) -> CcPreview.paintSwatch(c, s, ix, iy, size));
                scenes.add(b);
                widgets.add(b);
            }
        }
        sync();
    }

    /** The height the group occupies — two rows and the gap between them: 2 * rowH + 6. */
    public static int height(int rowH) { return rowH * 2 + 6; }

    /** The controls: grid toggle, zoom -, zoom +, then the scene controls. */
    public List<CcWidget> widgets() { return Collections.unmodifiableList(widgets); }

    /** Steps {@code direction} one backdrop along {@link #SCENES}, wrapping at both ends — the
     *  stepper form's action. */
    private void stepScene(int direction) {
        // A backdrop outside SCENES, such as DARK reached by clicking the preview, leaves at = 0.
        // The step then starts from GREY: +1 gives FOREST and -1 gives SKY.
        int at = 0;
        for (int i = 0; i < SCENES.length; i++) {
            if (SCENES[i] == preview.backdrop()) at = i;
        }
        // floorMod keeps a negative step in range, so GREY with -1 wraps to SKY.
        preview.setBackdrop(SCENES[Math.floorMod(at + direction, SCENES.length)]);
    }

    /** Reflects the preview's live state onto the controls — zoom bounds, the grid toggle and
     *  the selected scene. */
    public void sync() {
        // Enabling mirrors setZoom's 1..MAX_ZOOM clamp, so a button is disabled when a press would
        // do nothing.
        minus.setEnabled(preview.zoom() > 1);
        plus.setEnabled(preview.zoom() < CcPreview.MAX_ZOOM);
        grid.setSelected(preview.guides());
        // In the stepper form the list is empty, so this loop does nothing. With DARK shown, no
        // scene button is selected.
        for (int i = 0; i < scenes.size(); i++) {
            scenes.get(i).setSelected(preview.backdrop() == SCENES[i]);
        }
    }

    /** Draws the preview's title and zoom readout; widgets paint themselves. */
    public void draw(CrosshairCanvas canvas, int mouseX, int mouseY) {
        // Re-synced every frame, because clicks and the wheel on the preview change state without
        // going through the toolbar.
        sync();
        String s = CcUi.str(TextCompat.translatable("pririvex.home.live_preview"));
        CcTheme.heading(canvas, s, x, CcTheme.textTop(canvas, y, rowH), titleW);
        // The zoom readout's plate, between the - and + buttons.
        CcTheme.frame(canvas, zoomX, y, zoomW, rowH, CcTheme.WINDOW_HEADER, CcTheme.BORDER);
        CcTheme.textCentered(canvas, preview.zoom() + "×", zoomX, CcTheme.textTop(canvas, y, rowH), zoomW, CcTheme.TEXT);
    }
}
