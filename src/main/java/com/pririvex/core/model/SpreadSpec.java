/*
 * An immutable record of one profile's spread dynamics. DEFAULT is the starting point, and
 * variants are made through toBuilder and the Builder, which copies every component and returns a
 * new record. The two source predicates turn the integer actionSource into attack and use flags,
 * so callers never compare the raw number.
 */
package com.pririvex.core.model;

/**
 * A profile's dynamics, shared by all its specs: signed movement weights per state, the action
 * error's source (0 attack, 1 use, 2 both) and smoothing, and how spread turns into pixels.
 */
public record SpreadSpec(float wSprint, float wWalk, float wAir, float wSneak, float wSwim, float wElytra,
        float moveSmoothMs, int actionSource, boolean bowConverge, boolean hitsOnly,
        boolean weightByAttackSpeed, float actionSnapMs, float actionEaseMs, float pxPerUnit,
        float fixedGapPx) {

    /**
     * In component order: sprint 1, walk 0.5, air 1.5, sneak -0.5 (the one negative weight), swim
     * 1, elytra 0, 120 ms movement smoothing, attack as the action source, bow convergence on,
     * hits-only and attack-speed weighting off, 30 ms snap, 250 ms ease, 2 px per unit and no
     * fixed gap.
     */
    public static final SpreadSpec DEFAULT = new SpreadSpec(1f, 0.5f, 1.5f, -0.5f, 1f, 0f, 120f, 0, true,
            false, false, 30f, 250f, 2f, 0f);

    // Out-of-range sources read like the editor's clamped label: below 0 as attack, above 2 as both.
    public boolean usesAttackSource() { return actionSource != 1; }

    /**
     * Together with usesAttackSource: 0 gives attack only, 1 use only, 2 both; -1 acts as 0 and 5
     * acts as 2, because only 1 turns attack off and only values of 1 or more turn use on.
     */
    public boolean usesUseSource() { return actionSource >= 1; }

    /**
     * A copy of every field, so a builder changes only the values that are set on it.
     */
    public Builder toBuilder() { return new Builder(this); }

    public static final class Builder {
        private float wSprint, wWalk, wAir, wSneak, wSwim, wElytra, moveSmoothMs;
        private int actionSource;
        private boolean bowConverge, hitsOnly, weightByAttackSpeed;
        private float actionSnapMs, actionEaseMs, pxPerUnit, fixedGapPx;

        private Builder(SpreadSpec s) {
            wSprint = s.wSprint;
            wWalk = s.wWalk;
            wAir = s.wAir;
            wSneak = s.wSneak;
            wSwim = s.wSwim;
            wElytra = s.wElytra;
            moveSmoothMs = s.moveSmoothMs;
            actionSource = s.actionSource;
            bowConverge = s.bowConverge;
            hitsOnly = s.hitsOnly;
            weightByAttackSpeed = s.weightByAttackSpeed;
            actionSnapMs = s.actionSnapMs;
            actionEaseMs = s.actionEaseMs;
            pxPerUnit = s.pxPerUnit;
            fixedGapPx = s.fixedGapPx;
        }

        public Builder wSprint(float v) { wSprint = v; return this; }
        public Builder wWalk(float v) { wWalk = v; return this; }
        public Builder wAir(float v) { wAir = v; return this; }
        public Builder wSneak(float v) { wSneak = v; return this; }
        public Builder wSwim(float v) { wSwim = v; return this; }
        public Builder wElytra(float v) { wElytra = v; return this; }
        public Builder moveSmoothMs(float v) { moveSmoothMs = v; return this; }
        public Builder actionSource(int v) { actionSource = v; return this; }
        public Builder bowConverge(boolean v) { bowConverge = v; return this; }
        public Builder hitsOnly(boolean v) { hitsOnly = v; return this; }
        public Builder weightByAttackSpeed(boolean v) { weightByAttackSpeed = v; return this; }
        public Builder actionSnapMs(float v) { actionSnapMs = v; return this; }
        public Builder actionEaseMs(float v) { actionEaseMs = v; return this; }
        public Builder pxPerUnit(float v) { pxPerUnit = v; return this; }
        public Builder fixedGapPx(float v) { fixedGapPx = v; return this; }

        public SpreadSpec build() {
            // Arguments follow the record's component order; most are floats, so a misplaced one
            // still compiles.
            return new SpreadSpec(wSprint, wWalk, wAir, wSneak, wSwim, wElytra, moveSmoothMs, actionSource,
                    bowConverge, hitsOnly, weightByAttackSpeed, actionSnapMs, actionEaseMs, pxPerUnit,
                    fixedGapPx);
        }
    }
}
