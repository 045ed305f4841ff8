/*
 * Static helpers that read, build, blend, format and parse ARGB colours packed into one int. Alpha
 * is always taken with an unsigned shift, and the alpha-changing helpers all pass through
 * withAlphaByte.
 */
package com.pririvex.core.util;

/** Helpers over packed {@code 0xAARRGGBB} colours. */
public final class Argb {
    private Argb() {}

    /** The unsigned alpha byte, 0..255. */
    public static int alpha(int argb) {
        // The unsigned shift keeps high alphas positive; for example, 0x80FF0000 gives 128 rather
        // than a negative number.
        return argb >>> 24;
    }

    /** Alpha as 0..1. */
    public static float alphaF(int argb) {
        return alpha(argb) / 255f;
    }

    /** The colour without its alpha byte. */
    public static int rgb(int argb) {
        return argb & 0xFFFFFF;
    }

    public static boolean isInvisible(int argb) {
        return alpha(argb) == 0;
    }

    /** The colour with its alpha byte replaced; {@code alpha} is clamped to 0..255. */
    public static int withAlphaByte(int argb, int alpha) {
        return Clamp.i(alpha, 0, 255) << 24 | rgb(argb);
    }

    public static int opaque(int argb) {
        // The OR forces alpha to 0xFF whatever it was; for example, 0x00123456 becomes 0xFF123456.
        return 0xFF000000 | argb;
    }

    /** Alpha scaled by {@code factor} (clamped to 0..1), RGB kept. */
    public static int mulAlpha(int argb, float factor) {
        // For example, alpha 200 with factor 0.5 gives round(100.0) = 100, with the RGB unchanged.
        return withAlphaByte(argb, Math.round(alpha(argb) * Clamp.f01(factor)));
    }

    /** Per-channel interpolation, alpha included; t = 0 gives {@code from}, t = 1 gives {@code to}. */
    public static int lerp(int from, int to, float t) {
        float k = Clamp.f01(t);
        int out = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int a = from >>> shift & 0xFF, b = to >>> shift & 0xFF;
            // Each channel is rounded on its own; for example, 0x00 to 0xFF at t 0.5 gives 127.5,
            // which rounds to 128. The alpha byte at shift 24 may set the sign bit.
            out |= Math.round(a + (b - a) * k) << shift;
        }
        return out;
    }

    /** {@code RRGGBB} for an opaque colour, {@code AARRGGBB} otherwise; no leading '#'. */
    public static String toHex(int argb) {
        // For example, 0xFF00FF00 gives "00FF00" and 0x8000FF00 gives "8000FF00".
        return alpha(argb) == 0xFF
                ? String.format("%06X", rgb(argb))
                : String.format("%08X", argb);
    }

    /** An optional '#', then 6 or 8 hex digits. */
    public static boolean isHex(String s) {
        if (s == null) return false;
        String digits = s.startsWith("#") ? s.substring(1) : s;
        // Only six or eight digits are accepted, so a 3-digit short form or a 7-digit string is
        // refused.
        return (digits.length() == 6 || digits.length() == 8) && digits.chars().allMatch(c -> Character.digit(c, 16) >= 0);
    }

    /** Parses what {@link #isHex} accepts (6 digits are opaque); {@code fallback} otherwise. */
    public static int fromHexOr(String s, int fallback) {
        if (!isHex(s)) return fallback;
        String digits = s.startsWith("#") ? s.substring(1) : s;
        // parseUnsignedInt accepts 8-digit values above 7FFFFFFF, which come out as negative ints.
        int value = Integer.parseUnsignedInt(digits, 16);
        // Six digits carry no alpha and get 0xFF; eight digits keep their own alpha byte.
        return digits.length() == 6 ? opaque(value) : value;
    }
}
