/*
 * Carries one frame's crosshair inputs as an immutable record, built through a reusable mutable
 * Builder. Callers fill a builder each frame and call build(), or start from an existing Signals
 * with toBuilder() to change a few fields. RESTING is simply what an untouched builder builds. The
 * time field is not wrapped on the way in: wrapTime is a separate step that the caller applies
 * before storing seconds.
 */
package com.pririvex.core.geometry;

import com.pririvex.core.model.TintSpec;

/**
 * What the crosshair reacts to in one frame. {@code ...01} values are 0..1 except movement01,
 * which is a weighted sum and may leave that range. targetKind is a {@link TintSpec.Target}
 * ordinal; teamColorArgb is the target's team colour; hitAge01 runs from 0 at the hit to 1 at
 * expiry; timeSeconds is a wrapped clock for animation.
 */
public record Signals(float movement01, float action01, float attackStrength01, float attackSpeedScale,
        boolean attackHit, boolean usingItem, float bowDraw01, float useProgress01, float miningProgress01,
        float health01, int targetKind, int teamColorArgb, boolean sprint, boolean sneak, boolean air,
        boolean swim, boolean elytra, float walk01, boolean hitActive, float hitAge01, boolean hitCritical,
        boolean hitKill, boolean hitBlocked, float timeSeconds) {

    /** Nothing happening: full attack strength and health, no target, white team colour. */
    public static final Signals RESTING = builder().build();

    /** The clock period: time signals repeat hourly. */
    public static final float PERIOD_SECONDS = 3600f;

    /**
     * Each call gives a new builder holding the resting defaults, independent of any other
     * builder.
     */
    public static Builder builder() { return new Builder(); }

    /** {@code seconds} folded into [0, 3600); NaN and infinities give 0. */
    public static float wrapTime(float seconds) {
        // The finite check comes first because NaN % 3600 and infinity % 3600 are both NaN, so
        // neither could be folded.
        if (!Float.isFinite(seconds)) return 0f;
        float t = seconds % PERIOD_SECONDS;
        // Java's % keeps the sign of the dividend, so negative values need one period added: -10
        // stays -10 after the remainder and then becomes 3590, while 7250 gives 50 directly.
        return t < 0f ? t + PERIOD_SECONDS : t;
    }

    public Builder toBuilder() {
        // Copies every component, so building it unchanged gives an equal record. A new component
        // must be added here as well as in build(), or it silently resets to its default.
        return new Builder().movement01(movement01).action01(action01)
                .attackStrength01(attackStrength01).attackSpeedScale(attackSpeedScale).attackHit(attackHit)
                .usingItem(usingItem).bowDraw01(bowDraw01).useProgress01(useProgress01)
                .miningProgress01(miningProgress01).health01(health01).targetKind(targetKind)
                .teamColorArgb(teamColorArgb).sprint(sprint).sneak(sneak).air(air).swim(swim).elytra(elytra)
                .walk01(walk01).hitActive(hitActive).hitAge01(hitAge01).hitCritical(hitCritical)
                .hitKill(hitKill).hitBlocked(hitBlocked).timeSeconds(timeSeconds);
    }

    /**
     * Stores seconds exactly as given, without applying wrapTime.
     */
    public Signals withTime(float seconds) { return toBuilder().timeSeconds(seconds).build(); }

    /**
     * Mutable and reusable: {@link #build()} snapshots the current values and keeps them, so one
     * builder can be set and built again every frame. A fresh builder holds {@link #RESTING}.
     */
    public static final class Builder {
        /**
         * attackStrength01 starts at 1 so that a resting frame reads as fully recovered, which
         * gives an attack error of 0. attackSpeedScale starts at 0.
         */
        private float movement01, action01, attackStrength01 = 1f, attackSpeedScale;
        private boolean attackHit, usingItem;
        private float bowDraw01, useProgress01, miningProgress01, health01 = 1f;
        /**
         * The default target is NONE's ordinal and follows that constant if the enum is reordered.
         * The team colour starts as opaque white.
         */
        private int targetKind = TintSpec.Target.NONE.ordinal(), teamColorArgb = 0xFFFFFFFF;
        private boolean sprint, sneak, air, swim, elytra;
        private float walk01;
        private boolean hitActive;
        private float hitAge01;
        private boolean hitCritical, hitKill, hitBlocked;
        private float timeSeconds;

        private Builder() {}

        public Builder movement01(float v) { movement01 = v; return this; }
        public Builder action01(float v) { action01 = v; return this; }
        public Builder attackStrength01(float v) { attackStrength01 = v; return this; }
        public Builder attackSpeedScale(float v) { attackSpeedScale = v; return this; }
        public Builder attackHit(boolean v) { attackHit = v; return this; }
        public Builder usingItem(boolean v) { usingItem = v; return this; }
        public Builder bowDraw01(float v) { bowDraw01 = v; return this; }
        public Builder useProgress01(float v) { useProgress01 = v; return this; }
        public Builder miningProgress01(float v) { miningProgress01 = v; return this; }
        public Builder health01(float v) { health01 = v; return this; }
        /**
         * Any int is accepted here; nothing checks that it is a valid Target ordinal.
         */
        public Builder targetKind(int v) { targetKind = v; return this; }
        /**
         * Writes the same field as targetKind, taking the value from the enum's ordinal.
         */
        public Builder target(TintSpec.Target v) { targetKind = v.ordinal(); return this; }
        public Builder teamColorArgb(int v) { teamColorArgb = v; return this; }
        public Builder sprint(boolean v) { sprint = v; return this; }
        public Builder sneak(boolean v) { sneak = v; return this; }
        public Builder air(boolean v) { air = v; return this; }
        public Builder swim(boolean v) { swim = v; return this; }
        public Builder elytra(boolean v) { elytra = v; return this; }
        public Builder walk01(float v) { walk01 = v; return this; }
        public Builder hitActive(boolean v) { hitActive = v; return this; }
        public Builder hitAge01(float v) { hitAge01 = v; return this; }
        public Builder hitCritical(boolean v) { hitCritical = v; return this; }
        public Builder hitKill(boolean v) { hitKill = v; return this; }
        public Builder hitBlocked(boolean v) { hitBlocked = v; return this; }
        public Builder timeSeconds(float v) { timeSeconds = v; return this; }

        /**
         * The builder keeps its values after building, so a field not set this frame carries over
         * from the last one. Start from builder() to get a clean slate.
         */
        public Signals build() {
            return new Signals(movement01, action01, attackStrength01, attackSpeedScale, attackHit, usingItem,
                    bowDraw01, useProgress01, miningProgress01, health01, targetKind, teamColorArgb, sprint,
                    sneak, air, swim, elytra, walk01, hitActive, hitAge01, hitCritical, hitKill, hitBlocked,
                    timeSeconds);
        }
    }
}
