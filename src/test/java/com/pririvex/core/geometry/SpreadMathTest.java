/*
 * Checks SpreadMath, the functions behind the error offsets. rawMovement sums weighted movement
 * states; attackError, useError and rawAction build the action error; smoothAction and
 * smoothMovement move a value toward a target over one time step; fadeFactor turns action into
 * opacity. The Signals builder and time wrapping are checked too. All numbers use
 * SpreadSpec.DEFAULT unless a test rebuilds it.
 */
package com.pririvex.core.geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pririvex.core.model.SpreadSpec;

import org.junit.jupiter.api.Test;

/** Movement and action error from the spread weights, their smoothing and the fade. */
class SpreadMathTest {

    private static final SpreadSpec SP = SpreadSpec.DEFAULT;

    @Test
    void movementIsAWeightedSumOfStates() {
        // Sprint replaces walk (1 instead of 0.5 per unit of walk01), air adds 1.5.
        assertEquals(2.5f, SpreadMath.rawMovement(SP, true, 1f, true, false, false, false));
        // Movement is not clamped at zero, so a negative result passes through.
        assertEquals(-0.25f, SpreadMath.rawMovement(SP, false, 0.5f, false, true, false, false));
        Signals swimming = Signals.builder().swim(true).walk01(1f).build();
        // The Signals overload reads the same states from a Signals value, with the same weights.
        assertEquals(1.5f, SpreadMath.rawMovement(SP, swimming));
    }

    @Test
    void actionErrorFromAttackAndUse() {
        // At full weight the attack error is 1 - 0.25 = 0.75.
        assertEquals(0.75f, SpreadMath.attackError(SP, 0.25f, 0f, false));
        SpreadSpec hitsOnly = SP.toBuilder().hitsOnly(true).weightByAttackSpeed(true).build();
        // With hitsOnly, an attack gives no error unless the last flag is set; when it is, the
        // attack-speed weight gives 0.75 × 0.5 = 0.375.
        assertEquals(0f, SpreadMath.attackError(hitsOnly, 0.25f, 0.5f, false));
        assertEquals(0.375f, SpreadMath.attackError(hitsOnly, 0.25f, 0.5f, true));
        // The bow draw closes the use error with bowConverge, otherwise using holds it at 1.
        assertEquals(0.75f, SpreadMath.useError(SP, 0.25f, true));
        assertEquals(1f, SpreadMath.useError(SP.toBuilder().bowConverge(false).build(), 0.25f, true));
        assertEquals(0f, SpreadMath.useError(SP, 0f, false));
        // Sources by actionSource, combined by max.
        Signals s = Signals.builder().attackStrength01(0.5f).usingItem(true).bowDraw01(0.25f).build();
        // The default source gives the attack error, 1 - 0.5 = 0.5; sources 1 and 2 both give the
        // use error, 1 - 0.25 = 0.75.
        assertEquals(0.5f, SpreadMath.rawAction(SP, s));
        assertEquals(0.75f, SpreadMath.rawAction(SP.toBuilder().actionSource(2).build(), s));
        assertEquals(0.75f, SpreadMath.rawAction(SP.toBuilder().actionSource(1).build(), s));
    }

    @Test
    void smoothingRisesBySnapAndFallsByEase() {
        SpreadSpec sp = SP.toBuilder().actionSnapMs(0f).actionEaseMs(250f).moveSmoothMs(100f).build();
        // A snap time of zero jumps straight to the higher target.
        assertEquals(1f, SpreadMath.smoothAction(0f, 1f, 0.01f, sp));
        // One time constant keeps 1/e of the gap; a zero step keeps the value.
        assertEquals(Math.exp(-1), SpreadMath.smoothAction(1f, 0f, 0.25f, sp), 1e-6);
        assertEquals(0.3f, SpreadMath.smoothAction(0.3f, 1f, 0f, sp));
        // After 0.1 s at 100 ms, 1/e of the gap of 2 remains, so the value is 2 - 2/e ≈ 1.264.
        assertEquals(2f - 2f * Math.exp(-1), SpreadMath.smoothMovement(0f, 2f, 0.1f, sp), 1e-6);
    }

    @Test
    void fadeFollowsAction() {
        // With fading off the factor is always 1; with it on it is 1 - action, clamped at 0, so
        // action 2 gives 0.
        assertEquals(1f, SpreadMath.fadeFactor(false, 0.7f));
        assertEquals(0.25f, SpreadMath.fadeFactor(true, 0.75f));
        assertEquals(0f, SpreadMath.fadeFactor(true, 2f));
    }

    @Test
    void signalsBuilderSnapshotsAndStartsAtRest() {
        Signals.Builder b = Signals.builder();
        // A fresh builder holds the resting values.
        assertEquals(Signals.RESTING, b.build());
        Signals first = b.movement01(1f).build();
        Signals second = b.action01(0.5f).build();
        // A built value keeps what it had; the builder keeps everything set so far.
        assertEquals(0f, first.action01());
        assertEquals(1f, second.movement01());
        assertEquals(second, second.toBuilder().build());
        assertEquals(3f, second.withTime(3f).timeSeconds());
        assertEquals(1f, Signals.RESTING.health01());
        // Time wraps into 0 to 3600 s: 3610 becomes 10, -10 becomes 3590, and NaN becomes 0.
        assertEquals(10f, Signals.wrapTime(3610f));
        assertEquals(3590f, Signals.wrapTime(-10f));
        assertEquals(0f, Signals.wrapTime(Float.NaN));
    }
}
