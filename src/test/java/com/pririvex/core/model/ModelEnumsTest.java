/*
 * Checks the model's index-backed enums and a few constants other code depends on. One generic
 * helper checks every enum the same way, with values() as the reference list. Every constant must
 * survive index and byIndex, and any index outside 0..count-1 must fall back to the first
 * constant. The second test pins the zero ordinal of TintSpec.Target.NONE, the trigger ids and
 * value requirements, the shape kinds and two colour presets.
 */
package com.pririvex.core.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.IntFunction;
import java.util.function.ToIntFunction;

import org.junit.jupiter.api.Test;

/** Index round trips, bad indexes and the constants other code relies on. */
class ModelEnumsTest {

    /**
     * Takes the enum's values(), its count and its two index functions, so one body covers every
     * enum.
     */
    private static <E extends Enum<E>> void roundTrips(E[] all, int count, IntFunction<E> byIndex,
            ToIntFunction<E> index) {
        // count must equal the number of constants, or byIndex could return a constant for an
        // index that has none.
        assertEquals(all.length, count);
        for (E e : all) assertEquals(e, byIndex.apply(index.applyAsInt(e)));
        // Both -1 and count (one past the last index) must give the first constant, not an
        // exception or null.
        assertEquals(all[0], byIndex.apply(-1));
        assertEquals(all[0], byIndex.apply(count));
    }

    @Test
    void everyEnumRoundTripsAndFallsBackToItsFirstConstant() {
        roundTrips(Shape.values(), Shape.count(), Shape::byIndex, Shape::index);
        roundTrips(DotSpec.DotShape.values(), DotSpec.DotShape.count(), DotSpec.DotShape::byIndex,
                DotSpec.DotShape::index);
        roundTrips(DotSpec.DotDynamic.values(), DotSpec.DotDynamic.count(), DotSpec.DotDynamic::byIndex,
                DotSpec.DotDynamic::index);
        roundTrips(HitMarkerSpec.MarkerShape.values(), HitMarkerSpec.MarkerShape.count(),
                HitMarkerSpec.MarkerShape::byIndex, HitMarkerSpec.MarkerShape::index);
        roundTrips(HitMarkerSpec.EaseMode.values(), HitMarkerSpec.EaseMode.count(), HitMarkerSpec.EaseMode::byIndex,
                HitMarkerSpec.EaseMode::index);
        roundTrips(RingSpec.Source.values(), RingSpec.Source.count(), RingSpec.Source::byIndex,
                RingSpec.Source::index);
        roundTrips(TintSpec.Mode.values(), TintSpec.Mode.count(), TintSpec.Mode::byIndex, TintSpec.Mode::index);
        roundTrips(TintSpec.Target.values(), TintSpec.Target.count(), TintSpec.Target::byIndex,
                TintSpec.Target::index);
        roundTrips(ContextRule.Trigger.values(), ContextRule.Trigger.count(), ContextRule.Trigger::byIndex,
                ContextRule.Trigger::index);
    }

    @Test
    void constantsOtherCodeReliesOn() {
        // A cleared snapshot (0) must read as no target; off tints leave the colour alone.
        assertEquals(0, TintSpec.Target.NONE.ordinal());
        // The default spec's target tint is off, so by default no colour change comes from the
        // target.
        assertTrue(CrosshairSpec.DEFAULT.targetTint().isOff());
        // Only this trigger's id text is pinned; the loop below uses each id as the failure
        // message.
        assertEquals("held_item_tag", ContextRule.Trigger.HELD_ITEM_TAG.id());
        for (ContextRule.Trigger t : ContextRule.Trigger.values()) {
            // Exactly the two held-item triggers need a value (an item id or tag); every other
            // trigger must report false.
            assertEquals(t == ContextRule.Trigger.HELD_ITEM_ID || t == ContextRule.Trigger.HELD_ITEM_TAG,
                    t.requiresValue(), t.id());
        }
        // LINES is per arm and not radial, CIRCLE the reverse, so the two kinds never overlap for
        // these shapes.
        assertTrue(Shape.LINES.isPerArm() && !Shape.LINES.isRadial());
        assertTrue(Shape.CIRCLE.isRadial() && !Shape.CIRCLE.isPerArm());
        // Preset 7 is opaque red, the colour CrosshairJobsTest looks for.
        assertEquals(0xFFFF0000, ColorSpec.presetArgb(7));
        // Index 8 reads the same as preset 0.
        assertEquals(ColorSpec.presetArgb(0), ColorSpec.presetArgb(8));
    }
}
