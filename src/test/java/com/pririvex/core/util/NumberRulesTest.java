/*
 * Checks the number helpers: Clamp's slot and range limits, Fmt's slider text formatting and
 * parsing, and PixelAlign's offsets that keep the crosshair on the physical pixel grid. The
 * asserts pin extreme and invalid inputs, such as integer limits, NaN, negative zero and float
 * noise. They also pin exact zero offsets when a frame is already centred.
 */
package com.pririvex.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

/** Clamps, slider number text and pixel alignment. */
class NumberRulesTest {

    @Test
    void slotsAlwaysLandInsideTheTenSlots() {
        // The integer extremes land on 0 and 9 without overflow.
        assertEquals(0, Clamp.profileSlot(Integer.MIN_VALUE));
        assertEquals(9, Clamp.profileSlot(Integer.MAX_VALUE));
        assertEquals(4, Clamp.profileSlot(4));
        // Any negative becomes -1, the inherit value, while large values still clamp to 9.
        assertEquals(-1, Clamp.profileSlotOrInherit(-7));
        assertEquals(9, Clamp.profileSlotOrInherit(12));
        assertEquals(0f, Clamp.f01(Float.NaN));
        // 360 is clamped to the upper bound 300.
        assertEquals(300, Clamp.i(360, 140, 300));
    }

    @Test
    void sliderTextDropsNoiseAndRejectsGarbage() {
        // 0.37f * 100f is not exactly 37 as a float, and the noise is dropped from the text.
        assertEquals("37", Fmt.f(0.37f * 100f));
        assertEquals("0.35", Fmt.f(0.35000002f));
        assertEquals("-1.25", Fmt.f(-1.25f));
        // Negative zero prints as "0", not "-0".
        assertEquals("0", Fmt.f(-0.0f));
        assertEquals(2.5f, Fmt.parseFloat("2.5").value());
        assertFalse(Fmt.parseFloat("").valid());
        assertFalse(Fmt.parseFloat("NaN").valid());
        // Float.parseFloat would accept the "f" suffix, but here it is rejected.
        assertFalse(Fmt.parseFloat("1f").valid());
        assertEquals(3f, Fmt.parseFloatOr("abc", 3f));
    }

    @Test
    void vanillaShiftIsExactlyZeroWhenAlreadyCentred() {
        assertEquals(0.5f, PixelAlign.vanillaOffset(1280, 640, 2.0));
        assertEquals(0f, PixelAlign.vanillaOffset(1282, 641, 2.0));
        assertEquals(0f, PixelAlign.vanillaOffset(855, 855, 1.0));
        // An odd width keeps its middle pixel as the centre; scale 1.5 lands between GUI units.
        assertEquals(0f, PixelAlign.centreOffset(855, 855, 1.0));
        // 640 frame pixels at scale 1.5 are about 426.67 GUI units, about 0.67 past GUI unit 426.
        assertEquals(640 / 1.5f - 426, PixelAlign.centreOffset(1280, 853, 1.5), 1e-4);
        // A 1-unit rect at scale 2 starts one physical pixel before the pivot.
        assertEquals(-0.5f, PixelAlign.alignedStart(-0.5f, 1, 1, 2.0));
        // At scale 2 a physical pixel is half a GUI unit, so 1.3 snaps to the nearest half, 1.5.
        assertEquals(1.5f, PixelAlign.snap(1.3, 2.0));
    }
}
