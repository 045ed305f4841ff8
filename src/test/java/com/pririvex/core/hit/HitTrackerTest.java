/*
 * Checks HitTracker, which keeps each swing at a living, alive target pending and grades it on
 * later ticks by reading the target through a Probe. A drop in health or a fresh rise in hurtTime
 * counts as a hit, the same hit from a falling swing counts as a critical, and death counts as a
 * kill. A swing that sees no reaction within WINDOW_TICKS expires, as BLOCKED when the target was
 * blocking and otherwise with no outcome. A fake Target stands in for the game entity, and
 * outcomes are collected in order.
 */
package com.pririvex.core.hit;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pririvex.core.hit.HitTracker.Outcome;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Grading swings from what later ticks show of the target. */
class HitTrackerTest {

    /** A target whose state the probe reports. */
    private static final class Target {
        /**
         * Starts at 20, which the swing snapshot copies as its baseline.
         */
        float health = 20f;
        int hurtTime;
        boolean dead, removed, observable = true;
    }

    private final HitTracker tracker = new HitTracker();
    private final List<Outcome> outcomes = new ArrayList<>();
    /**
     * Clears the output before filling it so nothing carries over from another target, and returns
     * false when the target cannot be observed.
     */
    private final HitTracker.Probe probe = (t, out) -> {
        out.clear();
        Target target = (Target) t;
        if (!target.observable) return false;
        out.health = target.health;
        out.hurtTime = target.hurtTime;
        out.dead = target.dead;
        out.removed = target.removed;
        return true;
    };

    /**
     * A full-strength swing from the ground at a living, alive target, with the health and
     * hurtTime the tracker later compares against.
     */
    private static HitTracker.Swing swing(Target t) {
        HitTracker.Swing s = new HitTracker.Swing();
        s.attackStrength = 1f;
        s.onGround = true;
        s.targetLiving = true;
        s.targetAlive = true;
        s.targetHealth = t.health;
        s.targetHurtTime = t.hurtTime;
        return s;
    }

    private void ticks(int n) {
        // Each tick may pass outcomes to the callback, which appends them in order.
        for (int i = 0; i < n; i++) tracker.tick(probe, outcomes::add);
    }

    @Test
    void gradesHitCriticalAndKill() {
        Target a = new Target(), b = new Target(), c = new Target();
        HitTracker.Swing falling = swing(b);
        falling.onGround = false;
        // Off the ground with a fall distance, this swing can grade as a critical.
        falling.fallDistance = 1f;
        tracker.onSwing(a, swing(a));
        tracker.onSwing(b, falling);
        // The tracker copies the swing: the caller refills the same one for the next attack.
        HitTracker.Swing reused = swing(c);
        tracker.onSwing(c, reused);
        reused.onGround = false;
        reused.fallDistance = 1f;
        ticks(1);
        // No change on the first tick grades nothing and keeps all three swings pending.
        assertEquals(List.of(), outcomes);
        assertEquals(3, tracker.pending());
        a.health = 15f;
        b.hurtTime = 10;
        b.health = 12f;
        c.dead = true;
        ticks(1);
        // Outcomes arrive in swing order: the health drop gives a hit, the falling swing's hurt a
        // critical, and the death a kill.
        assertEquals(List.of(Outcome.HIT, Outcome.CRITICAL, Outcome.KILL), outcomes);
        assertEquals(0, tracker.pending());
    }

    @Test
    void unansweredSwingsExpireAsBlockedOrNothing() {
        Target shielded = new Target(), missed = new Target();
        HitTracker.Swing blocking = swing(shielded);
        blocking.targetBlocking = true;
        tracker.onSwing(shielded, blocking);
        tracker.onSwing(missed, swing(missed));
        // One tick short of the window, both swings are still pending.
        ticks(HitTracker.WINDOW_TICKS - 1);
        assertEquals(2, tracker.pending());
        ticks(1);
        // The blocked swing reports BLOCKED; the missed one expires without an outcome.
        assertEquals(List.of(Outcome.BLOCKED), outcomes);
        assertEquals(0, tracker.pending());
        // Unobservable targets drop their swing at once; dead or non-living targets are never tracked.
        Target gone = new Target();
        gone.observable = false;
        tracker.onSwing(gone, swing(gone));
        HitTracker.Swing dead = swing(gone);
        dead.targetAlive = false;
        tracker.onSwing(gone, dead);
        // Only the observable-looking first swing is pending; the dead target's swing was never
        // taken.
        assertEquals(1, tracker.pending());
        ticks(1);
        assertEquals(0, tracker.pending());
        // Dropping the unobservable swing adds no outcome, so only BLOCKED is in the list.
        assertEquals(1, outcomes.size());
    }

    @Test
    void oneHitIsGradedOnceWhateverTheSwings() {
        Target t = new Target();
        tracker.onSwing(t, swing(t));
        tracker.onSwing(t, swing(t));
        t.health = 15f;
        t.hurtTime = 10;
        ticks(1);
        // Two swings before one hurt give a single HIT.
        assertEquals(List.of(Outcome.HIT), outcomes);
        // hurtTime counting down is no new hurt; a fresh rise is.
        t.hurtTime = 9;
        ticks(1);
        assertEquals(1, outcomes.size());
        t.hurtTime = 10;
        t.dead = true;
        ticks(1);
        assertEquals(List.of(Outcome.HIT, Outcome.KILL), outcomes);
        // A pending swing is discarded by clear without being graded.
        tracker.onSwing(t, swing(new Target()));
        tracker.clear();
        assertEquals(0, tracker.pending());
    }
}
