package com.pririvex.client.signal;

import com.pririvex.core.model.TintSpec;

/**
 * The player's state for one frame in plain fields, written by the game side and read by
 * {@link SignalSampler}; reused, so {@link #clear()} resets every field.
 */
public final class PlayerSnapshot {
    public boolean sneak, sprint, elytra, onGround, swimming, underwater, riding, spectator;
    public boolean firstPerson;
    /** Blocks per tick. */
    public double horizontalSpeed;
    /** Cooldown progress at the frame's partial tick, and at partial tick 0 for the indicator. */
    public float attackStrength, indicatorStrength;
    public float attackDelayTicks;
    /** 0 off or other, 1 on the crosshair, 2 on the hotbar. */
    public int attackIndicator;
    public boolean attackReady;
    /** The main-hand item, compared by identity; null when the hand is empty. */
    public Object mainItem;
    public boolean crossbowCharged, usingItem, scoping;
    public int useTicks;
    /** 0 none or other, 1 bow, 2 crossbow, 3 trident. */
    public int useKind;
    public float bowPower;
    public int useDuration, useRemaining;
    public float health, maxHealth;
    /** A {@link TintSpec.Target} ordinal. */
    public int targetKind;
    public int teamColorArgb;
    public float miningProgress;

    public PlayerSnapshot() { clear(); }

    /** Zeroes everything; no target, white team colour and first person, like the sampler's rest. */
    public void clear() {
        sneak = sprint = elytra = onGround = swimming = underwater = riding = spectator = false;
        firstPerson = true;
        horizontalSpeed = 0.0;
        attackStrength = indicatorStrength = attackDelayTicks = 0f;
        attackIndicator = 0;
        attackReady = false;
        mainItem = null;
        crossbowCharged = usingItem = scoping = false;
        useTicks = useKind = useDuration = useRemaining = 0;
        bowPower = health = maxHealth = miningProgress = 0f;
        targetKind = TintSpec.Target.NONE.ordinal();
        teamColorArgb = 0xFFFFFFFF;
    }
}
