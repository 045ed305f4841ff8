package com.pririvex.client.gui.widget;

import com.pririvex.client.gui.CcWidget;
import com.pririvex.client.render.CrosshairCanvas;
import com.pririvex.client.render.CrosshairPainter;
import com.pririvex.compat.TextCompat;
import com.pririvex.core.geometry.Signals;
import com.pririvex.core.model.CrosshairSpec;
import com.pririvex.core.model.SpreadSpec;
import com.pririvex.core.util.PixelAlign;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;

/**
 * The live crosshair viewport.
 *
 * <p>It paints the backdrop chosen from the {@link Backdrop} enum, the crosshair, and the hover
 * controls: a left click cycles the backdrop forward, a right click goes back, and the wheel
 * changes the zoom. The zoom magnifies the crosshair by a whole-number factor about the
 * viewport centre.
 *
 * <p>It owns no settings: the spec, spread and signals are pushed in by the owning screen.
 */
public class CcPreview extends CcWidget {
    /** The backdrop set — adding one is a texture plus an entry here. */
    public enum Backdrop {
        /**
         * The constant order sets the cycling order for next() and for the right-click step, and
         * it includes DARK. The two ints are the top and bottom gradient colours (ARGB). A null
         * scene means no texture, so the backdrop is painted as a gradient.
         */
        GREY("grey", CcTheme.STAGE_TOP, CcTheme.STAGE_BOTTOM, null, false),
        FOREST("forest", 0xFF4E6B34, 0xFF5B4330, "forest", false),
        SNOW("snow", 0xFFDCE6EE, 0xFFF2F4F7, "snow", true),
        CAVE("cave", 0xFF5A5D60, 0xFF2E3033, "cave", false),
        NETHER("nether", 0xFF3B0D0D, 0xFF2A0606, "nether", false),
        OCEAN("ocean", 0xFF8FB0E8, 0xFF3A5E9C, "ocean", false),
        SKY("sky", 0xFF7FA6F2, 0xFFA9C2F6, "sky", true),
        DARK("dark", 0xFF121417, 0xFF24282D, null, false);

        /** Every provided backdrop texture is a 640×360 image; cropping is computed against
         *  this size. */
        static final int TEXTURE_W = 640, TEXTURE_H = 360;

        private final String key;
        private final int top, bottom;
        private final String texture;
        private final boolean bright;

        Backdrop(String key, int top, int bottom, String scene, boolean bright) {
            this.key = key;
            this.top = top;
            this.bottom = bottom;
            this.texture = scene == null ? null : "textures/gui/backdrop/" + scene + ".png";
            this.bright = bright;
        }

        /** Whether the backdrop is bright, so overlays drawn on it use dark ink. */
        public boolean bright() { return bright; }

        public class_2561 label() {
            return TextCompat.translatable("pririvex.preview.backdrop." + key);
        }

        public Backdrop next() {
            Backdrop[] all = values();
            // Wraps at the end, so DARK.next() is GREY.
            return all[(ordinal() + 1) % all.length];
        }
    }

    public static final int MAX_ZOOM = 4;
    /** The structural grid's cell, in source pixels. */
    private static final int GRID_CELL = 16;
    private static final int TEXTURE_CELL = 28;

    private CrosshairSpec spec = CrosshairSpec.DEFAULT;
    private SpreadSpec spread = SpreadSpec.DEFAULT;
    private Signals signals = Signals.RESTING;
    private Backdrop backdrop = Backdrop.GREY;
    private int zoom = 1;
    private boolean animate = true;
    private boolean interactive = true;
    /**
     * The structural grid: a lattice aligned to the crosshair centre, so a design reads against
     * a known geometry reference. Its phase is computed from the viewport rectangle and zoom.
     */
    private boolean guides;
    /** Whether a magnified preview also draws a small 1× inset in its lower-right corner. */
    private boolean actualSizeInset;

    /**
     * The viewport reads as a stage instead of a card: a darkened inner edge vignette, corner
     * marks and the caption tag at the lower-left.
     */
    private boolean stageChrome;

    /**
     * The hover info strip (scene name + zoom). A screen with its own readout turns it off so
     * hovering doesn't paint a second caption over its own.
     */
    private boolean infoOverlay = true;

    /**
     * Never null, so paintCaption can test isEmpty() without a null check.
     */
    private String caption = "";
    private class_2561 emptyMessage;
    /**
     * Captured once at construction, so the animation clock counts from when this widget was
     * created.
     */
    private final long startNanos = System.nanoTime();
    /**
     * Overlays are only ever added: nulls are ignored, duplicates are kept, and none is removed.
     */
    private final List<CcWidget> overlays = new ArrayList<>();

    public CcPreview(int x, int y, int width, int height) {
        super(x, y, width, height, TextCompat.translatable("pririvex.common.preview"));
    }

    public void setSpec(CrosshairSpec spec) {
        this.spec = spec == null ? CrosshairSpec.DEFAULT : spec;
    }

    public CrosshairSpec spec() {
        return spec;
    }

    public void setSpread(SpreadSpec spread) {
        this.spread = spread == null ? SpreadSpec.DEFAULT : spread;
    }

    public void setSignals(Signals signals) {
        this.signals = signals == null ? Signals.RESTING : signals;
    }

    public Backdrop backdrop() { return backdrop; }

    public void setBackdrop(Backdrop backdrop) {
        this.backdrop = backdrop == null ? Backdrop.GREY : backdrop;
    }

    public int zoom() { return zoom; }

    /** Zoom clamps to the 1..{@link #MAX_ZOOM} range; ×1 is the unzoomed frame. */
    public void setZoom(int zoom) {
        // Out-of-range values are clamped rather than rejected: setZoom(7) gives 4 and setZoom(0)
        // gives 1.
        this.zoom = Math.max(1, Math.min(MAX_ZOOM, zoom));
    }

    /**
     * Opens the viewport at {@code preferred} zoom, capped by what its current area affords
     * (one zoom step per 48 pixels of its shorter side, at least 1×).
     */
    public void setInitialZoom(int preferred) {
        // For example, a 200×150 viewport gives 150 / 48 = 3. A shorter side under 96, including a
        // zero-size widget that hasn't been laid out yet, gives 1.
        int viewportZoom = Math.max(1, Math.min(method_25368(), method_25364()) / 48);
        setZoom(Math.min(preferred, viewportZoom));
    }

    /** Whether the wall clock feeds the signals' repeating parts (the preview's idle motion). */
    public void setAnimate(boolean animate) { this.animate = animate; }

    public void setInteractive(boolean interactive) { this.interactive = interactive; }

    public void setGuides(boolean guides) { this.guides = guides; }

    public boolean guides() { return guides; }

    public void setCaption(String caption) { this.caption = caption == null ? "" : caption; }

    public void setEmptyMessage(class_2561 message) { this.emptyMessage = message; }

    public void setActualSizeInset(boolean actualSizeInset) {
        this.actualSizeInset = actualSizeInset;
    }

    public void setStageChrome(boolean stageChrome) { this.stageChrome = stageChrome; }

    public void setInfoOverlay(boolean infoOverlay) { this.infoOverlay = infoOverlay; }

    /**
     * Lets a screen place {@code overlay} over the viewport: while the pointer is over a visible
     * overlay, the viewport doesn't count as hovered, so clicks there don't cycle the backdrop.
     */
    public void passThrough(CcWidget overlay) {
        if (overlay != null) overlays.add(overlay);
    }

    /** Not hovered while the pointer is over a visible pass-through overlay. */
    @Override
    public boolean method_25405(double mouseX, double mouseY) {
        // Only overlays whose field_22764 is set block hover. An overlay with that flag cleared
        // still lets clicks through to the viewport.
        for (int i = 0; i < overlays.size(); i++) {
            CcWidget overlay = overlays.get(i);
            if (overlay.field_22764 && CcTheme.inside(mouseX, mouseY, overlay.getX(), overlay.getY(),
                    overlay.method_25368(), overlay.method_25364())) {
                return false;
            }
        }
        return super.method_25405(mouseX, mouseY);
    }

    @Override
    protected boolean onPress(double mouseX, double mouseY, int button) {
        // When not interactive, nothing is consumed, so the press stays available to other
        // handlers.
        if (!interactive) return false;
        if (button == 0) {
            backdrop = backdrop.next();
            CcUi.clickSound(this);
            return true;
        }
        if (button == 1) {
            Backdrop[] all = Backdrop.values();
            // Adding the length before subtracting keeps the index non-negative, so GREY (ordinal
            // 0) steps back to DARK.
            backdrop = all[(backdrop.ordinal() + all.length - 1) % all.length];
            CcUi.clickSound(this);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onScroll(double mouseX, double mouseY, double deltaY) {
        // Only the sign of deltaY is used, so each event moves exactly one zoom step. A zero delta
        // is left unconsumed.
        if (!interactive || deltaY == 0) return false;
        setZoom(zoom + (deltaY > 0 ? 1 : -1));
        return true;
    }

    private float clockSeconds() {
        // The elapsed time is measured from construction and converted to float seconds before
        // Signals.wrapTime is applied.
        return Signals.wrapTime((System.nanoTime() - startNanos) / 1_000_000_000f);
    }

    @Override
    protected void draw(CrosshairCanvas canvas, int mouseX, int mouseY, float partialTick) {
        int x = getX(), y = getY(), w = method_25368(), h = method_25364();
        // Returns before the scissor is pushed, so an empty rectangle leaves the scissor stack
        // untouched.
        if (w <= 0 || h <= 0) return;
        // With animation off, the pushed signals are used exactly as given, with no time added.
        Signals frame = animate ? signals.withTime(clockSeconds()) : signals;

        // The try/finally pops the scissor even if a painter throws, keeping the stack balanced.
        canvas.pushScissor(x, y, w, h);
        try {
            paintBackdrop(canvas, backdrop, x, y, w, h);
            if (stageChrome) { // the edge darkens before the crosshair paints over it
                canvas.nextLayer();
                paintVignette(canvas, x, y, w, h);
            }
            if (guides) {
                canvas.nextLayer();
                paintGuides(canvas, x, y, w, h, zoom, backdrop.bright());
            }

            canvas.nextLayer();
            // The message replaces the crosshair entirely. It is centred inside 10 px side
            // margins.
            if (emptyMessage != null) {
                CcTheme.textCentered(canvas, CcUi.str(emptyMessage), x + 10, y + (h - canvas.lineHeight()) / 2,
                        w - 20, CcTheme.TEXT);
            } else {
                paintCrosshair(canvas, x, y, w, h, spec, spread, frame, zoom);
            }
        } finally {
            canvas.popScissor();
        }

        // Drawn after the scissor is popped, so the outline and the chrome below are not clipped
        // to the viewport.
        canvas.nextLayer();
        canvas.outline(x, y, w, h, 1,
                method_25370() ? CcTheme.FOCUS : CcTheme.BORDER);
        if (stageChrome) {
            paintStageCorners(canvas, x, y, w, h);
        }
        if (stageChrome && emptyMessage == null) {
            paintCaption(canvas, x, y, w, h);
        }
        // The inset is drawn only while magnified, since at ×1 it would repeat the main view.
        if (actualSizeInset && zoom > 1 && emptyMessage == null) {
            paintInset(canvas, x, y, w, h, frame);
        }

        // This is a raw rectangle test, not method_25405, so the info strip still shows while the
        // pointer is over a pass-through overlay.
        boolean hover = CcTheme.inside(mouseX, mouseY, x, y, w, h);
        if (interactive && infoOverlay && hover) {
            String info = CcUi.str(backdrop.label()) + "  " + zoom + "×";
            String shown = CcTheme.fit(canvas, info, w - 6);
            int ty = y + h - canvas.lineHeight() - 2;
            canvas.rect(x + 1, ty - 2, w - 2, canvas.lineHeight() + 3, 0x90000000);
            canvas.text(shown, x + 3, ty, CcTheme.TEXT, false);
        }
    }

    /**
     * The structural grid: a lattice aligned to the crosshair's centre. Its spacing is a whole
     * multiple of the zoom close to {@link #GRID_CELL} pixels, and dashed centre axes cross at
     * the crosshair's snapped centre.
     */
    private static void paintGuides(CrosshairCanvas canvas, int x, int y, int w, int h, int zoom,
                                    boolean lightBackdrop) {
        int z = Math.max(1, zoom);
        // The step is always a multiple of z, so grid lines fall on magnified-pixel edges. For
        // example, z=1, 2 and 4 each give 16, while z=3 gives round(5.33)=5, so a step of 15.
        int minorTexels = Math.max(1, Math.round(GRID_CELL / (float) z));
        int step = z * minorTexels;
        double scale = canvas.guiScale();
        // The offset of the centre pixel's origin from the snapped centre, at this zoom.
        float centreOffset = PixelAlign.snap(
                z * PixelAlign.alignedStart(-0.5f, 1, 1, scale) + (z - 1) / 2.0, scale);
        float centreX = centre(canvas, x, w) + centreOffset;
        float centreY = centre(canvas, y, h) + centreOffset;
        // Lines are laid out on whole pixels; the fractional remainder is applied as a translation.
        int cx = (int) Math.floor(centreX + 0.001f), cy = (int) Math.floor(centreY + 0.001f);
        int grid = lightBackdrop ? 0x0D000000 : CcTheme.GUIDE_GRID;
        int axis = lightBackdrop ? CcTheme.GUIDE_AXIS_SHADOW : CcTheme.GUIDE_AXIS;
        canvas.push();
        try {
            // The translation is clamped so it is never negative and lines never shift left or up.
            canvas.translate(Math.max(0f, centreX - cx), Math.max(0f, centreY - cy));
            // Starts at the first line at or after the left edge that lies on the centre's
            // lattice. For example, x=10, cx=57, step=16 gives 57 - 2*16 = 25, then 41, 57 and so
            // on.
            for (int gx = cx - (cx - x) / step * step; gx < x + w; gx += step) {
                canvas.rect(gx, y, 1, h, grid);
            }
            for (int gy = cy - (cy - y) / step * step; gy < y + h; gy += step) {
                canvas.rect(x, gy, w, 1, grid);
            }
            // Dashed centre axes: 3-pixel dashes every 5 pixels, the last one clipped to the edge.
            for (int dx = x; dx < x + w; dx += 5) canvas.rect(dx, cy, Math.min(3, x + w - dx), 1, axis);
            for (int dy = y; dy < y + h; dy += 5) canvas.rect(cx, dy, 1, Math.min(3, y + h - dy), axis);
        } finally {
            canvas.pop();
        }
    }

    /** The stage's inner-edge vignette: nested bands fading inward (38/255 alpha at the rim). */
    private static void paintVignette(CrosshairCanvas canvas, int x, int y, int w, int h) {
        // Depth is min(w,h)/7, clamped to 1..24; a 140-px side gives 20. Bands start every 3 px
        // and fade linearly, so depth 20 gives alpha 38 at i=0 and 32 at i=3. The last band is
        // thinned so it never passes the depth.
        int depth = Math.max(1, Math.min(24, Math.min(w, h) / 7));
        for (int i = 0; i < depth; i += 3) {
            int alpha = Math.round(38f * (1 - (float) i / depth));
            canvas.outline(x + i, y + i, w - i * 2, h - i * 2, Math.min(3, depth - i), alpha << 24);
        }
    }

    /** The four L-shaped corner marks of the stage, inset from its edge. */
    private static void paintStageCorners(CrosshairCanvas canvas, int x, int y, int w, int h) {
        // Skipped below 36 px. The arm is min(10, side/8), so a 36-px side gives 4.
        if (w < 36 || h < 36) return;
        int inset = 7, arm = Math.min(10, Math.min(w, h) / 8);
        int left = x + inset, right = x + w - inset - 1;
        int top = y + inset, bottom = y + h - inset - 1;
        int color = CcTheme.PREVIEW_CORNER;
        canvas.rect(left, top, arm, 1, color); canvas.rect(left, top, 1, arm, color);
        canvas.rect(right - arm + 1, top, arm, 1, color); canvas.rect(right, top, 1, arm, color);
        canvas.rect(left, bottom, arm, 1, color); canvas.rect(left, bottom - arm + 1, 1, arm, color);
        canvas.rect(right - arm + 1, bottom, arm, 1, color);
        canvas.rect(right, bottom - arm + 1, 1, arm, color);
    }

    /**
     * The caption: the caption text on a framed tag at the viewport's lower-left, shown only on
     * a large enough stage.
     */
    private void paintCaption(CrosshairCanvas canvas, int x, int y, int w, int h) {
        // Skipped unless the stage is at least 250×140. The text is fitted to half the width less
        // both insets.
        if (caption.isEmpty() || w < 250 || h < 140) return;
        int inset = 12;
        String name = CcTheme.fit(canvas, caption, w / 2 - inset * 2);
        int tagW = canvas.textWidth(name) + 14; // 7px padding each side
        int tagH = canvas.lineHeight() + 9;
        int ty = y + h - inset - tagH;
        canvas.nextLayer();
        CcTheme.frame(canvas, x + inset, ty, tagW, tagH, CcTheme.STAGE_OVERLAY, CcTheme.FRAME);
        canvas.text(name, x + inset + 7, CcTheme.textTop(canvas, ty, tagH), CcTheme.TEXT, false);
    }

    /** The 1× inset: the crosshair at its real size in a small frame at the lower-right,
     *  labelled "1×" above it. */
    private void paintInset(CrosshairCanvas canvas, int x, int y, int w, int h, Signals frame) {
        if (w < 160 || h < 110) return;
        // Size is clamped to 28..40. A 300×200 viewport gives 40, and the 160×110 minimum gives
        // 22, raised to 28.
        int size = Math.max(28, Math.min(40, Math.min(w, h) / 5));
        int ix = x + w - size - 10, iy = y + h - size - 10;
        canvas.nextLayer(); // frame above the backdrop, crosshair above the frame
        CcTheme.frame(canvas, ix, iy, size, size, CcTheme.STAGE_OVERLAY, CcTheme.FRAME);
        canvas.nextLayer();
        // The scissor sits inside the frame's 1-px border, so the crosshair can't paint over it.
        canvas.pushScissor(ix + 1, iy + 1, size - 2, size - 2);
        try { // the fixed ×1 frame — never the magnified one
            paintCrosshair(canvas, ix + 1, iy + 1, size - 2, size - 2, spec, spread, frame, 1);
        } finally {
            canvas.popScissor();
        }
        canvas.nextLayer();
        String label = "1×";
        // The label's right edge lines up with the frame's, one pixel above the frame.
        canvas.text(label, ix + size - canvas.textWidth(label), iy - canvas.lineHeight() - 1,
                CcTheme.TEXT_DIM, true);
    }

    /**
     * Paints {@code backdrop} filling the given rectangle. Textured backdrops are centre-cropped
     * without distortion; the others are a vertical gradient, with a noise pattern over DARK.
     */
    public static void paintBackdrop(CrosshairCanvas canvas, Backdrop backdrop, int x, int y, int w, int h) {
        if (w <= 0 || h <= 0) return;
        Backdrop b = backdrop == null ? Backdrop.GREY : backdrop;
        if (b.texture != null) {
            int sourceW = Backdrop.TEXTURE_W, sourceH = Backdrop.TEXTURE_H;
            int cropW = sourceW, cropH = sourceH;
            // The long math avoids int overflow in the aspect comparison. A rectangle wider than
            // 16:9 crops the source height: 400×100 gives cropH = 160, offset (360 - 160) / 2 =
            // 100. Otherwise the width is cropped.
            if ((long) w * sourceH > (long) h * sourceW) {
                cropH = Math.max(1, Math.round(sourceW * (float) h / w));
            } else {
                cropW = Math.max(1, Math.round(sourceH * (float) w / h));
            }
            canvas.image(b.texture, x, y, w, h, (sourceW - cropW) / 2f,
                    (sourceH - cropH) / 2f, cropW, cropH, sourceW, sourceH);
        } else {
            canvas.gradientV(x, y, w, h, b.top, b.bottom);
            // Only DARK gets the noise overlay, its hash seeded with 0x1F.
            if (b == Backdrop.DARK) {
                paintMaterial(canvas, x, y, w, h, 0x1F, 0x05FFFFFF, 0x10000000);
            }
        }
    }

    /** A clipped backdrop tile for palette swatches. */
    public static void paintSwatch(CrosshairCanvas canvas, Backdrop backdrop, int x, int y, int size) {
        if (size <= 0) return;
        canvas.pushScissor(x, y, size, size);
        try {
            paintBackdrop(canvas, backdrop, x, y, size, size);
        } finally {
            canvas.popScissor();
        }
        canvas.nextLayer();
        canvas.outline(x, y, size, size, 1, CcTheme.FRAME);
    }

    /** Hashed cell noise: about one cell in eight is filled, with either the light or the dark
     *  colour. */
    private static void paintMaterial(CrosshairCanvas canvas, int x, int y, int w, int h, int seed,
                                      int lightColor, int darkColor) {
        if (w <= 0 || h <= 0) return;
        // The cell is min(w,h)/4, clamped to 3..28. Cells at the right and bottom edges are
        // trimmed to fit.
        int cell = Math.max(3, Math.min(TEXTURE_CELL, Math.max(3, Math.min(w, h) / 4)));
        for (int py = 0, row = 0; py < h; py += cell, row++) {
            int ph = Math.min(cell, h - py);
            for (int px = 0, column = 0; px < w; px += cell, column++) {
                // The hash depends only on column, row and seed, so the pattern is the same every
                // frame. Three zero low bits fill about one cell in eight, and bit 3 picks the
                // colour.
                int hash = column * 73856093 ^ row * 19349663 ^ seed * 83492791;
                hash ^= hash >>> 13;
                hash *= 0x5bd1e995;
                hash ^= hash >>> 15;
                if ((hash & 7) == 0) {
                    canvas.rect(x + px, y + py, Math.min(cell, w - px), ph,
                            (hash & 8) == 0 ? lightColor : darkColor);
                }
            }
        }
    }

    /**
     * Paints the crosshair magnified {@code zoom}× about the viewport centre, which is snapped
     * to the GUI pixel grid.
     */
    public static void paintCrosshair(CrosshairCanvas canvas, int x, int y, int w, int h,
                                      CrosshairSpec spec, SpreadSpec spread, Signals signals, int zoom) {
        float cx = centre(canvas, x, w), cy = centre(canvas, y, h);
        int z = Math.max(1, zoom);
        // At ×1 the crosshair is painted directly, with no transform pushed.
        if (z == 1) {
            CrosshairPainter.paintAt(canvas, cx, cy, spec, spread, signals, 1);
            return;
        }
        canvas.push();
        try {
            // Translating before scaling magnifies about the snapped centre. Scaling first would
            // also multiply the offset by z.
            canvas.translate(cx, cy);
            canvas.scale(z, z);
            CrosshairPainter.paintAt(canvas, 0, 0, spec, spread, signals, 1);
        } finally {
            canvas.pop();
        }
    }

    /** The middle of the span, snapped with {@link PixelAlign} at the current GUI scale. */
    private static float centre(CrosshairCanvas canvas, int start, int size) {
        return start + PixelAlign.snap(size / 2.0, canvas.guiScale());
    }

    /**
     * Paints a thumbnail: the backdrop and the resting crosshair at 1×, clipped to the
     * rectangle and outlined, with no stage chrome.
     */
    public static void paintThumbnail(CrosshairCanvas canvas, int x, int y, int w, int h,
                                      CrosshairSpec spec, SpreadSpec spread, Backdrop backdrop) {
        if (w <= 0 || h <= 0) return;
        canvas.pushScissor(x, y, w, h);
        try {
            paintBackdrop(canvas, backdrop, x, y, w, h);
            canvas.nextLayer();
            // Thumbnails always use the resting signals, so they never animate.
            paintCrosshair(canvas, x, y, w, h, spec, spread, Signals.RESTING, 1);
        } finally {
            canvas.popScissor();
        }
        canvas.outline(x, y, w, h, 1, CcTheme.BORDER);
    }
}
