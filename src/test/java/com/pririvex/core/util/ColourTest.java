/*
 * Checks the colour helpers: Argb for hex text, channel mixing and alpha, and Hsv for hue,
 * saturation and value conversion. The hex cases cover how opaque and translucent colours print
 * and parse, and that bad text falls back to a given colour. The channel cases show lerp and
 * mulAlpha work on each byte separately, rounding and clamping. The HSV cases cover hue wrap, grey
 * and round trips.
 */
package com.pririvex.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The colour rules the picker, the swatches and the painter rest on. */
class ColourTest {

    @Test
    void hexFieldRoundTripsOpaqueAndTranslucentColours() {
        // Opaque colours print as six digits without alpha; any other alpha prints all eight.
        assertEquals("12AB34", Argb.toHex(0xFF12AB34));
        assertEquals("8012AB34", Argb.toHex(0x8012AB34));
        // Lowercase text with a leading # is accepted, and six digits gain opaque alpha.
        assertEquals(0xFF12AB34, Argb.fromHexOr("#12ab34", 0));
        assertEquals(0x8012AB34, Argb.fromHexOr(Argb.toHex(0x8012AB34), 0));
        // Incomplete or garbage text keeps the current colour.
        assertFalse(Argb.isHex("#12AB3"));
        assertFalse(Argb.isHex("GG0000"));
        // On invalid text the fallback, 7 here, is returned unchanged.
        assertEquals(7, Argb.fromHexOr("#12AB3", 7));
    }

    @Test
    void channelsStaySeparate() {
        assertEquals(0xFF00FF00, Argb.lerp(0xFF00FF00, 0x00FF0000, 0f));
        assertEquals(0x00FF0000, Argb.lerp(0xFF00FF00, 0x00FF0000, 1f));
        // Each channel mixes on its own; 255 * 0.5 = 127.5 comes out as 0x80, so halves round up.
        assertEquals(0x80808080, Argb.lerp(0x00000000, 0xFFFFFFFF, 0.5f));
        assertEquals(0xFF, Argb.alpha(0xFF123456));
        assertEquals(0x80123456, Argb.mulAlpha(0xFF123456, 0.5f));
        // Factors above 1 clamp alpha at 0xFF instead of overflowing into the red byte.
        assertEquals(0xFF123456, Argb.mulAlpha(0xFF123456, 3f));
        assertTrue(Argb.isInvisible(Argb.mulAlpha(0xFF123456, 0f)));
    }

    @Test
    void hueWrapsAndRoundTrips() {
        // Hue 360 wraps to 0, red.
        assertEquals(0xFFFF0000, Hsv.hsvToRgb(360f, 1f, 1f));
        assertEquals(0xFFFFFF00, Hsv.hsvToRgb(60f, 1f, 1f));
        assertEquals(0xFF0000FF, Hsv.hsvToRgb(240f, 1f, 1f));
        // With zero saturation the hue is ignored and full value gives white.
        assertEquals(0xFFFFFFFF, Hsv.hsvToRgb(200f, 0f, 1f));
        int c = 0x336699;
        Hsv hsv = Hsv.fromRgb(c);
        // fromRgb takes a colour without alpha; converting back adds opaque alpha and must give
        // the same channels.
        assertEquals(0xFF000000 | c, Hsv.hsvToRgb(hsv.h(), hsv.s(), hsv.v()));
        assertEquals(0f, Hsv.fromRgb(0xFF808080).s());
    }
}
