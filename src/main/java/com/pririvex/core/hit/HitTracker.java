/*
 * Keeps a list of pending swings between ticks, each with a baseline of the target's health and
 * hurt time. onSwing appends to the list. tick walks it in swing order, probes each target through
 * the caller's Probe into one shared Observation, and then grades the swing, drops it, or keeps it
 * with an updated baseline. A graded outcome first rebases every other pending swing at the same
 * target and then goes to the Sink. The Swing passed to onSwing can be cleared and reused, because
 * Pending copies what it needs.
 */
package com.pririvex.core.hit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Grades swings at living targets once the game shows their effect. A swing is recorded with the
 * attacker's and target's state from before the hit; each later tick probes the target, and the
 * first evidence decides: dead or removed is a kill, lost health or a fresh hurt is a hit
 * (critical when the swing met the critical-hit conditions). A swing with no evidence within
 * {@link #WINDOW_TICKS} is reported as blocked if the target held up its shield, otherwise dropped.
 * Targets are plain objects, so nothing here touches game types.
 */
public final class HitTracker {

    /** Ticks a swing waits for evidence; long enough for a server round trip. */
    public static final int WINDOW_TICKS = 10;

    /** Vanilla's critical hits need more than this attack strength. */
    public static final float CRIT_STRENGTH = 0.9f;

    /**
     * The grades the Sink receives; a dropped swing reports nothing.
     */
    public enum Outcome { HIT, CRITICAL, KILL, BLOCKED }

    /** Reads a target's current state into {@code out}; false when it cannot be observed. */
    @FunctionalInterface
    public interface Probe {
        /**
         * The shared Observation is not cleared before each call, so a probe that returns true
         * must set health, dead, removed and hurtTime itself.
         */
        boolean observe(Object target, Observation out);
    }

    @FunctionalInterface
    public interface Sink {
        void accept(Outcome outcome);
    }

    /** The attacker and target at the moment of the swing, before the hit is applied. */
    public static final class Swing {
        /**
         * The fields are public and mutable so a caller can fill one instance per swing; clear()
         * resets it to all zero and false.
         */
        public float attackStrength, fallDistance;
        public boolean onGround, onClimbable, inWater, blind, passenger, sprinting;
        public boolean targetLiving, targetAlive, targetBlocking;
        public float targetHealth;
        public int targetHurtTime;

        public void clear() {
            attackStrength = fallDistance = targetHealth = 0f;
            onGround = onClimbable = inWater = blind = passenger = sprinting = false;
            targetLiving = targetAlive = targetBlocking = false;
            targetHurtTime = 0;
        }

        /** The vanilla critical-hit test. */
        boolean critical() {
            // Every condition must hold: for example, a sprinting swing is never critical, and the
            // strength must exceed 0.9, not merely equal it.
            return attackStrength > CRIT_STRENGTH && fallDistance > 0f && !onGround && !onClimbable
                    && !inWater && !blind && !passenger && !sprinting && targetLiving;
        }
    }

    /** A target's state on a later tick. */
    public static final class Observation {
        public float health;
        public boolean dead, removed;
        public int hurtTime;

        public void clear() {
            health = 0f;
            dead = removed = false;
            hurtTime = 0;
        }
    }

    private static final class Pending {
        /**
         * Other swings at the same target are matched by reference with ==, not by equals.
         */
        final Object target;
        final boolean critical, blocking;
        float health;
        int hurtTime, age;
        boolean gone;

        Pending(Object target, Swing s) {
            this.target = target;
            // Critical and blocking are fixed at swing time; later ticks never change them.
            critical = s.critical();
            blocking = s.targetBlocking;
            // This is the baseline for the evidence test, and it moves forward on every tick that
            // brings no evidence.
            health = s.targetHealth;
            hurtTime = s.targetHurtTime;
        }
    }

    /**
     * Kept in swing order, which is the order in which outcomes reach the sink within a tick.
     */
    private final List<Pending> pending = new ArrayList<>();
    private final Observation observation = new Observation();

    /** Copies the swing; swings at non-living or already dead targets are ignored. */
    public void onSwing(Object target, Swing swing) {
        // A null target is ignored as well.
        if (target == null || !swing.targetLiving || !swing.targetAlive) return;
        pending.add(new Pending(target, swing));
    }

    public int pending() { return pending.size(); }

    public void clear() { pending.clear(); }

    /** Probes every pending swing once and reports each graded swing's outcome to the sink. */
    public void tick(Probe probe, Sink sink) {
        Observation o = observation;
        for (Iterator<Pending> it = pending.iterator(); it.hasNext(); ) {
            Pending p = it.next();
            Outcome outcome = null;
            // A target that can no longer be observed drops its swing ungraded.
            if (probe.observe(p.target, o)) {
                // Death is checked first, so it wins over damage seen on the same tick.
                if (o.dead || o.removed) {
                    // Only the first swing graded after the death claims the kill.
                    if (!p.gone) outcome = Outcome.KILL;
                } else if (o.health < p.health || o.hurtTime > p.hurtTime) {
                    // Health falling from 20 to 14, or hurtTime rising above the stored baseline,
                    // grades the swing.
                    outcome = p.critical ? Outcome.CRITICAL : Outcome.HIT;
                } else if (++p.age < WINDOW_TICKS) {
                    // hurtTime counts down after a hurt, so only a rise since the last look is new.
                    p.health = o.health;
                    // The continue below keeps the swing in the list with its new baseline.
                    p.hurtTime = o.hurtTime;
                    continue;
                } else if (p.blocking) {
                    // age reaches WINDOW_TICKS on the tenth tick without evidence. A target that
                    // was not blocking then falls through with no outcome.
                    outcome = Outcome.BLOCKED;
                }
            }
            // Every path that reaches this line ends the swing, whether it was graded or not.
            it.remove();
            // Dropped swings skip the rebase, so other swings at the same target keep their
            // baselines.
            if (outcome == null) continue;
            // The evidence is used up: other swings at the same target need damage of their own.
            for (Pending q : pending) {
                // The current swing has already been removed, so only the others match. Changing
                // their fields does not disturb the iterator.
                if (q.target == p.target) {
                    q.health = o.health;
                    q.hurtTime = o.hurtTime;
                    // After a kill, later swings at that target take the dead branch on the next
                    // tick and report nothing.
                    q.gone = outcome == Outcome.KILL;
                }
            }
            // Reported after the rebase, so a sink that calls pending() sees the list already
            // updated.
            sink.accept(outcome);
        }
    }
}
