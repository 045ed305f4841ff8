package com.pririvex.client.gui.widget;

import com.pririvex.client.gui.CcWidget;
import com.pririvex.client.render.CrosshairCanvas;
import com.pririvex.compat.TextCompat;
import com.pririvex.core.model.ColorSpec;
import com.pririvex.core.util.Argb;
import com.pririvex.core.util.Hsv;

import java.util.function.Consumer;

import net.minecraft.class_342;

import org.lwjgl.glfw.GLFW;

/**
 * The chooser popup behind the color chip: a saturation/value square, hue and
 * alpha strips, a hex field, eight presets, and an original-versus-new compare
 * swatch. Drawn entirely on the crosshair canvas, with every ramp and checker on
 * its own layer.
 *
 * <p>The picker owns only transient state (hue, saturation, value, alpha); every
 * edit pushes {@link #argb()} to its {@link Listener}. The hex field is built
 * here but registered as a screen widget through {@link #installHexField}, and
 * {@link #setShown} keeps it in step with the popup.
 */
public class CcColorPicker extends CcWidget {

    /** The default side of the saturation/value square, before clamping. */
    public static final int DEFAULT_SV_SIZE = 100;

    private static final int PAD = 5;
    private static final int STRIP_W = 12;

    private static final int GAP = 6;
    private static final int SWATCH = 12;
    private static final int FIELD_H = 16;
    private static final int CHECKER = 3;

    /** Receives the picker's new color after any edit to it. */
    @FunctionalInterface
    public interface Listener {
        void onChange(int argb);
    }

    /** Which drag a held button started on, once one has started. */
    private enum Part { NONE, SV, HUE, ALPHA }

    private final int svSize;
    private float hue;
    private float sat;
    private float val;
    private float alpha;
    private int original;
    private Listener listener;

    private Part dragging = Part.NONE;
    private CcTextField hexField;

    /**
     * @param x      left edge, in screen coordinates
     * @param y      top edge, in screen coordinates
     * @param svSize side of the saturation/value square
     * @param argb   the starting color, which also becomes the compare baseline
     */
    public CcColorPicker(int x, int y, int svSize, int argb, Listener listener) {
        // The square side is clamped here as well as on the next line because the field cannot be
        // read before super runs.
        super(x, y, widthFor(clampSize(svSize)), heightFor(clampSize(svSize)),
            TextCompat.translatable("pririvex.color.picker"));
        this.svSize = clampSize(svSize);
        this.listener = listener;
        this.original = argb;
        Hsv hsv = Hsv.fromRgb(argb);
        this.hue = hsv.h();
        this.sat = hsv.s();
        this.val = hsv.v();
        this.alpha = Argb.alphaF(argb);
    }

    public CcColorPicker(int x, int y, int argb, Listener listener) {
        this(x, y, DEFAULT_SV_SIZE, argb, listener);
    }

    /**
     * Bounds every square side to 32..256, so the svSize - 1 divisors in dragTo and draw are never
     * zero.
     */
    private static int clampSize(int size) {
        return Math.max(32, Math.min(256, size));
    }

    /** The popup's total width for a given square side. */
    public static int widthFor(int svSize) {
        return PAD + clampSize(svSize) + GAP + STRIP_W + GAP + STRIP_W + PAD;
    }

    /** The popup's total height for a given square side. */
    public static int heightFor(int svSize) {
        return PAD + clampSize(svSize) + GAP + SWATCH + GAP + FIELD_H + PAD;
    }

    // --- Layout ----------------------------------------------------------------
    //
    //   [SV square][hue][alpha]
    //   [preset swatches...][compare  ]
    //   [#hex field..........]

    private int svX() { return getX() + PAD; }
    private int svY() { return getY() + PAD; }

    private int hueX() { return svX() + svSize + GAP; }

    private int alphaX() { return hueX() + STRIP_W + GAP; }

    private int swatchY() { return svY() + svSize + GAP; }

    private int fieldY() { return swatchY() + SWATCH + GAP; }

    /** Eight preset swatches spread across the width of the square. */
    private int swatchX(int index) {
        int count = 8;
        // Integer step, so the row may fall short of the square's right edge. With svSize 100 the
        // step is (100 - 12) / 7 = 12, which puts swatches edge to edge and the last one at +84.
        // With svSize 32 the step is 2 and swatches overlap.
        int step = count <= 1 ? 0 : (svSize - SWATCH) / (count - 1);
        return svX() + index * step;
    }

    private int fieldW() { return svSize; }

    private int compareX() { return hueX(); }

    private int compareW() { return STRIP_W + GAP + STRIP_W; }

    // --- Value -------------------------------------------------------------------

    /** The picker's current color, as packed ARGB. */
    public int argb() {
        int rgb = Hsv.hsvToRgb(hue, sat, val) & 0x00FFFFFF;
        // Alpha is rounded to a byte, so 0.5 becomes 128. The RGB part is masked first so only
        // this byte supplies the top bits.
        return (Math.round(alpha * 255f) & 0xFF) << 24 | rgb;
    }

    /** Replaces the picker's color and its compare baseline without firing the listener. */
    public void setArgb(int argb) {
        // The baseline moves with the color, so the compare chip shows no difference until the
        // next edit.
        this.original = argb;
        absorb(argb);
        syncHex();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Loads a color into the interactive state, keeping hue across gray so it survives. */
    private void absorb(int argb) {
        Hsv hsv = Hsv.fromRgb(argb);
        // Hue is undefined at zero saturation, and saturation at zero value; hold
        // the last ones instead of taking them from a gray or black color.
        if (hsv.v() > 0f) {
            if (hsv.s() > 0f) {
                this.hue = hsv.h();
            }
            this.sat = hsv.s();
        }
        this.val = hsv.v();
        this.alpha = Argb.alphaF(argb);
    }

    /**
     * Pushes a change to the listener and, unless the hex field caused it, writes
     * the new color back into that field.
     *
     * @param fromHexField whether the hex field just produced this value
     */
    private void changed(boolean fromHexField) {
        if (!fromHexField) {
            syncHex();
        }
        if (listener != null) {
            listener.onChange(argb());
        }
    }

    /** Rewrites the hex field to the current color, leaving an in-progress edit alone. */
    private void syncHex() {
        if (hexField != null && !hexField.isFocused()) {
            hexField.setValueSilently(Argb.toHex(argb()));
        }
    }

    // --- Hex field lifecycle ---------------------------------------------------

    /**
     * Builds the hex field and hands it to {@code register}, which adds it as a
     * real screen widget. From then on the field is shown or hidden with
     * {@link #setShown}; a second call is a no-op.
     */
    public void installHexField(Consumer<class_342> register) {
        if (hexField != null || register == null) {
            return;
        }
        hexField = CcTextField.flat(svX(), fieldY(), fieldW(), FIELD_H,
                TextCompat.translatable("pririvex.color.hex"))
            .maxLength(9)
            .validator(Argb::isHex)
            .onChange(hex -> {
                // If the text does not parse, the current color is kept as the fallback.
                // changed(true) then leaves the field's text alone while the user is typing.
                absorb(Argb.fromHexOr(hex, argb()));
                changed(true);
            });
        hexField.setValueSilently(Argb.toHex(argb()));
        // The field starts in whatever shown state the popup already has.
        hexField.setVisible(field_22764);
        register.accept(hexField.widget());
    }

    /** Shows or hides the popup and its hex field together. */
    public void setShown(boolean shown) {
        this.field_22764 = shown;
        if (!shown) {
            // A popup hidden mid-drag must not resume that drag when it is shown again.
            this.dragging = Part.NONE;
        }
        if (hexField != null) {
            hexField.setVisible(shown);
            if (shown) {
                // The field follows the popup's current position and color each time it reappears.
                hexField.setPosition(svX(), fieldY());
                syncHex();
            }
        }
    }

    public void moveTo(int x, int y) {
        setX(x);
        setY(y);
        if (hexField != null) {
            hexField.setPosition(svX(), fieldY());
        }
    }

    // --- Input -------------------------------------------------------------------

    @Override
    protected boolean onPress(double mx, double my, int button) {
        // Only the left button selects or starts a drag. Other buttons fall through to the caller.
        if (button != 0) {
            return false;
        }
        if (CcTheme.inside(mx, my, svX(), svY(), svSize, svSize)) {
            dragging = Part.SV;
        } else if (CcTheme.inside(mx, my, hueX(), svY(), STRIP_W, svSize)) {
            dragging = Part.HUE;
        } else if (CcTheme.inside(mx, my, alphaX(), svY(), STRIP_W, svSize)) {
            dragging = Part.ALPHA;
        } else {
            int preset = presetAt(mx, my);
            if (preset >= 0) {
                // A preset sets hue, saturation and value but keeps the current alpha.
                float keepAlpha = alpha;
                absorb(ColorSpec.presetArgb(preset));
                alpha = keepAlpha;
                CcUi.clickSound(this);
                changed(false);
                return true;
            }
            // Only the left half of the compare chip, the original color, reacts. Reverting
            // restores the baseline's alpha too, unlike a preset.
            if (CcTheme.inside(mx, my, compareX(), swatchY(), compareW() / 2, SWATCH)) {
                absorb(original);
                CcUi.clickSound(this);
                changed(false);
                return true;
            }
            return false;
        }
        dragTo(mx, my);
        return true;
    }

    @Override
    protected boolean onDrag(double mx, double my, int button, double dx, double dy) {
        if (dragging == Part.NONE) {
            return false;
        }
        dragTo(mx, my);
        return true;
    }

    @Override
    protected boolean onRelease(double mx, double my, int button) {
        // Any button's release ends the drag, even though only the left button starts one.
        dragging = Part.NONE;
        return true;
    }

    /** Applies the picker control a held button is currently dragging to the pointer. */
    private void dragTo(double mx, double my) {
        // fy is shared by all three controls. The top row maps to 0, the bottom row (svSize - 1
        // down) to 1, and pointers outside are pinned to that range.
        float fy = clamp01((float) ((my - svY()) / (svSize - 1)));
        switch (dragging) {
            case SV -> {
                this.sat = clamp01((float) ((mx - svX()) / (svSize - 1)));
                this.val = 1f - fy;
            }
            // Capped just under 360 so the strip's bottom row stays at the end of the wheel
            // instead of wrapping to hue 0 at the top. With svSize 100, my = svY() + 99 gives fy =
            // 1 and hue 360, which becomes 359.999.
            case HUE -> this.hue = Math.min(fy * 360f, 359.999f);
            case ALPHA -> this.alpha = 1f - fy;
            // No drag in progress, so nothing changed and the listener is not fired.
            default -> {
                return;
            }
        }
        changed(false);
    }

    @Override
    protected boolean onScroll(double mx, double my, double deltaY) {
        if (deltaY == 0) {
            return false;
        }
        // 2%-of-range per notch for value and alpha.
        float d = deltaY > 0 ? 1f : -1f;
        // Scrolling up lowers hue, which moves its cursor up the strip to match the top-to-bottom
        // mapping in dragTo.
        if (CcTheme.inside(mx, my, hueX(), svY(), STRIP_W, svSize)) {
            // Hue is the one wrapping control: two degrees a notch walks the
            // whole wheel in 180 notches rather than running off its end.
            this.hue = wrapHue(hue - d * 2f);
        } else if (CcTheme.inside(mx, my, alphaX(), svY(), STRIP_W, svSize)) {
            this.alpha = clamp01(alpha + d * 0.02f);
        } else if (CcTheme.inside(mx, my, svX(), svY(), svSize, svSize)) {
            this.val = clamp01(val + d * 0.02f);
        } else {
            return false;
        }
        changed(false);
        return true;
    }

    @Override
    protected boolean onKey(int key, int scancode, int modifiers) {
        // Arrow keys walk the saturation/value cursor; shift makes a step ten times
        // coarser.
        float d = CcUi.shift(modifiers) ? 0.1f : 0.01f;
        switch (key) {
            case GLFW.GLFW_KEY_RIGHT -> this.sat = clamp01(sat + d);
            case GLFW.GLFW_KEY_LEFT -> this.sat = clamp01(sat - d);
            case GLFW.GLFW_KEY_UP -> this.val = clamp01(val + d);
            case GLFW.GLFW_KEY_DOWN -> this.val = clamp01(val - d);
            default -> {
                return false;
            }
        }
        changed(false);
        return true;
    }

    /** The preset swatch under the cursor, else {@code -1}. */
    private int presetAt(double mx, double my) {
        int count = 8;
        // Where swatches overlap, the lowest index wins.
        for (int i = 0; i < count; i++) {
            if (CcTheme.inside(mx, my, swatchX(i), swatchY(), SWATCH, SWATCH)) {
                return i;
            }
        }
        return -1;
    }

    private static float clamp01(float v) {
        // NaN fails every comparison, so it is checked explicitly and mapped to 0.
        if (Float.isNaN(v) || v < 0f) {
            return 0f;
        }
        return Math.min(v, 1f);
    }

    private static float wrapHue(float h) {
        // Java's % keeps the dividend's sign, so -2 % 360 is -2, which is shifted to 358.
        float r = h % 360f;
        return r < 0f ? r + 360f : r;
    }

    // --- Render ----------------------------------------------------------------

    @Override
    protected void draw(CrosshairCanvas canvas, int mouseX, int mouseY, float partial) {
        int x = getX();
        int y = getY();
        int w = method_25368();
        int h = method_25364();

        CcTheme.frame(canvas, x, y, w, h, CcTheme.CARD,
            method_25370() ? CcTheme.FOCUS : CcTheme.FRAME);
        // The hex field is a screen widget with its own rendering; its frame is
        // drawn here on the canvas.
        if (hexField != null) {
            hexField.drawFrame(canvas, mouseX, mouseY);
        }

        // Everything below builds upward from here — each ramp and checker opens a
        // fresh layer above the frame.
        int current = argb();
        int opaque = Argb.opaque(current);
        int pureHue = Hsv.hsvToRgb(hue, 1f, 1f);

        // --- SV square: pure hue, then one white alpha-ramped column per pixel,
        // then transparent -> black.
        canvas.nextLayer();
        int sx = svX();
        int sy = svY();
        // last mirrors the svSize - 1 divisor used in dragTo, so the cursors land exactly where a
        // click put them.
        int last = Math.max(1, svSize - 1);
        canvas.rect(sx, sy, svSize, svSize, Argb.opaque(pureHue));
        canvas.nextLayer();
        for (int i = 0; i < svSize; i++) {
            // The rightmost column gets s = 1 and whiteness 0, so it is skipped. With svSize 100,
            // column 0 is opaque white and column 99 shows pure hue.
            float s = (float) i / last;
            int whiteness = Math.round((1f - s) * 255f);
            if (whiteness > 0) {
                canvas.rect(sx + i, sy, 1f, svSize, Argb.withAlphaByte(0xFFFFFFFF, whiteness));
            }
        }
        canvas.nextLayer();
        canvas.gradientV(sx, sy, svSize, svSize, Argb.withAlphaByte(0xFF000000, 0), 0xFF000000);

        // --- Hue strip: six vertical segments walking the wheel.
        int hx = hueX();
        for (int k = 0; k < 6; k++) {
            // Both ends use the same rounded expression, so neighbouring segments share a boundary
            // with no gap or overlap. For svSize 100 the boundaries fall at 0, 17, 33, 50, 67, 83
            // and 100.
            int y0 = sy + Math.round(k * svSize / 6f);
            int y1 = sy + Math.round((k + 1) * svSize / 6f);
            canvas.gradientV(hx, y0, STRIP_W, y1 - y0, Hsv.hsvToRgb(k * 60f, 1f, 1f),
                Hsv.hsvToRgb((k + 1) * 60f, 1f, 1f));
        }

        // --- Alpha strip: a checker first so the ramp visibly fades to nothing
        // rather than to black on the panel.
        int ax = alphaX();
        CcTheme.checkerboard(canvas, ax, sy, STRIP_W, svSize, CHECKER);
        // The ramp is opaque at the top and clear at the bottom, matching alpha = 1 - fy in
        // dragTo.
        canvas.gradientV(ax, sy, STRIP_W, svSize, opaque, Argb.withAlphaByte(opaque, 0));

        // --- Preset row and the original-vs-new compare chip.
        int swy = swatchY();
        for (int i = 0; i < 8; i++) {
            int px = swatchX(i);
            int swatch = ColorSpec.presetArgb(i);
            canvas.rect(px, swy, SWATCH, SWATCH, swatch);
            // Only RGB is compared, because presets keep the current alpha and a match should
            // still show after one is picked.
            boolean match = Argb.rgb(swatch) == Argb.rgb(current);
            boolean hovered = CcTheme.inside(mouseX, mouseY, px, swy, SWATCH, SWATCH);
            canvas.outline(px, swy, SWATCH, SWATCH, 1f,
                match ? CcTheme.ACCENT : (hovered ? CcTheme.TEXT : CcTheme.BORDER));
        }
        int cx = compareX();
        int cw = compareW();
        CcTheme.checkerboard(canvas, cx, swy, cw, SWATCH, CHECKER);
        canvas.rect(cx, swy, cw / 2, SWATCH, original);
        // Taking the remainder for the right half covers an odd width without dropping a column.
        canvas.rect(cx + cw / 2, swy, cw - cw / 2, SWATCH, current);
        canvas.outline(cx, swy, cw, SWATCH, 1f, CcTheme.BORDER);

        // --- Inset rules around the square and both strips.
        canvas.outline(sx - 1, sy - 1, svSize + 2, svSize + 2, 1f, CcTheme.BORDER);
        canvas.outline(hx - 1, sy - 1, STRIP_W + 2, svSize + 2, 1f, CcTheme.BORDER);
        canvas.outline(ax - 1, sy - 1, STRIP_W + 2, svSize + 2, 1f, CcTheme.BORDER);

        // --- Cursors last, so they sit on top of everything they point into.
        canvas.nextLayer();
        // These use the same fractions that dragTo produces, inverted, so input and cursor agree
        // pixel for pixel.
        int kx = sx + Math.round(sat * last);
        int ky = sy + Math.round((1f - val) * last);
        canvas.outline(kx - 3, ky - 3, 7, 7, 1f, 0xFF000000);
        canvas.outline(kx - 2, ky - 2, 5, 5, 1f, 0xFFFFFFFF);

        int hy = sy + Math.round(hue / 360f * last);
        canvas.outline(hx - 2, hy - 2, STRIP_W + 4, 5, 1f, 0xFF000000);
        canvas.outline(hx - 1, hy - 1, STRIP_W + 2, 3, 1f, 0xFFFFFFFF);

        int ay = sy + Math.round((1f - alpha) * last);
        canvas.outline(ax - 2, ay - 2, STRIP_W + 4, 5, 1f, 0xFF000000);
        canvas.outline(ax - 1, ay - 1, STRIP_W + 2, 3, 1f, 0xFFFFFFFF);

        // Without a registered hex field, the bare hex value is drawn in its place.
        if (hexField == null) {
            canvas.text("#" + Argb.toHex(current),
                sx + 2, fieldY() + (FIELD_H - canvas.lineHeight()) / 2 + 1, CcTheme.TEXT_DIM, false);
        }
    }
}
