/*
 * Checks the immutable crosshair model through its public builders and copy methods. Each edit
 * goes through toBuilder or withGroup and yields a new spec, while DEFAULT stays as the shared
 * starting point. Equality is checked one level down, into groups and tints. The tests also cover
 * how the resolved colour and vertical length read their switches, how visibility is derived from
 * every drawable part, and how the spread's action source index maps to attack and use.
 */
package com.pririvex.core.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Value equality, colour resolution, visibility and the spread's action sources. */
class CrosshairSpecTest {

    @Test
    void equalityReachesIntoNestedParts() {
        CrosshairSpec d = CrosshairSpec.DEFAULT;
        LineGroup g = d.group(5);
        // Clears only arm bit 0x04 of group 5; the check on 0x08 below shows that each arm is its
        // own bit and clearing one leaves the others set.
        CrosshairSpec edited = d.withGroup(5, g.toBuilder().arm(0x04, false).build());
        assertNotEquals(d, edited);
        assertFalse(edited.group(5).hasArm(0x04));
        assertTrue(edited.group(5).hasArm(0x08));
        // Setting the arm back makes the spec equal to DEFAULT again, so equality compares group
        // contents and not instances.
        assertEquals(d, edited.withGroup(5, edited.group(5).toBuilder().arm(0x04, true).build()));
        CrosshairSpec tinted = d.toBuilder()
                .healthTint(d.healthTint().toBuilder().mode(TintSpec.Mode.BLEND).build()).build();
        assertNotEquals(d, tinted);
        // Putting back the default tint restores equality, so the tint's mode takes part in the
        // outer spec's equals.
        assertEquals(d, tinted.toBuilder().healthTint(d.healthTint()).build());
    }

    @Test
    void colourAndVerticalLengthReadTheirSwitches() {
        CrosshairSpec d = CrosshairSpec.DEFAULT;
        assertEquals(ColorSpec.presetArgb(5), d.toBuilder().colorIndex(5).build().resolvedColor());
        // useCustomColor wins over colorIndex, so index 8 is ignored here and the custom ARGB
        // comes back unchanged.
        assertEquals(0xFF123456, d.toBuilder().customColor(0xFF123456).colorIndex(8).useCustomColor(true)
                .build().resolvedColor());
        LineGroup g = d.group(0).toBuilder().length(6f).lengthVertical(9f).build();
        // While length is linked, the vertical length follows length (6), and the stored 9 is
        // ignored until lengthUnlinked is set.
        assertEquals(6f, g.effectiveLengthVertical());
        assertEquals(9f, g.toBuilder().lengthUnlinked(true).build().effectiveLengthVertical());
    }

    @Test
    void defaultDrawsAndInvisibleMeansNothingCanDraw() {
        CrosshairSpec d = CrosshairSpec.DEFAULT;
        assertEquals(CrosshairSpec.GROUPS, d.groups().size());
        assertFalse(d.isInvisible());
        assertTrue(d.group(0).show() && d.group(0).opacity() > 0 && d.group(0).length() > 0);
        assertTrue(d.toBuilder().hidden(true).build().isInvisible());
        // Turns off the hit marker and every group, the parts a default spec can draw, so only
        // when all are off does isInvisible hold.
        CrosshairSpec bare = d.toBuilder().hitMarker(d.hitMarker().toBuilder().show(false).build()).build();
        for (int i = 0; i < CrosshairSpec.GROUPS; i++) bare = bare.withGroup(i, bare.group(i).toBuilder().show(false).build());
        assertTrue(bare.isInvisible());
        // A centre dot alone is enough to make the spec visible again.
        assertFalse(bare.toBuilder().dotShow(true).build().isInvisible());
    }

    @Test
    void actionSourceReadsLikeTheClampedLabel() {
        // Rows are indexed by source + 1: -1 reads like 0 (attack only), 1 is use only, 2 is both,
        // and 3 reads like 2.
        boolean[][] expected = { { true, false }, { true, false }, { false, true }, { true, true }, { true, true } };
        for (int s = -1; s <= 3; s++) {
            SpreadSpec sp = SpreadSpec.DEFAULT.toBuilder().actionSource(s).build();
            assertEquals(expected[s + 1][0], sp.usesAttackSource(), "attack " + s);
            assertEquals(expected[s + 1][1], sp.usesUseSource(), "use " + s);
        }
    }
}
