/*
 * Converts a packed ARGB int to hue, saturation and value and back, using the six-sector hexagon
 * formulas. The reverse conversion clamps saturation and value, wraps any hue and always sets
 * alpha to 0xFF. A round trip can differ by one step per channel, because each channel is rounded
 * to 0..255.
 */
package com.pririvex.core.util;

/** A colour as hue (degrees, 0..360), saturation and value (0..1). */
public record Hsv(float h, float s, float v) {

    /** Alpha is ignored; greys give hue 0 and saturation 0. */
    public static Hsv fromRgb(int argb) {
        // Shift binds tighter than &, so each term is (argb >> n) & 0xFF; the mask also drops the
        // sign bits when alpha is high.
        float r = (argb >> 16 & 0xFF) / 255f, g = (argb >> 8 & 0xFF) / 255f, b = (argb & 0xFF) / 255f;
        float max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b));
        float delta = max - min;
        float h = 0f;
        // A zero delta is a grey: the hue stays 0 and the divisions below never see a zero
        // divisor.
        if (delta > 0f) {
            // Java's % keeps the sign of its left side, so a red with more blue than green gives a
            // negative hue. For example, r 1, g 0, b 0.502 gives -30.1, and the step below turns
            // that into 329.9.
            if (max == r) h = 60f * (((g - b) / delta) % 6f);
            else if (max == g) h = 60f * ((b - r) / delta + 2f);
            else h = 60f * ((r - g) / delta + 4f);
            if (h < 0f) h += 360f;
        }
        // Black has max 0, so saturation is set to 0 instead of dividing 0 by 0.
        return new Hsv(h, max == 0f ? 0f : delta / max, max);
    }

    /** An opaque colour; a hue of 360 wraps to red. */
    public static int hsvToRgb(float hDeg, float s, float v) {
        // The double modulo maps any hue, negative or past 360, into 0..360, then into sectors of
        // 60 degrees: -30 becomes 330, which is sector 5.5.
        float h = ((hDeg % 360f) + 360f) % 360f / 60f;
        float sat = Clamp.f01(s), val = Clamp.f01(v);
        float c = val * sat;
        // x is the middle component: it peaks at c in the middle of each odd sector and falls to 0
        // at the sector edges.
        float x = c * (1f - Math.abs(h % 2f - 1f));
        float r, g, b;
        // Truncation picks sectors 0 to 5; default handles sector 5.
        switch ((int) h) {
            case 0 -> { r = c; g = x; b = 0f; }
            case 1 -> { r = x; g = c; b = 0f; }
            case 2 -> { r = 0f; g = c; b = x; }
            case 3 -> { r = 0f; g = x; b = c; }
            case 4 -> { r = x; g = 0f; b = c; }
            default -> { r = c; g = 0f; b = x; }
        }
        // m lifts all three channels equally, so the largest one equals val.
        float m = val - c;
        return 0xFF000000 | channel(r + m) << 16 | channel(g + m) << 8 | channel(b + m);
    }

    private static int channel(float f) {
        // The clamp catches float sums that land just outside 0..1 before they are scaled to a
        // byte.
        return Math.round(Clamp.f01(f) * 255f);
    }
}
