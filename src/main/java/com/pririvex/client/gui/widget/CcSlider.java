/*
 * A horizontal slider for a float or integer value in [min, max], with an optional text box for
 * typing a value. Every change from dragging, the wheel, keys or typed text goes through change,
 * which snaps to the step and range and calls the listener only when the snapped value differs;
 * setValue snaps but never calls it. The number shown is value times displayScale, and typed
 * numbers are divided back by it. The text box is created once by installTextEntry, opened by a
 * right click, a click on the value box or Enter, and closed by any press, by disabling, or when a
 * draw finds it unfocused.
 */
package com.pririvex.client.gui.widget;

import com.pririvex.client.gui.CcWidget;
import com.pririvex.client.render.CrosshairCanvas;
import com.pririvex.compat.TextCompat;
import com.pririvex.core.util.Fmt;

import java.util.function.Consumer;

import net.minecraft.class_2561;
import net.minecraft.class_342;

import org.lwjgl.glfw.GLFW;

public class CcSlider extends CcWidget {

    @FunctionalInterface
    public interface Listener {
        void onChange(float value);
    }

    private static final int TRACK_H = 3;
    private static final int TRACK_H_TALL = 4;
    private static final int KNOB = 7;
    private static final int KNOB_TALL = 9;
    /**
     * Heights of TALL or more switch to the larger track and knob.
     */
    private static final int TALL = 22;
    private static final int VALUE_PAD = 4;
    private static final int PAD = 4;

    private final class_2561 label;
    private final boolean integer;
    private final float min;
    private final float max;
    private final float step;
    private class_2561 unit;
    private float displayScale = 1.0F;
    private float value;
    private Listener listener;
    private boolean dragging;
    private CcTextField entry;
    private boolean entryOpen;

    public CcSlider(int x, int y, int width, int height, class_2561 label, boolean integer, float min,
                    float max, float step, float value, class_2561 unit, Listener listener) {
        super(x, y, width, height, label);
        this.label = label == null ? TextCompat.empty() : label;
        this.integer = integer;
        // Reversed bounds are swapped and the step made non-negative; integer sliders round the
        // step to a whole number of at least 1, so 0.4 becomes 1 and 2.6 becomes 3.
        this.min = Math.min(min, max);
        this.max = Math.max(min, max);
        float s = Math.abs(step);
        this.step = integer ? Math.max(1.0F, Math.round(s)) : s;
        this.unit = unit;
        this.listener = listener;
        this.value = snap(value);
        refreshNarration();
    }

    public static CcSlider ofInt(int x, int y, int width, int height, class_2561 label,
                                 int min, int max, int value, class_2561 unit, Listener listener) {
        return new CcSlider(x, y, width, height, label, true, min, max, 1.0F, value, unit, listener);
    }

    public static CcSlider ofFloat(int x, int y, int width, int height, class_2561 label,
                                   float min, float max, float step, float value,
                                   class_2561 unit, Listener listener) {
        return new CcSlider(x, y, width, height, label, false, min, max, step, value, unit, listener);
    }

    public CcSlider displayScale(float scale) {
        // Zero or NaN falls back to 1 because the scale is used as a divisor for typed text.
        this.displayScale = scale == 0.0F || Float.isNaN(scale) ? 1.0F : scale;
        refreshNarration();
        return this;
    }

    public CcSlider unit(class_2561 newUnit) {
        this.unit = newUnit;
        refreshNarration();
        return this;
    }

    public void setListener(Listener newListener) {
        this.listener = newListener;
    }

    public void setEnabled(boolean enabled) {
        field_22763 = enabled;
        // Disabling also ends any drag and hides the text box without moving focus.
        if (!enabled) {
            dragging = false;
            closeEntry(false);
        }
    }

    /**
     * Only the first call with a non-null register creates the box, hidden at the slider's bounds
     * and resized when opened, with a 12-character limit, isAcceptableText as its validator and
     * applyTypedText as its change handler.
     */
    public void installTextEntry(Consumer<class_342> register) {
        if (this.entry != null || register == null) {
            return;
        }
        this.entry = new CcTextField(getX(), getY(), method_25368(), method_25364(), this.label)
                .maxLength(12)
                .validator(this::isAcceptableText)
                .onChange(this::applyTypedText);
        this.entry.setVisible(false);
        register.accept(this.entry.widget());
    }

    public float value() {
        return value;
    }

    public int intValue() {
        return Math.round(value);
    }

    public float min() {
        return min;
    }

    public float max() {
        return max;
    }

    /**
     * Snaps and refreshes the narration but never calls the listener; an open box that is not
     * focused is updated to show the new value.
     */
    public void setValue(float newValue) {
        this.value = snap(newValue);
        refreshNarration();
        if (this.entry != null && this.entryOpen && !this.entry.isFocused()) {
            this.entry.setValueSilently(displayText());
        }
    }

    private void change(float newValue) {
        float snapped = snap(newValue);
        // An unchanged snapped value means no narration update and no listener call, so repeated
        // drag events at the same spot stay silent.
        if (Float.compare(snapped, value) == 0) {
            return;
        }
        value = snapped;
        refreshNarration();
        if (listener != null) {
            listener.onChange(value);
        }
    }

    /**
     * The step grid is anchored at min: min 0, step 0.25 and v 0.6 give 2.4 steps, rounded to 2,
     * so 0.5; min 1, step 2 and v 4 give 1.5, rounded to 2, so 5. NaN maps to min, a step of 0
     * skips stepping, and clamping comes last.
     */
    private float snap(float v) {
        if (Float.isNaN(v)) {
            return min;
        }
        float out = v;
        if (step > 0.0F) {
            out = min + Math.round((out - min) / step) * step;
        }
        if (integer) {
            out = Math.round(out);
        }
        if (out < min) {
            out = min;
        }
        if (out > max) {
            out = max;
        }
        // Round-trip through the formatter to drop floating-point noise
        return Fmt.parseFloatOr(Fmt.f(out), out);
    }

    private String displayText() {
        float shown = value * displayScale;
        // Whole-number formatting is used only when no scale applies, since a scaled integer may
        // be fractional.
        return integer && displayScale == 1.0F ? Fmt.i(Math.round(shown)) : Fmt.f(shown);
    }

    private String displayWithUnit() {
        String u = CcUi.str(unit);
        // The unit is appended with no separator.
        return u.isEmpty() ? displayText() : displayText() + u;
    }

    private void refreshNarration() {
        method_25355(TextCompat.translatable("pririvex.narration.value",
                this.label, TextCompat.literal(displayWithUnit())));
    }

    private boolean isAcceptableText(String text) {
        Fmt.FloatResult r = Fmt.parseFloat(text.trim());
        if (!r.valid()) {
            return false;
        }
        // Typed text is in display units, so dividing maps it back. The slack is 1e-5 of the
        // range, at least 0.0001, so values a little off after formatting still pass: a range of
        // 0..1000 gives 0.01.
        float model = r.value() / displayScale;
        float slack = Math.max(0.0001F, (max - min) * 1.0e-5F);
        return model >= min - slack && model <= max + slack;
    }

    private void applyTypedText(String text) {
        Fmt.FloatResult r = Fmt.parseFloat(text.trim());
        if (r.valid()) {
            // Out-of-range input is not rejected here; change clamps it.
            change(r.value() / displayScale);
        }
    }

    private void openEntry() {
        if (this.entry == null || !field_22763) {
            return;
        }
        // The box is half the slider's method_25368(), kept between 36 and 64, and right-aligned
        // over the value box: 200 gives 100, capped to 64.
        int w = Math.max(36, Math.min(method_25368() / 2, 64));
        this.entry.setWidth(w);
        this.entry.setPosition(getX() + method_25368() - w, getY());
        this.entry.setValueSilently(displayText());
        this.entry.setVisible(true);
        this.entryOpen = true;
        this.entry.focus();
        CcUi.clickSound(this);
    }

    private void closeEntry(boolean refocusSelf) {
        if (this.entry == null || !this.entryOpen) {
            return;
        }
        this.entryOpen = false;
        // On close, the box text is reset to the snapped value.
        this.entry.setValueSilently(displayText());
        this.entry.setVisible(false);
        if (refocusSelf) {
            CcUi.focus(this);
        }
    }

    public boolean isTextEntryOpen() {
        return this.entryOpen;
    }

    public void closeTextEntry() {
        closeEntry(false);
    }

    private int trackX() {
        return getX() + PAD;
    }

    private int trackW() {
        return Math.max(1, method_25368() - PAD * 2);
    }

    private int knob() {
        return method_25364() >= TALL ? KNOB_TALL : KNOB;
    }

    private int trackH() {
        return method_25364() >= TALL ? TRACK_H_TALL : TRACK_H;
    }

    private int trackCenterY() {
        // The track centre sits half a knob plus 1 px above the bottom edge, leaving the top for
        // the label and value text.
        return getY() + method_25364() - knob() / 2 - 1;
    }

    private float valueAt(double mx) {
        double t = (mx - trackX()) / trackW();
        t = Math.max(0.0, Math.min(1.0, t));
        // Maps cursor x linearly across the track, clamped at both ends; change then snaps the
        // result to the step.
        return (float) (min + t * (max - min));
    }

    private float fraction() {
        // Returns 0 when min equals max, avoiding a division by zero.
        return max > min ? (value - min) / (max - min) : 0.0F;
    }

    private boolean overValueText(double mx, double my, int textW) {
        int right = getX() + method_25368();
        // The value box's hit zone: the top 12 px, from textW plus 8 px left of the right edge.
        return my < getY() + 12
                && mx >= (right - textW - PAD * 2)
                && mx < right;
    }

    private float keyStep() {
        // Without a step, keys and the wheel move a hundredth of the range: 0..50 moves 0.5, or 5
        // with Shift or the page keys.
        return step > 0.0F ? step : (max - min) / 100.0F;
    }

    /**
     * The value text width from the last draw; presses and releases use this cached width, which
     * is 24 before the first draw.
     */
    private int lastValueTextW = 24;

    @Override
    protected boolean onPress(double mx, double my, int button) {
        // Any press first closes an open text box.
        if (this.entryOpen) {
            closeEntry(false);
        }
        // The right button is consumed here so that onRelease can open the text box.
        if (button == 1) {
            return true;
        }
        if (button != 0) {
            return false;
        }
        // A left press on the value box leaves the value alone; the matching release opens the
        // box.
        if (this.entry != null && overValueText(mx, my, this.lastValueTextW)) {
            return true;
        }
        dragging = true;
        change(valueAt(mx));
        return true;
    }

    @Override
    protected boolean onDrag(double mx, double my, int button, double dx, double dy) {
        if (dragging && button == 0) {
            change(valueAt(mx));
            return true;
        }
        return false;
    }

    @Override
    protected boolean onRelease(double mx, double my, int button) {
        // A release that ends a drag does nothing else, so dragging never opens the box.
        if (dragging) {
            dragging = false;
            return true;
        }
        boolean overText = button == 0 && overValueText(mx, my, this.lastValueTextW);
        // The box opens only if the release is still inside the widget.
        if (this.entry != null && (button == 1 || overText)
                && CcTheme.inside(mx, my, getX(), getY(), method_25368(), method_25364())) {
            openEntry();
        }
        return true;
    }

    @Override
    protected boolean onScroll(double mx, double my, double deltaY) {
        if (deltaY == 0.0) {
            return false;
        }
        // One step per event whatever the size of the delta; positive deltaY raises the value.
        change(value + (deltaY > 0.0 ? keyStep() : -keyStep()));
        return true;
    }

    @Override
    protected boolean onKey(int key, int scancode, int modifiers) {
        float s = keyStep();
        float big = s * 10.0F;
        switch (key) {
            case GLFW.GLFW_KEY_LEFT -> {
                change(value - (CcUi.shift(modifiers) ? big : s));
                return true;
            }
            case GLFW.GLFW_KEY_RIGHT -> {
                change(value + (CcUi.shift(modifiers) ? big : s));
                return true;
            }
            case GLFW.GLFW_KEY_PAGE_DOWN -> {
                change(value - big);
                return true;
            }
            case GLFW.GLFW_KEY_PAGE_UP -> {
                change(value + big);
                return true;
            }
            case GLFW.GLFW_KEY_HOME -> {
                change(min);
                return true;
            }
            case GLFW.GLFW_KEY_END -> {
                change(max);
                return true;
            }
            // Without a text box, Enter leaves the switch and the key is not consumed.
            case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> {
                if (this.entry != null) {
                    openEntry();
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void draw(CrosshairCanvas c, int mouseX, int mouseY, float partial) {
        // Closes the box once it has lost focus, for example after a click elsewhere.
        if (this.entryOpen && this.entry != null && !this.entry.isFocused()) {
            closeEntry(false);
        }
        int x = getX();
        int y = getY();
        int w = method_25368();
        int h = method_25364();
        boolean hover = field_22763 && CcTheme.inside(mouseX, mouseY, x, y, w, h);
        boolean on = field_22763;

        if (hover || dragging) {
            c.rect(x, y, w, h, CcTheme.ROW_HOVER);
        }

        if (method_25370() && on) {
            CcTheme.focusRing(c, x, y, w, h);
        }

        String valueText = displayWithUnit();
        int valueW = c.textWidth(valueText);
        this.lastValueTextW = valueW;
        int line = c.lineHeight();
        int textY = y + PAD - 2;
        boolean overValue = on && this.entry != null && overValueText(mouseX, mouseY, valueW) && hover;
        int boxW = valueW + VALUE_PAD * 2;
        int boxH = line + 2;

        // The label is fitted into the space left of the value box, minus padding.
        String labelText = CcTheme.fit(c, CcUi.str(label), w - boxW - PAD * 2);
        c.text(labelText, x + 2, textY, on ? CcTheme.TEXT : CcTheme.TEXT_DISABLED, false);
        // The value box is skipped while the text box is open, since the text box sits in the same
        // spot.
        if (!this.entryOpen) {
            CcTheme.frame(c, x + w - boxW, y, boxW, boxH,
                    CcTheme.WINDOW_HEADER,
                    overValue ? CcTheme.SELECT_OUTLINE : CcTheme.BORDER);
            c.text(valueText, x + w - boxW + VALUE_PAD, textY,
                    !on ? CcTheme.TEXT_DISABLED : overValue ? CcTheme.TEXT : CcTheme.TEXT_DIM, false);
        }

        int knob = knob();
        int trackH = trackH();
        int tx = trackX();
        int tw = trackW();
        int cy = trackCenterY();
        int ty = cy - trackH / 2;
        c.rect(tx, ty, tw, trackH, on ? CcTheme.TRACK : CcTheme.BUTTON_DISABLED);
        float f = fraction();
        // Fraction 0.25 on a 192 px track gives a 48 px fill.
        int fillW = Math.round(f * tw);
        if (fillW > 0) {
            c.rect(tx, ty, fillW, trackH, on ? CcTheme.ACCENT : CcTheme.ACCENT_PRESSED);
        }

        c.nextLayer();
        // The knob is centred on the end of the fill, so at either end of the range it overhangs
        // the track by half a knob into the PAD margin.
        int knobX = tx + fillW - knob / 2;
        int knobY = cy - knob / 2;
        boolean lit = on && (dragging || hover);
        CcTheme.frame(c, knobX, knobY, knob, knob,
                !on ? CcTheme.TEXT_DISABLED : CcTheme.TEXT,
                lit ? CcTheme.ACCENT : CcTheme.FRAME_SHADOW);
    }
}
