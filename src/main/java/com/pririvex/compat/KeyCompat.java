/*
 * Builds class_304 key bindings of input type class_3675.class_307.field_1668 in the fixed
 * "key.categories.misc" category; createUnbound passes the code of class_3675.field_16237 as the
 * default key.
 */
package com.pririvex.compat;

import net.minecraft.class_304;
import net.minecraft.class_3675;

public final class KeyCompat {

    private KeyCompat() {}

    public static class_304 create(String translationKey, int defaultKeyCode) {
        return new class_304(translationKey,
                class_3675.class_307.field_1668, defaultKeyCode, "key.categories.misc");
    }

    public static class_304 createUnbound(String translationKey) {
        return create(translationKey, class_3675.field_16237.method_1444());
    }
}
