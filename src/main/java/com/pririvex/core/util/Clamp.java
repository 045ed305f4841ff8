/*
 * Static helpers that pin ints and floats into inclusive ranges. The slot helpers are built on the
 * int clamp, and only profileSlotOrInherit lets a negative value mean inherit.
 */
package com.pririvex.core.util;

/** Range clamps shared by the model, the config and the GUI. */
public final class Clamp {
    /** Profile slots are 0..9 (ConfigSchema.MAX_ENTRIES is 10). */
    public static final int MAX_SLOT = 9;
    /** The binding value that inherits from the active profile. */
    public static final int INHERIT = -1;

    private Clamp() {}

    /**
     * lo must not exceed hi: when it does, the outer max wins, so i(5, 10, 0) gives 10.
     */
    public static int i(int v, int lo, int hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    /** NaN gives {@code lo}. */
    public static float f(float v, float lo, float hi) {
        // Math.min and Math.max pass NaN through, so without this check NaN would come out of the
        // clamp unchanged.
        if (Float.isNaN(v)) return lo;
        return Math.max(lo, Math.min(hi, v));
    }

    /** Clamp to 0..1; NaN gives 0. */
    public static float f01(float v) {
        return f(v, 0f, 1f);
    }

    /** Always a valid slot index, 0..9, for any int. */
    public static int profileSlot(int slot) {
        return i(slot, 0, MAX_SLOT);
    }

    /** -1 (inherit) for any negative value, otherwise a slot 0..9. */
    public static int profileSlotOrInherit(int slot) {
        // Negative values never clamp up to slot 0: -7 gives -1, 12 gives 9 and 4 stays 4.
        return slot < 0 ? INHERIT : profileSlot(slot);
    }
}
