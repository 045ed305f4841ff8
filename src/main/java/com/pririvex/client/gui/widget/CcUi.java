package com.pririvex.client.gui.widget;

import com.pririvex.compat.ScreenCompat;

import net.minecraft.class_2561;
import net.minecraft.class_339;
import net.minecraft.class_364;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

/** Small bridge helpers for the few vanilla APIs that still need direct calls. */
public final class CcUi {
    private CcUi() {}

    /** Play the standard button click sound. */
    public static void clickSound(class_339 widget) {
        // A null widget plays nothing.
        if (widget != null) ScreenCompat.playClickSound(widget);
    }

    /** Move the current screen's focus to {@code target}; false when no screen is open. */
    public static boolean focus(class_364 target) {
        class_437 screen = ScreenCompat.currentScreen();
        if (screen == null) return false;
        screen.method_25395(target);
        return true;
    }

    /** Whether {@code target} is the current screen's focused element. */
    public static boolean isScreenFocus(class_364 target) {
        class_437 screen = ScreenCompat.currentScreen();
        // A null target is never reported as focused, even when the screen has no focused element.
        return screen != null && target != null && screen.method_25399() == target;
    }

    /** GLFW shift modifier. */
    public static boolean shift(int modifiers) {
        return (modifiers & GLFW.GLFW_MOD_SHIFT) != 0;
    }

    /** GLFW control modifier. */
    public static boolean control(int modifiers) {
        return (modifiers & GLFW.GLFW_MOD_CONTROL) != 0;
    }

    /** Enter, keypad Enter or Space. */
    public static boolean isActivateKey(int key) {
        return key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER || key == GLFW.GLFW_KEY_SPACE;
    }

    /** A plain-string view of a component; empty for null. */
    public static String str(class_2561 component) {
        // A null component gives ""; otherwise it is the component's getString().
        return component == null ? "" : component.getString();
    }
}
