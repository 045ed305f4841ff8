package com.pririvex.client.gui.widget;

import com.pririvex.client.render.CrosshairCanvas;
import com.pririvex.compat.ScreenCompat;
import com.pririvex.compat.TextCompat;
import com.pririvex.compat.WidgetCompat;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_342;

/**
 * A text input styled for our screens. It is a real vanilla edit box underneath, with an optional
 * flat frame drawn onto our canvas.
 *
 * <p>Validation is a property of the field, not the screen: a {@link Predicate} runs after every
 * change and drives the text colour, and the owning screen simply reads {@link #isValid()}.
 */
public final class CcTextField
{
    /**
     * Resting text colour; respond() and revalidate() switch between this and CcTheme.TEXT_ERROR
     * on every check.
     */
    private static final int TEXT_OK = 0xFFE0E0E0;
    private static final int FLAT_PAD = 6;
    private static final int FLAT_BOX_H = 10;

    private final class_342 box;
    private final boolean flat;
    private int frameX;
    private int frameY;
    private int frameW;
    private int frameH;
    /**
     * Starts as accept-all, so a field with no rule is always valid.
     */
    private Predicate<String> validator = value -> true;
    private Consumer<String> onChange;
    /**
     * True only while setValueSilently runs; respond() reads it to hold back onChange for that one
     * write.
     */
    private boolean silent;
    private boolean valid = true;

    public CcTextField(int x, int y, int width, int height, class_2561 narration)
    {
        this(x, y, width, height, narration, false);
    }

    /** A flat field: no engine border; {@link #drawFrame} draws its frame instead. */
    public static CcTextField flat(int x, int y, int width, int height, class_2561 narration)
    {
        return new CcTextField(x, y, width, height, narration, true);
    }

    private CcTextField(int x, int y, int width, int height, class_2561 narration, boolean flat)
    {
        class_327 font = ScreenCompat.font();
        this.flat = flat;
        this.frameX = x;
        this.frameY = y;
        this.frameW = width;
        this.frameH = height;
        // A null narration is replaced with an empty text, so the box is never built with null.
        class_2561 n = narration == null ? TextCompat.empty() : narration;
        // Flat: the box is inset FLAT_PAD on each side, e.g. a 100x20 frame at (0,0) gives a box
        // at (6,6), 88 wide. Math.max keeps the width at least 1 when the frame is narrower than
        // 12 px.
        this.box = flat
                ? new class_342(font, x + FLAT_PAD, y + (height - 8) / 2, Math.max(1, width - FLAT_PAD * 2), FLAT_BOX_H, n)
                : new class_342(font, x, y, width, height, n);
        if (flat) {
            this.box.method_1858(false);  // setBordered(false): no engine frame
        }
        // The responder is the single entry point for validation and onChange, for typed edits and
        // setValue alike.
        this.box.method_1863(this::respond); // method_1863 = setResponder
        this.box.method_1868(TEXT_OK);       // method_1868 = setTextColor
    }

    /**
     * Draws the flat field's own frame, with its border in the accent on focus and the hover outline
     * under the pointer. Emits nothing on a non-flat or hidden field.
     */
    public void drawFrame(CrosshairCanvas c, int mouseX, int mouseY)
    {
        // Only a flat field owns a frame, and a hidden one draws nothing.
        if (!this.flat || !this.box.field_22764) {
            return;
        }
        boolean hover = CcTheme.inside(mouseX, mouseY, this.frameX, this.frameY, this.frameW, this.frameH);
        // Focus wins over hover, so a focused field keeps the accent border under the pointer.
        int border = this.isFocused() ? CcTheme.ACCENT
                : hover ? CcTheme.SELECT_OUTLINE : CcTheme.BORDER;
        CcTheme.frame(c, this.frameX, this.frameY, this.frameW, this.frameH, CcTheme.WINDOW_HEADER, border);
    }

    /** The engine widget itself, for callers that need the raw vanilla box. */
    public class_342 widget()
    {
        return this.box;
    }

    /** Sets the validation rule; also re-evaluates the current content immediately. */
    public CcTextField validator(Predicate<String> rule)
    {
        // Null resets the rule to accept-all rather than storing null, so safeTest never
        // dereferences null.
        this.validator = rule == null ? value -> true : rule;
        // Re-checks the current text so the colour and isValid() match the new rule at once. This
        // never fires onChange.
        this.revalidate();
        return this;
    }

    /** Fires for every change *not* caused by {@link #setValueSilently} or carrying invalid text. */
    public CcTextField onChange(Consumer<String> listener)
    {
        this.onChange = listener;
        return this;
    }

    public CcTextField maxLength(int length)
    {
        // Floored at 1, so zero or a negative length still leaves room for one character.
        this.box.method_1880(Math.max(1, length)); // method_1880 = setMaxLength
        return this;
    }

    /** Locks the field against editing or unlocks it. */
    public void setEditable(boolean editable)
    {
        this.box.method_1888(editable); // method_1888 = setEditable
    }

    /** Whether the engine draws its own frame/background. */
    public void setBordered(boolean bordered)
    {
        this.box.method_1858(bordered);
    }

    /** Shows or hides the field; hiding also drops its keyboard focus. */
    public void setVisible(boolean visible)
    {
        this.box.field_22764 = visible; // field_22764 = visible
        // Drops focus on hide so keystrokes cannot keep landing in an invisible box.
        if (!visible && this.box.method_25370()) {
            WidgetCompat.setFocused(this.box, false);
        }
    }

    public boolean isVisible()
    {
        return this.box.field_22764;
    }

    /** Moves the field. Also shifts the flat field's frame and its inset text box in step. */
    public void setPosition(int x, int y)
    {
        this.frameX = x;
        this.frameY = y;
        // Uses the same inset formulas as the constructor, so after a move the text box sits where
        // a freshly built field would. frameH is kept, so the vertical inset does not change.
        WidgetCompat.setX(this.box, this.flat ? x + FLAT_PAD : x);
        WidgetCompat.setY(this.box, this.flat ? y + (this.frameH - 8) / 2 : y);
    }

    /** Resizes the field, keeping the flat text box inset to the new width. */
    public void setWidth(int width)
    {
        this.frameW = width;
        // Keeps the same 12 px inset and 1 px floor as the constructor.
        this.box.method_25358(this.flat ? Math.max(1, width - FLAT_PAD * 2) : width); // method_25358 = setWidth
    }

    /** Current content. */
    public String value()
    {
        return this.box.method_1882(); // method_1882 = getValue
    }

    public boolean isValid()
    {
        return this.valid;
    }

    /** Replaces the content; {@code onChange} fires for it like for an edit. */
    public void setValue(String text)
    {
        this.box.method_1852(text == null ? "" : text);
    }

    /** Like {@link #setValue}, but {@code onChange} does not fire for it. */
    public void setValueSilently(String text)
    {
        // The flag is reset in finally, so a throwing rule or listener cannot leave the field
        // muted for later edits.
        this.silent = true;
        try {
            this.box.method_1852(text == null ? "" : text);
        }
        finally {
            this.silent = false;
        }
    }

    /**
     * True only when the box is focused and also holds screen focus (see {@link CcUi#isScreenFocus}).
     */
    public boolean isFocused()
    {
        return this.box.method_25370() && CcUi.isScreenFocus(this.box); // method_25370 = isFocused
    }

    public void focus()
    {
        // CcUi.focus reports failure by returning false; the box is then focused directly so
        // focus() always has an effect.
        if (!CcUi.focus(this.box)) { // fall back to focusing the box directly
            WidgetCompat.setFocused(this.box, true);
        }
    }

    private void respond(String text)
    {
        // Invalid text still updates the colour and isValid(), but it never reaches onChange.
        this.valid = this.safeTest(text);
        this.box.method_1868(this.valid ? TEXT_OK : CcTheme.TEXT_ERROR);
        if (this.valid && !this.silent && this.onChange != null) {
            this.onChange.accept(text);
        }
    }

    private void revalidate()
    {
        this.valid = this.safeTest(this.box.method_1882());
        this.box.method_1868(this.valid ? TEXT_OK : CcTheme.TEXT_ERROR);
    }

    private boolean safeTest(String text)
    {
        try {
            // Null text is tested as an empty string, so rules do not need their own null check.
            return this.validator.test(text == null ? "" : text);
        }
        catch (RuntimeException ignored) {
            // A throwing rule counts as "invalid".
            return false;
        }
    }
}
