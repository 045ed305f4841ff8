/*
 * Immutable settings for the cooldown ring, edited like the other specs through toBuilder and a
 * Builder that returns a new record. Source picks which progress value fills the arc, and maps to
 * and from a stored int through index and byIndex.
 */
package com.pririvex.core.model;

/**
 * The cooldown ring: an arc from startDeg (0 = right, 90 = down) filled by its source's 0..1
 * progress, blending colorEmpty to colorFull.
 */
public record RingSpec(boolean show, Source source, float radius, float thickness, float startDeg,
        boolean clockwise, boolean flashOnFull, int colorEmpty, int colorFull) {

    public Builder toBuilder() { return new Builder(this); }

    /** ATTACK is the attack cooldown, USE item use, DRAW the bow draw, MINING block breaking. */
    public enum Source {
        ATTACK, USE, DRAW, MINING;

        /**
         * values() returns a new array on each call, so it is cached once here for count and
         * byIndex.
         */
        private static final Source[] ALL = values();

        public static int count() { return ALL.length; }

        /**
         * Out-of-range indices, negatives included, fall back to ATTACK; for example, 2 gives DRAW
         * and 4 gives ATTACK.
         */
        public static Source byIndex(int i) { return i >= 0 && i < ALL.length ? ALL[i] : ALL[0]; }

        /**
         * Stored indices are ordinals, so reordering the constants changes what saved values mean.
         */
        public int index() { return ordinal(); }
    }

    public static final class Builder {
        private boolean show;
        private Source source;
        private float radius, thickness, startDeg;
        private boolean clockwise, flashOnFull;
        private int colorEmpty, colorFull;

        private Builder(RingSpec s) {
            show = s.show;
            source = s.source;
            radius = s.radius;
            thickness = s.thickness;
            startDeg = s.startDeg;
            clockwise = s.clockwise;
            flashOnFull = s.flashOnFull;
            colorEmpty = s.colorEmpty;
            colorFull = s.colorFull;
        }

        public Builder show(boolean v) { show = v; return this; }
        public Builder source(Source v) { source = v; return this; }
        public Builder radius(float v) { radius = v; return this; }
        public Builder thickness(float v) { thickness = v; return this; }
        public Builder startDeg(float v) { startDeg = v; return this; }
        public Builder clockwise(boolean v) { clockwise = v; return this; }
        public Builder flashOnFull(boolean v) { flashOnFull = v; return this; }
        public Builder colorEmpty(int v) { colorEmpty = v; return this; }
        public Builder colorFull(int v) { colorFull = v; return this; }

        public RingSpec build() {
            // The arguments must follow the record's component order.
            return new RingSpec(show, source, radius, thickness, startDeg, clockwise, flashOnFull,
                    colorEmpty, colorFull);
        }
    }
}
