/*
 * Static helpers that fetch the client through class_310.method_1551 on every call and forward to
 * its screen, clipboard, sound, font and window objects. Each helper checks that client for null
 * and then falls back: sizes give 0, the GUI scale gives 1.0, screen and font give null, the
 * clipboard gives an empty string, and open, setClipboard and playClickSound do nothing.
 */
package com.pririvex.compat;

import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_339;
import net.minecraft.class_437;

public final class ScreenCompat {

    private ScreenCompat() {}

    public static void open(class_437 screen) {
        class_310 mc = class_310.method_1551();
        if (mc == null) return;
        mc.method_1507(screen);
    }

    public static class_437 currentScreen() {
        class_310 mc = class_310.method_1551();
        if (mc == null) return null;
        return mc.field_1755;
    }

    public static String getClipboard() {
        class_310 mc = class_310.method_1551();
        // A null clipboard string is also mapped to "", so callers never receive null.
        String s = mc == null ? null : mc.field_1774.method_1460();
        return s == null ? "" : s;
    }

    public static void setClipboard(String text) {
        class_310 mc = class_310.method_1551();
        // A null text is ignored rather than passed on to the clipboard.
        if (mc != null && text != null) mc.field_1774.method_1455(text);
    }

    public static void playClickSound(class_339 widget) {
        class_310 mc = class_310.method_1551();
        if (mc == null || widget == null) return;
        widget.method_25354(mc.method_1483());
    }

    public static class_327 font() {
        class_310 mc = class_310.method_1551();
        return mc == null ? null : mc.field_1772;
    }

    public static int screenWidth() {
        class_310 mc = class_310.method_1551();
        return mc == null ? 0 : mc.method_22683().method_4486();
    }

    public static int screenHeight() {
        class_310 mc = class_310.method_1551();
        return mc == null ? 0 : mc.method_22683().method_4502();
    }

    public static double guiScale() {
        class_310 mc = class_310.method_1551();
        return mc == null ? 1.0 : mc.method_22683().method_4495();
    }

    public static int framebufferWidth() {
        class_310 mc = class_310.method_1551();
        return mc == null ? 0 : mc.method_22683().method_4489();
    }

    public static int framebufferHeight() {
        class_310 mc = class_310.method_1551();
        return mc == null ? 0 : mc.method_22683().method_4506();
    }
}
