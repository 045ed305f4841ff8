/*
 * Turns a frame's Signals and a SpreadSpec into raw movement and action errors, then smooths them
 * over time with exponential easing. Each frame, callers compute rawMovement and rawAction and
 * pass them, with the previous smoothed value and the frame's delta, into smoothMovement and
 * smoothAction. fadeFactor can then be applied to the smoothed action. Every method is static and
 * keeps no state, so the smoothed values live with the caller.
 */
package com.pririvex.core.geometry;

import com.pririvex.core.model.SpreadSpec;
import com.pririvex.core.util.Clamp;

/**
 * The spread signals: movement error as a weighted sum of movement states, action error from the
 * attack cooldown or item use, their smoothing, and the action fade.
 */
public final class SpreadMath {
    private SpreadMath() {}

    /**
     * Walking adds its weight times walk01, or the sprint weight instead while sprinting; every
     * other active state adds its own weight. Nothing is clamped, so negative weights can pull the
     * sum below 0.
     */
    public static float rawMovement(SpreadSpec sp, boolean sprint, float walk01, boolean air,
                                    boolean sneak, boolean swim, boolean glide) {
        // Sprint replaces the walk weight rather than adding to it: walk01 0.5 with a sprint
        // weight of 2 gives 1. Air, sneak, swim and glide then add on top.
        float m = walk01 * (sprint ? sp.wSprint() : sp.wWalk());
        if (air) m += sp.wAir();
        if (sneak) m += sp.wSneak();
        if (swim) m += sp.wSwim();
        if (glide) m += sp.wElytra();
        return m;
    }

    public static float rawMovement(SpreadSpec sp, Signals s) {
        // The elytra flag feeds the glide argument.
        return rawMovement(sp, s.sprint(), s.walk01(), s.air(), s.sneak(), s.swim(), s.elytra());
    }

    /** The action sources the spec uses, combined by max (0 when none applies). */
    public static float rawAction(SpreadSpec sp, Signals s) {
        // Starts at 0, so with neither source enabled the action error is 0. With both enabled, an
        // attack error of 0.4 and a use error of 1 give 1.
        float a = 0f;
        if (sp.usesAttackSource()) {
            a = attackError(sp, s.attackStrength01(), s.attackSpeedScale(), s.attackHit());
        }
        if (sp.usesUseSource()) a = Math.max(a, useError(sp, s.bowDraw01(), s.usingItem()));
        return a;
    }

    /**
     * The missing attack strength, 1 right after a swing and 0 when recovered; only while a hit is
     * flagged when hitsOnly is set, and times the attack speed scale (0 fast .. 1 slow weapons)
     * when weightByAttackSpeed is set.
     */
    public static float attackError(SpreadSpec sp, float attackStrength01, float attackSpeedScale,
                                    boolean attackHit) {
        // With hitsOnly set, a swing that did not hit contributes nothing, whatever the cooldown.
        if (sp.hitsOnly() && !attackHit) return 0f;
        float e = 1f - Clamp.f01(attackStrength01);
        // A strength of 0.25 gives an error of 0.75; with weighting on and a scale of 0.5, that
        // becomes 0.375.
        return sp.weightByAttackSpeed() ? e * Clamp.f01(attackSpeedScale) : e;
    }

    /** 1 while an item is in use; with bowConverge it closes to 0 as the draw completes. */
    public static float useError(SpreadSpec sp, float draw01, boolean using) {
        if (!using) return 0f;
        // With bowConverge, a draw of 0.6 leaves an error of 0.4; without it, any use counts as
        // full error.
        return sp.bowConverge() ? 1f - Clamp.f01(draw01) : 1f;
    }

    /** Rises toward raw with the actionSnapMs time constant and falls with actionEaseMs. */
    public static float smoothAction(float current, float raw, float dtSeconds, SpreadSpec sp) {
        // When raw equals current the ease branch is taken, which changes nothing.
        return ease(current, raw, dtSeconds, raw > current ? sp.actionSnapMs() : sp.actionEaseMs());
    }

    public static float smoothMovement(float current, float raw, float dtSeconds, SpreadSpec sp) {
        return ease(current, raw, dtSeconds, sp.moveSmoothMs());
    }

    /**
     * Exponential approach: after dt the gap to target keeps exp(-dt / tau) of its size, tau being
     * timeConstantMs. A dt of 0 (or less) keeps current; a time constant of 0 (or less) snaps.
     */
    public static float ease(float current, float target, float dtSeconds, float timeConstantMs) {
        // The negated comparison also catches NaN, which keeps current instead of poisoning the
        // result.
        if (!(dtSeconds > 0f)) return current;
        if (!(timeConstantMs > 0f)) return target;
        // A dt of 0.05 s with a 100 ms constant keeps exp(-0.5), about 0.61 of the gap, so easing
        // from 1 toward 0 gives about 0.61. Because the decay is exponential, splitting a span
        // into more frames gives the same result.
        float keep = (float) Math.exp(-dtSeconds * 1000f / timeConstantMs);
        return target + (current - target) * keep;
    }

    /** 1 without fading; otherwise the crosshair's alpha falls linearly to 0 at full action. */
    public static float fadeFactor(boolean fadeWithAction, float action01) {
        return fadeWithAction ? 1f - Clamp.f01(action01) : 1f;
    }
}
