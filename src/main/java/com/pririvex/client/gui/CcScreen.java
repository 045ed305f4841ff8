package com.pririvex.client.gui;

import com.pririvex.client.render.CrosshairCanvas;
import com.pririvex.compat.ScreenCompat;
import com.pririvex.compat.VanillaCanvas;
import com.pririvex.compat.WidgetCompat;

import net.minecraft.class_2561;
import net.minecraft.class_342;
import net.minecraft.class_364;
import net.minecraft.class_437;
import net.minecraft.class_4587;

/**
 * Base for every screen. The vanilla background is drawn first, then {@link #draw}, then the added widgets.
 * {@link #method_25395} mirrors vanilla focus changes onto {@link CcWidget}s and edit boxes.
 */
public abstract class CcScreen extends class_437 {
    protected final class_437 parent;

    /**
     * parent is kept as given and is the screen that back() reopens.
     */
    protected CcScreen(class_2561 title, class_437 parent) {
        super(title);
        this.parent = parent;
    }

    /** Convenience overload so subclasses can write {@code super(parent, title)}. */
    protected CcScreen(class_437 parent, class_2561 title) {
        this(title, parent);
    }

    /** Paints the screen's own content, after the background and before the widgets. */
    protected void draw(CrosshairCanvas c, int mouseX, int mouseY, float partialTick) {
    }

    /** Returns to the parent screen; also used for Escape. */
    protected void back() {
        ScreenCompat.open(parent);
    }

    @Override
    public void method_25419() {
        back();
    }

    @Override
    public void method_25394(class_4587 matrices, int mouseX, int mouseY, float partialTick) {
        // Drawing order sets the layering: background first, then draw(), then super paints the
        // added widgets on top of both.
        method_25420(matrices); // vanilla background
        draw(new VanillaCanvas(matrices), mouseX, mouseY, partialTick);
        super.method_25394(matrices, mouseX, mouseY, partialTick);
    }

    /**
     * Focus mirroring: the previously focused element loses focus, the new one gains it.
     */
    @Override
    public void method_25395(class_364 next) {
        // Read before super changes it, so the element losing focus is still known.
        class_364 prev = method_25399();
        // When the same element is refocused it is not cleared and then set again, so it never
        // sees a false in between.
        if (prev != next) {
            applyFocus(prev, false);
        }
        super.method_25395(next);
        applyFocus(next, true);
    }

    private static void applyFocus(class_364 listener, boolean focused) {
        if (listener instanceof CcWidget cc) {
            cc.method_25365(focused);
        } else if (listener instanceof class_342 edit) {
            WidgetCompat.setFocused(edit, focused);
        }
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        // The widget that was focused before dispatch also gets the release, even when the cursor has left it,
        // so a press it accepted is never left armed.
        class_364 focused = method_25399();
        boolean handled = super.method_25406(mouseX, mouseY, button);
        // The backstop is evaluated first and always runs. If super already delivered the release,
        // the widget is disarmed and the backstop returns false, so onRelease never fires twice.
        return releaseBackstop(focused, mouseX, mouseY, button) || handled;
    }

    /**
     * Ends a press still armed on {@code gesture}, wherever the cursor now is.
     */
    private static boolean releaseBackstop(class_364 gesture, double mouseX, double mouseY, int button) {
        return gesture instanceof CcWidget cc && cc.releaseFromScreen(mouseX, mouseY, button);
    }
}
