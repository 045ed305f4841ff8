package com.pririvex.client.gui.widget;

import com.pririvex.client.gui.CcWidget;
import com.pririvex.client.render.CrosshairCanvas;
import com.pririvex.compat.ScreenCompat;
import com.pririvex.compat.TextCompat;
import com.pririvex.core.util.Argb;

import net.minecraft.class_2561;
import net.minecraft.class_327;

/**
 * A labelled on/off switch: the label on the left and a compact pill on the right whose knob
 * slides (eased) and whose track tints from the off colour to the accent.
 *
 * <p>{@link #toggle} animates and notifies the listener; {@link #setValue} jumps without either.
 * The whole row is the hit target.
 */
public class CcToggle extends CcWidget
{
    private final class_2561 label;

    private static final int PILL_W = 24;
    private static final int PILL_H = 12;
    private static final int PILL_W_TALL = 28;
    private static final int PILL_H_TALL = 14;
    /** Rows at or above this height draw the larger pill. */
    private static final int TALL = 18;
    private static final long SLIDE_MS = 170;
    private static final float STRETCH = 0.5f;

    private boolean value;
    private Listener listener;

    /** Uppercase the drawn row label and measure it so. One flag flips BOTH - the measured natural
     * width can never drift from the drawn string's. */
    private boolean uppercase;
    /**
     * The knob eases from slideFrom to slideTo. A slideStart of 0 means no slide is running.
     */
    private float slideFrom;
    private float slideTo;
    private long slideStart;

    public CcToggle(int x, int y, int width, int height, class_2561 label, boolean initial, Listener listener)
    {
        super(x, y, width, height, label);
        this.label = label == null ? TextCompat.empty() : label;
        this.value = initial;
        this.slideFrom = initial ? 1.0f : 0.0f;
        // slideFrom equal to slideTo means the knob rests at its final place, even before any
        // slide.
        this.slideTo = this.slideFrom; // settled: no entrance slide on first paint
        this.listener = listener;
        this.refreshNarration();
    }

    public boolean value()
    {
        return this.value;
    }

    /** Jumps to the given state without notifying the listener or sliding. */
    public void setValue(boolean value)
    {
        if (value == this.value) {
            return;
        }
        this.value = value;
        this.slideTo = value ? 1.0f : 0.0f;
        this.slideFrom = this.slideTo;
        // Cancels any slide in progress, so the knob snaps straight to the new side.
        this.slideStart = 0;
        this.refreshNarration();
    }

    public void setListener(Listener listener)
    {
        this.listener = listener;
    }

    /** Draws and measures the label in uppercase. */
    public CcToggle uppercase(boolean value)
    {
        this.uppercase = value;
        return this;
    }

    /**
     * The toggle's natural row width - label + pill + padding. The measured label string is the
     * drawn one ({@link #uppercase}), so width can never desynchronise from paint.
     */
    public int naturalWidth()
    {
        String text = CcUi.str(this.label);
        class_327 font = ScreenCompat.font();
        // Falls back to 100 px when no font is available, so the layout still gets a usable width.
        int textW = font == null ? 100 : font.method_1727(this.uppercase ? CcTheme.upper(text) : text); // method_1727 = width(String)
        // draw() gives the label pillX - x - 6 = w - pillW - 9 px, so this width leaves it 5 px
        // spare.
        return textW + this.pillW() + 14;
    }

    /** The pill's size - the {@link #TALL} split drives this and {@link #draw} both. */
    private int pillW()
    {
        return this.method_25364() >= TALL ? PILL_W_TALL : PILL_W;
    }

    private int pillH()
    {
        return this.method_25364() >= TALL ? PILL_H_TALL : PILL_H;
    }

    public void setEnabled(boolean enabled)
    {
        this.field_22763 = enabled; // field_22763 = active
    }

    /** Flips the value, slides the knob, plays the click and notifies the listener. */
    public void toggle()
    {
        // field_22763 is the active flag and field_22764 the visible flag. A disabled or hidden
        // toggle ignores clicks and keys alike.
        if (!this.field_22763 || !this.field_22764) { // active && visible
            return;
        }
        // Re-trigger mid-slide: start the next glide from where the knob IS, not the old target.
        this.slideFrom = this.knobPosition();
        this.value = !this.value;
        this.slideTo = this.value ? 1.0f : 0.0f;
        this.slideStart = System.nanoTime();
        this.refreshNarration();
        CcUi.clickSound(this);
        if (this.listener != null) {
            this.listener.onToggle(this.value);
        }
    }

    private void refreshNarration()
    {
        class_2561 state = TextCompat.translatable(this.value ? "pririvex.common.enabled" : "pririvex.common.disabled");
        this.method_25355(TextCompat.translatable("pririvex.narration.value", this.label, state)); // method_25355 = setMessage
    }

    /** 0 at slide start, 1 once settled (and permanently 1 when no slide is running). */
    private float slideProgress()
    {
        if (this.slideStart == 0) {
            return 1.0f;
        }
        // After 170 ms the slide is complete. Clearing slideStart lets later frames skip the clock
        // read, and max(0) guards against a negative elapsed time.
        float t = (System.nanoTime() - this.slideStart) / (SLIDE_MS * 1_000_000f);
        if (t >= 1.0f) {
            this.slideStart = 0;
            return 1.0f;
        }
        return Math.max(0.0f, t);
    }

    /** The knob's continuous 0..1 position along its travel, eased toward {@link #slideTo}. */
    private float knobPosition()
    {
        float t = this.slideProgress();
        // Example: halfway through the time (t = 0.5) the knob has covered 87.5 % of its travel.
        float eased = 1.0f - (1.0f - t) * (1.0f - t) * (1.0f - t); // ease-out cubic
        return this.slideFrom + (this.slideTo - this.slideFrom) * eased;
    }

    @Override
    protected boolean onPress(double mx, double my, int button)
    {
        // Only button 0 toggles; other buttons return false and are not consumed.
        if (button != 0) {
            return false;
        }
        this.toggle();
        return true;
    }

    @Override
    protected boolean onKey(int key, int scancode, int modifiers)
    {
        if (CcUi.isActivateKey(key)) {
            this.toggle();
            return true;
        }
        return false;
    }

    @Override
    protected void draw(CrosshairCanvas c, int mouseX, int mouseY, float partialTick)
    {
        int x = this.getX();
        int y = this.getY();
        int w = this.method_25368();
        int h = this.method_25364();
        boolean hover = this.field_22763 && CcTheme.inside(mouseX, mouseY, x, y, w, h); // mouseOver
        if (hover) {
            c.rect(x, y, w, h, CcTheme.ROW_HOVER);
        }
        if (this.method_25370() && this.field_22763) { // method_25370 = isFocused
            CcTheme.focusRing(c, x, y, w, h);
        }

        int pillW = this.pillW();
        int pillH = this.pillH();
        int pillX = x + w - pillW - 3;
        int pillY = y + (h - pillH) / 2;
        int textColor = this.field_22763 ? CcTheme.TEXT : CcTheme.TEXT_DISABLED;
        String raw = CcUi.str(this.label);
        String text = CcTheme.fit(c, this.uppercase ? CcTheme.upper(raw) : raw, pillX - x - 6);
        c.text(text, x + 3, CcTheme.textTop(c, y, h), textColor, false);

        // Pill: track and edge blend from the off to the on colours with the knob position; the knob
        // stretches mid-slide.
        float pos = this.knobPosition();
        int trackOff = this.field_22763 ? CcTheme.TRACK : CcTheme.BUTTON_DISABLED;
        int trackOn = this.field_22763 ? CcTheme.ACCENT : CcTheme.ACCENT_PRESSED;
        int edgeOff = hover ? CcTheme.SELECT_OUTLINE : CcTheme.BORDER;
        int edgeOn = hover ? CcTheme.ACCENT_HOVER : CcTheme.ACCENT_PRESSED;
        CcTheme.frame(c, pillX, pillY, pillW, pillH, Argb.lerp(trackOff, trackOn, pos), Argb.lerp(edgeOff, edgeOn, pos)); // channel-safe mid-slide track
        c.rect(pillX + 2, pillY + 1, pillW - 4, 1, CcTheme.BEVEL_DARK); // inner top shadow: the track reads as a groove

        c.nextLayer();
        // Example: a 12 px pill gives an 8 px knob with 12 px of travel; the tall 14 px pill gives
        // a 10 px knob with 14 px of travel.
        int size = pillH - 4;
        int travel = pillW - 4 - size;
        // sin(pi*t) peaks mid-slide: the knob widens and narrows again as it lands
        float stretch = STRETCH * size * (float) Math.sin(Math.PI * this.slideProgress());
        // The knob's centre tracks the continuous position (so re-trigger mid-slide is seamless);
        // clamp so the stretched knob never crosses the track's end caps.
        float centre = pillX + 2 + size / 2.0f + pos * travel;
        float knobW = size + stretch;
        // The clamp keeps the widened knob inside the 2 px track inset at both ends.
        float knobX = Math.max(pillX + 2, Math.min(pillX + pillW - 2 - knobW, centre - knobW / 2.0f));
        int kx = Math.round(knobX);
        int kw = Math.round(knobW);
        int ky = pillY + 2;
        c.rect(kx + 1, ky + size, kw - 1, 1, CcTheme.BEVEL_DARK); // ground shadow under the knob
        int knobFill = !this.field_22763 ? CcTheme.TEXT_DISABLED : CcTheme.TEXT;
        CcTheme.frame(c, kx, ky, kw, size, knobFill, CcTheme.FRAME_SHADOW);
        if (this.field_22763 && size >= 6) {
            c.rect(kx + 2, ky + 1, Math.max(1, kw - 4), 1, 0x60FFFFFF); // top sheen
        }
    }

    @FunctionalInterface
    public interface Listener
    {
        void onToggle(boolean value);
    }
}
