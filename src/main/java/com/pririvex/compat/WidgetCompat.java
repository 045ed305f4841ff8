package com.pririvex.compat;

import net.minecraft.class_339;
import net.minecraft.class_342;

/** Mapped accessors for {@link class_339} / {@link class_342} members used by widgets. */
public final class WidgetCompat {

    private WidgetCompat() {}

    /**
     * This is a direct field read with no side effects.
     */
    public static int x(class_339 w) {
        return w.field_22760;
    }

    public static int y(class_339 w) {
        return w.field_22761;
    }

    public static void setX(class_339 w, int x) {
        // These setters assign the fields directly. Nothing else on the widget runs.
        w.field_22760 = x;
    }

    public static void setY(class_339 w, int y) {
        w.field_22761 = y;
    }

    /** Sets a text box's focused state. */
    public static void setFocused(class_342 box, boolean focused) {
        box.method_1876(focused);
    }
}
