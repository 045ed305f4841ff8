/*
 * Turns the local player's current state into a Signals record for spread and tint consumers, once
 * per call to sample. sample advances a private clock and reads a PlayerSnapshot through McCompat.
 * It scales speed, attack, item use and health to 0..1 and smooths movement with a SpringDamper
 * and action error with SpreadMath, then builds the result with one reused builder. When no player
 * can be read, idle() lets the smoothed values decay toward zero and emits neutral signals.
 * onAttack and setHitMarker inject events between samples, and the getters expose state cached by
 * the latest sample.
 */
package com.pririvex.client.signal;

import com.pririvex.compat.McCompat;
import com.pririvex.core.geometry.Signals;
import com.pririvex.core.geometry.SpreadMath;
import com.pririvex.core.model.SpreadSpec;
import com.pririvex.core.model.TintSpec;
import com.pririvex.core.profile.ContextResolver;
import com.pririvex.core.util.Clamp;

import net.minecraft.class_310;

public final class SignalSampler {

    /**
     * Horizontal speed per tick that maps to walk01 = 1: 0.1079 gives 0.5, and any speed at or
     * above this value clamps to 1.
     */
    public static final float BASE_WALK_SPEED_PER_TICK = 0.2158f;

    /**
     * Together with SLOWEST_ATTACK_DELAY_TICKS this bounds attackSpeedWeight. Delays of 5 or less
     * weigh 0, delays of 20 or more weigh 1, and delays in between rise linearly.
     */
    public static final float FASTEST_ATTACK_DELAY_TICKS = 5f;

    public static final float SLOWEST_ATTACK_DELAY_TICKS = 20f;

    public static final float DRAW_TICKS_FULL = 20f;

    /**
     * After onAttack, attackHit stays set for at most this many seconds of the sampler's own
     * clock, or until attack strength recovers, whichever comes first.
     */
    public static final float ATTACK_HIT_WINDOW_SECONDS = 2f;

    /**
     * Strength at or above this clears attackHit; it sits just under 1 so a strength of 0.9999
     * that never reaches exactly 1 still counts as recovered.
     */
    private static final float ATTACK_RECOVERED = 0.9999f;

    /**
     * Reused by sample and idle. Both set the same full list of fields before build, so no value
     * from an earlier call survives through an unset field.
     */
    private final Signals.Builder builder = Signals.builder();
    private final SpringDamper movement = new SpringDamper();
    /**
     * Smoothed action error carried from sample to sample as the previous value passed into
     * SpreadMath.smoothAction.
     */
    private float action01;
    /**
     * Zero means no earlier sample; advanceClock then reports a zero delta instead of a huge one.
     * reset sets it back to zero.
     */
    private long lastNanos;
    /**
     * Sum of clamped frame deltas, not wall time, so a long stall advances it by at most 0.25 s.
     * reset does not clear it, so timeSeconds keeps running across resets.
     */
    private double clockSeconds;
    private float deltaSeconds;
    private float partialTick;

    /**
     * Compared by identity in sample, so the item id and tag set are rebuilt only when the
     * main-hand item object changes.
     */
    private Object heldItem;
    private final PlayerSnapshot snap = new PlayerSnapshot();
    private String heldItemId = "";
    private ContextResolver.TagMatcher heldItemTags = ContextResolver.TagMatcher.NONE;
    private int contextFlags;
    private boolean usingSpyglass;
    private boolean drawing;
    private boolean crossbowCharged;
    private boolean riding;
    private boolean underwater;
    private boolean firstPerson;
    private boolean spectator;
    /**
     * Mode code copied from the snapshot; 1 is the default and is the only value
     * attackIndicatorOnCrosshair reports as true.
     */
    private int attackIndicator = 1;
    private float indicatorStrength01 = 1.0f;
    private boolean attackReady;

    /**
     * Set by onAttack and cleared in sample once strength recovers or attackHitUntil passes; it
     * feeds SpreadMath.attackError.
     */
    private boolean attackHit;
    private double attackHitUntil;
    /**
     * Hit-marker fields are written only by setHitMarker and passed straight into Signals. idle
     * emits them as false without clearing them, so they reappear on the next real sample.
     */
    private boolean hitActive;
    private float hitAge01;
    private boolean hitCritical;
    private boolean hitKill;
    private boolean hitBlocked;

    private Signals last = Signals.RESTING;

    /**
     * Convenience overload that takes the client from the static class_310.method_1551 accessor.
     */
    public Signals sample(SpreadSpec spread) {
        return sample(class_310.method_1551(), spread);
    }

    public Signals sample(class_310 mc, SpreadSpec spread) {
        // A null spec falls back to SpreadSpec.DEFAULT, so every later sp call is safe from null.
        SpreadSpec sp = spread == null ? SpreadSpec.DEFAULT : spread;
        // The clock advances before the player is read, so idle frames also move time forward and
        // smoothing deltas stay continuous.
        advanceClock();
        float pt = McCompat.partialTick(mc);
        // readPlayer returns false when there is no player; idle then decays the smoothed state
        // instead of reading the snapshot.
        if (!McCompat.readPlayer(mc, pt, snap)) return idle();
        partialTick = pt;

        boolean sneak = snap.sneak;
        boolean sprint = snap.sprint;
        boolean glide = snap.elytra;
        boolean air = !snap.onGround;
        boolean swim = snap.swimming || snap.underwater;
        underwater = snap.underwater;
        riding = snap.riding;
        spectator = snap.spectator;
        firstPerson = snap.firstPerson;

        float walk01 = Clamp.f01((float) (snap.horizontalSpeed / BASE_WALK_SPEED_PER_TICK));
        float attackStr = Clamp.f01(snap.attackStrength);
        float attackSpeed = attackSpeedWeight(snap.attackDelayTicks);
        attackIndicator = snap.attackIndicator;
        indicatorStrength01 = Clamp.f01(snap.indicatorStrength);
        attackReady = snap.attackReady;

        // Expiry is checked before attackHit feeds attackError below, so a recovered or timed-out
        // hit no longer adds error in this frame.
        if (attackHit && (attackStr >= ATTACK_RECOVERED || clockSeconds > attackHitUntil)) {
            attackHit = false;
        }

        if (snap.mainItem != heldItem) {
            heldItem = snap.mainItem;
            heldItemId = McCompat.itemId(heldItem);
            // The method reference binds to the set built now, so later contains calls test this
            // item's tags until the held item changes.
            heldItemTags = McCompat.itemTags(heldItem)::contains;
        }
        crossbowCharged = snap.crossbowCharged;

        boolean using = snap.usingItem;
        float draw01 = 0f;
        float useProgress01 = 0f;
        drawing = false;
        usingSpyglass = snap.scoping;
        if (using) {
            int ticks = snap.useTicks;
            // Any nonzero useKind counts as drawing. Only kind 1 takes its draw from bowPower;
            // other drawing kinds ramp with use ticks.
            drawing = snap.useKind != 0;
            if (snap.useKind == 1) {
                draw01 = Clamp.f01(snap.bowPower);
            } else if (drawing) {
                // Linear ramp over DRAW_TICKS_FULL: 10 use ticks gives 0.5, and 20 or more gives
                // 1.
                draw01 = Clamp.f01(ticks / DRAW_TICKS_FULL);
            }
            if (drawing) {
                useProgress01 = draw01;
            } else {
                // For other uses, progress is the elapsed fraction: a duration of 32 with 8
                // remaining gives 0.75. A duration of zero or less leaves progress at 0.
                int dur = snap.useDuration;
                if (dur > 0) {
                    useProgress01 = Clamp.f01(1f - (float) snap.useRemaining / dur);
                }
            }
        }

        float maxHealth = snap.maxHealth;
        // A max health of zero or less gives 0 instead of dividing by zero.
        float health01 = maxHealth > 0f ? Clamp.f01(snap.health / maxHealth) : 0f;

        int targetKind = snap.targetKind;
        int teamColorArgb = snap.teamColorArgb;

        float rawMove = SpreadMath.rawMovement(sp, sprint, walk01, air, sneak, swim, glide);
        float movement01 = movement.update(rawMove, deltaSeconds, sp.moveSmoothMs());

        float rawAction = 0f;
        // When both sources are enabled the larger error wins, and with neither enabled the raw
        // action error is 0.
        if (sp.usesAttackSource()) rawAction = SpreadMath.attackError(sp, attackStr, attackSpeed, attackHit);
        if (sp.usesUseSource()) rawAction = Math.max(rawAction, SpreadMath.useError(sp, draw01, using));
        action01 = SpreadMath.smoothAction(action01, rawAction, deltaSeconds, sp);

        // Bit layout: 1 spectator, 2 spyglass, 4 drawing, 8 crossbow charged, 0x10 riding, 0x20
        // underwater, 0x40 elytra, 0x80 sneak. idle sets it to 0.
        int flags = 0;
        if (spectator) flags |= 1;
        if (usingSpyglass) flags |= 2;
        if (drawing) flags |= 4;
        if (crossbowCharged) flags |= 8;
        if (riding) flags |= 0x10;
        if (underwater) flags |= 0x20;
        if (glide) flags |= 0x40;
        if (sneak) flags |= 0x80;
        contextFlags = flags;

        last = builder
                .movement01(movement01).action01(action01)
                .attackStrength01(attackStr).attackSpeedScale(attackSpeed).attackHit(attackHit)
                .usingItem(using).bowDraw01(draw01).useProgress01(useProgress01)
                .miningProgress01(snap.miningProgress)
                .health01(health01).targetKind(targetKind).teamColorArgb(teamColorArgb)
                .sprint(sprint).sneak(sneak).air(air).swim(swim).elytra(glide)
                .walk01(walk01)
                .hitActive(hitActive).hitAge01(hitAge01).hitCritical(hitCritical)
                .hitKill(hitKill).hitBlocked(hitBlocked)
                .timeSeconds(wrappedClock())
                .build();
        return last;
    }

    public Signals last() { return last; }
    public String heldItemId() { return heldItemId; }
    public ContextResolver.TagMatcher tagMatcher() { return heldItemTags; }
    public int contextFlags() { return contextFlags; }
    public float partialTick() { return partialTick; }

    /**
     * Clamped frame delta from the latest sample, between 0 and 0.25 s.
     */
    public float deltaSeconds() { return deltaSeconds; }

    /**
     * Same wrapped time value that the latest Signals carried.
     */
    public float timeSeconds() { return wrappedClock(); }

    public boolean usingSpyglass() { return usingSpyglass; }
    public boolean drawing() { return drawing; }
    public boolean crossbowCharged() { return crossbowCharged; }
    public boolean riding() { return riding; }
    public boolean underwater() { return underwater; }
    public boolean firstPerson() { return firstPerson; }
    public boolean spectator() { return spectator; }
    public boolean attackIndicatorOnCrosshair() { return attackIndicator == 1; }
    public float indicatorStrength01() { return indicatorStrength01; }
    public boolean attackReady() { return attackReady; }

    /**
     * Opens a hit window of ATTACK_HIT_WINDOW_SECONDS measured on the sampler clock; the hit flag
     * takes effect on the next sample.
     */
    public void onAttack(boolean hit) {
        attackHit = hit;
        attackHitUntil = clockSeconds + ATTACK_HIT_WINDOW_SECONDS;
    }

    /**
     * Only age01 is clamped to 0..1; the other values are stored as given until the next call.
     */
    public void setHitMarker(boolean active, float age01, boolean critical, boolean kill, boolean blocked) {
        hitActive = active;
        hitAge01 = Clamp.f01(age01);
        hitCritical = critical;
        hitKill = kill;
        hitBlocked = blocked;
    }

    /**
     * Restores the same defaults idle uses and also clears the smoothers and hit window. Because
     * lastNanos becomes 0, the next sample sees a zero delta.
     */
    public void reset() {
        movement.reset(0f);
        action01 = 0f;
        lastNanos = 0L;
        deltaSeconds = 0f;
        partialTick = 0f;
        heldItem = null;
        heldItemId = "";
        heldItemTags = ContextResolver.TagMatcher.NONE;
        contextFlags = 0;
        usingSpyglass = false;
        drawing = false;
        crossbowCharged = false;
        riding = false;
        underwater = false;
        firstPerson = true;
        spectator = false;
        attackIndicator = 1;
        indicatorStrength01 = 1.0f;
        attackReady = false;
        attackHit = false;
        attackHitUntil = 0.0;
        hitActive = false;
        hitAge01 = 0f;
        hitCritical = false;
        hitKill = false;
        hitBlocked = false;
        last = Signals.RESTING;
    }

    private void advanceClock() {
        long nowNs = System.nanoTime();
        if (lastNanos == 0L) {
            deltaSeconds = 0f;
        } else {
            double dt = (nowNs - lastNanos) / 1.0e9;
            // A negative or NaN delta becomes 0 and anything over 0.25 s is capped, so a 1 s hitch
            // advances smoothing by only 0.25 s.
            if (!(dt > 0.0)) dt = 0.0;
            else if (dt > 0.25) dt = 0.25;
            deltaSeconds = (float) dt;
        }
        lastNanos = nowNs;
        clockSeconds += deltaSeconds;
    }

    private float wrappedClock() {
        // The clock is reduced modulo PERIOD_SECONDS in double precision before the float cast,
        // then passed through Signals.wrapTime.
        return Signals.wrapTime((float) (clockSeconds % Signals.PERIOD_SECONDS));
    }

    /**
     * Decays movement and action toward 0 with the DEFAULT spec's smoothing, since no caller spec
     * is used here, and reports neutral values: full attack strength, full health, no target,
     * white team colour.
     */
    private Signals idle() {
        partialTick = 0f;
        movement.update(0f, deltaSeconds, SpreadSpec.DEFAULT.moveSmoothMs());
        action01 = SpreadMath.smoothAction(action01, 0f, deltaSeconds, SpreadSpec.DEFAULT);
        heldItem = null;
        heldItemId = "";
        heldItemTags = ContextResolver.TagMatcher.NONE;
        contextFlags = 0;
        usingSpyglass = false;
        drawing = false;
        crossbowCharged = false;
        riding = false;
        underwater = false;
        firstPerson = true;
        spectator = false;
        indicatorStrength01 = 1.0f;
        attackReady = false;
        attackHit = false;
        last = builder
                .movement01(movement.value()).action01(action01)
                .attackStrength01(1f).attackSpeedScale(0f).attackHit(false)
                .usingItem(false).bowDraw01(0f).useProgress01(0f).miningProgress01(0f).health01(1f)
                .targetKind(TintSpec.Target.NONE.ordinal()).teamColorArgb(0xFFFFFFFF)
                .sprint(false).sneak(false).air(false).swim(false).elytra(false).walk01(0f)
                .hitActive(false).hitAge01(0f).hitCritical(false).hitKill(false).hitBlocked(false)
                .timeSeconds(wrappedClock())
                .build();
        return last;
    }

    private static float attackSpeedWeight(float attackDelayTicks) {
        // Written as !(x > 5) so NaN also returns 0. Example: a delay of 12.5 gives (12.5 - 5) /
        // 15 = 0.5.
        if (!(attackDelayTicks > FASTEST_ATTACK_DELAY_TICKS)) return 0f;
        return Clamp.f01((attackDelayTicks - FASTEST_ATTACK_DELAY_TICKS)
                / (SLOWEST_ATTACK_DELAY_TICKS - FASTEST_ATTACK_DELAY_TICKS));
    }
}
