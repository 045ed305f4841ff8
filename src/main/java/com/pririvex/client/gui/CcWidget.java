package com.pririvex.client.gui;

import com.pririvex.client.render.CrosshairCanvas;
import com.pririvex.compat.TextCompat;
import com.pririvex.compat.VanillaCanvas;

import net.minecraft.class_2561;
import net.minecraft.class_339;
import net.minecraft.class_4587;
import net.minecraft.class_6381;
import net.minecraft.class_6382;

/**
 * Base for all custom controls. Each vanilla render/input callback forwards to an {@code on…} hook.
 *
 * <p>A press accepted by {@code onPress} arms the widget for that mouse button; the matching release disarms it and
 * calls {@code onRelease}, whether or not the cursor is still over the widget.
 */
public abstract class CcWidget extends class_339 {
    /**
     * Sentinel value for armedButton, compared against the button passed to releaseFromVanilla.
     */
    private static final int NOT_ARMED = -1;

    /** Mouse button whose press this widget accepted; {@link #NOT_ARMED} when no gesture is in flight. */
    private int armedButton = NOT_ARMED;

    protected CcWidget(int x, int y, int w, int h) {
        this(x, y, w, h, TextCompat.empty());
    }

    protected CcWidget(int x, int y, int w, int h, class_2561 message) {
        super(x, y, w, h, message);
    }

    /** Paint the widget. */
    protected abstract void draw(CrosshairCanvas canvas, int mouseX, int mouseY, float partialTick);

    // ---- click gestures: all default to "not consumed" ----------------------------------------

    /** @return true if the press was consumed and arms the widget for the release. */
    protected boolean onPress(double mouseX, double mouseY, int button) {
        return false;
    }

    /**
     * Called for the release of an accepted press, even if the widget was disabled or hidden in between. The
     * return value is not used.
     */
    protected boolean onRelease(double mouseX, double mouseY, int button) {
        return false;
    }

    /** @return true if consumed. */
    protected boolean onDrag(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return false;
    }

    /**
     * Only called while the cursor is over the widget.
     *
     * @return true if consumed.
     */
    protected boolean onScroll(double mouseX, double mouseY, double deltaY) {
        return false;
    }

    // ---- keyboard / char: run only while enabled and visible ----------------------------------

    protected boolean onKey(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    protected boolean onChar(char chr, int modifiers) {
        return false;
    }

    // ---- accessibility ------------------------------------------------------------------------

    /** Narrates the widget's message as its title. */
    @Override
    public void method_37020(class_6382 output) {
        output.method_37034(class_6381.field_33788, method_25369());
    }

    public int getX() {
        return field_22760;
    }

    public int getY() {
        return field_22761;
    }

    public void setX(int x) {
        this.field_22760 = x;
    }

    public void setY(int y) {
        this.field_22761 = y;
    }

    // Focus changes reach this widget through CcScreen.method_25395.
    @Override
    public void method_25365(boolean focused) {
        super.method_25365(focused);
    }

    // ---- vanilla render/input bridges forwarding to the hooks ---------------------------------

    @Override
    public void method_25359(class_4587 matrices, int mouseX, int mouseY, float partialTick) {
        draw(new VanillaCanvas(matrices), mouseX, mouseY, partialTick);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        return pressFromVanilla(mouseX, mouseY, button);
    }

    /**
     * The release is delivered to the armed widget regardless of where the cursor is.
     */
    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        return releaseFromVanilla(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return dragFromVanilla(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        return keyFromVanilla(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        return charFromVanilla(chr, modifiers);
    }

    /**
     * @return true if consumed.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double delta) {
        return scrollFromVanilla(mouseX, mouseY, delta);
    }

    // ---- input gates ----------------------------------------------------------------------------

    private boolean live() {
        // Gates press, drag, scroll, key and char, but not release. That lets an armed widget
        // still finish its gesture after being disabled or hidden.
        return field_22764 && field_22763;
    }

    private boolean pressFromVanilla(double mouseX, double mouseY, int button) {
        // A press counts only while the widget is live and under the cursor. Refused presses leave
        // armedButton as it was.
        if (!live() || !method_25405(mouseX, mouseY)) {
            return false;
        }
        // Only a press the widget accepts arms it; a refused press leaves the release ignored.
        if (onPress(mouseX, mouseY, button)) {
            armedButton = button;
            return true;
        }
        return false;
    }

    private boolean releaseFromVanilla(double mouseX, double mouseY, int button) {
        // A release for any button other than the armed one is left unhandled, so another widget
        // or the screen can take it.
        if (armedButton == NOT_ARMED || armedButton != button) {
            return false;
        }
        // Pairing depends on the press alone, so no containment check is made here.
        armedButton = NOT_ARMED;
        onRelease(mouseX, mouseY, button);
        // True is returned whatever onRelease returns, because the release belongs to this
        // widget's gesture.
        return true;
    }

    /**
     * End the press that this widget accepted, wherever the cursor now is. Used by the screen after vanilla's own
     * release dispatch; does nothing if the widget is no longer armed for {@code button}.
     */
    final boolean releaseFromScreen(double mouseX, double mouseY, int button) {
        return releaseFromVanilla(mouseX, mouseY, button);
    }

    private boolean dragFromVanilla(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Drag is gated on live() only. There is no containment or armed check, so onDrag keeps
        // receiving movement after the cursor leaves the widget.
        if (!live()) {
            return false;
        }
        return onDrag(mouseX, mouseY, button, dragX, dragY);
    }

    private boolean scrollFromVanilla(double mouseX, double mouseY, double deltaY) {
        // Unlike drag, scroll needs the cursor over the widget; key and char need only live().
        return live() && method_25405(mouseX, mouseY) && onScroll(mouseX, mouseY, deltaY);
    }

    private boolean keyFromVanilla(int keyCode, int scanCode, int modifiers) {
        return live() && onKey(keyCode, scanCode, modifiers);
    }

    /**
     * Takes an int so that a codepoint outside the BMP can be split into UTF-16 units.
     */
    private boolean charFromVanilla(int codePoint, int modifiers) {
        if (!live()) {
            return false;
        }
        if (!Character.isValidCodePoint(codePoint)) {
            return false;
        }
        if (Character.isBmpCodePoint(codePoint)) {
            return onChar((char) codePoint, modifiers);
        }
        // Supplementary plane (e.g. emoji): the hook is per-UTF-16-unit. Deliver every unit so text entry
        // stays correct (the units are consecutive, so appending them in order reconstructs the codepoint).
        boolean consumed = false;
        for (char unit : Character.toChars(codePoint)) {
            consumed |= onChar(unit, modifiers);
        }
        return consumed;
    }
}
