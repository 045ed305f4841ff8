/*
 * Turns floats into short decimal text and reads user text back, with the same result in every
 * locale. Formatting rounds the float's shortest decimal form with BigDecimal, so float noise
 * disappears. Parsing never throws; it answers a FloatResult whose valid flag callers must check
 * before they use the value.
 */
package com.pririvex.core.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** Number text for the slider fields and share codes, independent of the locale. */
public final class Fmt {
    private Fmt() {}

    /** The result of parsing user text. */
    public record FloatResult(boolean valid, float value) {
        /**
         * One shared instance for every rejected input; its value of 0 means nothing.
         */
        static final FloatResult INVALID = new FloatResult(false, 0f);
    }

    /** At most two decimals, trailing zeros dropped: 37f gives "37", 0.35000002f gives "0.35". */
    public static String f(float v) {
        return f(v, 2);
    }

    /** At most {@code decimals} decimals, rounded half up, trailing zeros dropped, never "-0". */
    public static String f(float v, int decimals) {
        // BigDecimal cannot hold NaN or the infinities, so their Float.toString text ("NaN",
        // "Infinity") is returned as it is.
        if (!Float.isFinite(v)) return Float.toString(v);
        // Float.toString gives the shortest decimal that reads back as the same float, so rounding
        // works on the digits a user sees and not on the float's longer binary expansion.
        BigDecimal d = new BigDecimal(Float.toString(v)).setScale(decimals, RoundingMode.HALF_UP)
                .stripTrailingZeros();
        // Any zero result is printed as "0", whatever its scale; for example, 0.004f at two
        // decimals rounds to zero.
        if (d.signum() == 0) return "0";
        // toPlainString avoids exponent form: 100f strips to 1E+2, which toString would print as
        // "1E+2", but this prints "100".
        return d.toPlainString();
    }

    public static String i(int v) {
        return Integer.toString(v);
    }

    /** Plain decimal text; empty, garbage, NaN and infinities are invalid. */
    public static FloatResult parseFloat(String s) {
        // Float.parseFloat throws NullPointerException on null, which the catch below would not
        // handle, so null is rejected here.
        if (s == null || s.isEmpty()) return FloatResult.INVALID;
        try {
            float v = Float.parseFloat(s);
            // Float.parseFloat also takes "NaN", "Infinity" and type suffixes such as "1f".
            if (!Float.isFinite(v) || !Character.isDigit(s.charAt(s.length() - 1))) return FloatResult.INVALID;
            return new FloatResult(true, v);
        } catch (NumberFormatException e) {
            return FloatResult.INVALID;
        }
    }

    public static float parseFloatOr(String s, float fallback) {
        FloatResult r = parseFloat(s);
        // Every invalid case, null included, gives the fallback.
        return r.valid() ? r.value() : fallback;
    }
}
