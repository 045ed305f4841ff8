/*
 * Describes the hit marker as an immutable record, with enums for its shape and fade and a Builder
 * that starts from an existing spec. Edits go through toBuilder(): set the changed fields, then
 * build() a new record. There is no public way to start a builder from nothing.
 */
package com.pririvex.core.model;

/**
 * The marker drawn when an attack lands: four strokes from gap to size px out, shown for
 * durationMs and faded by ease, coloured by the hit's kind.
 */
public record HitMarkerSpec(boolean show, MarkerShape shape, float size, float thickness, float gap,
        int durationMs, EaseMode ease, int colorNormal, int colorCrit, int colorKill, int colorBlocked) {

    /**
     * The builder copies all eleven components, so any field left unset keeps this spec's value.
     */
    public Builder toBuilder() { return new Builder(this); }

    /** CROSS is the diagonal X, PLUS the upright +, RING a circle of radius size. */
    public enum MarkerShape {
        /**
         * byIndex and index() go through declaration order, so new shapes belong at the end.
         */
        CROSS, PLUS, RING;

        private static final MarkerShape[] ALL = values();

        public static int count() { return ALL.length; }

        /**
         * Out-of-range indices fall back to CROSS.
         */
        public static MarkerShape byIndex(int i) { return i >= 0 && i < ALL.length ? ALL[i] : ALL[0]; }

        public int index() { return ordinal(); }
    }

    /** The fade over the marker's life. */
    public enum EaseMode {
        LINEAR, EASE_OUT, EASE_IN;

        private static final EaseMode[] ALL = values();

        public static int count() { return ALL.length; }

        /**
         * Out-of-range indices fall back to LINEAR.
         */
        public static EaseMode byIndex(int i) { return i >= 0 && i < ALL.length ? ALL[i] : ALL[0]; }

        public int index() { return ordinal(); }
    }

    public static final class Builder {
        private boolean show;
        private MarkerShape shape;
        private float size, thickness, gap;
        private int durationMs;
        private EaseMode ease;
        private int colorNormal, colorCrit, colorKill, colorBlocked;

        /**
         * Private and reached only through toBuilder.
         */
        private Builder(HitMarkerSpec s) {
            show = s.show;
            shape = s.shape;
            size = s.size;
            thickness = s.thickness;
            gap = s.gap;
            durationMs = s.durationMs;
            ease = s.ease;
            colorNormal = s.colorNormal;
            colorCrit = s.colorCrit;
            colorKill = s.colorKill;
            colorBlocked = s.colorBlocked;
        }

        public Builder show(boolean v) { show = v; return this; }
        public Builder shape(MarkerShape v) { shape = v; return this; }
        public Builder size(float v) { size = v; return this; }
        public Builder thickness(float v) { thickness = v; return this; }
        public Builder gap(float v) { gap = v; return this; }
        public Builder durationMs(int v) { durationMs = v; return this; }
        public Builder ease(EaseMode v) { ease = v; return this; }
        public Builder colorNormal(int v) { colorNormal = v; return this; }
        public Builder colorCrit(int v) { colorCrit = v; return this; }
        public Builder colorKill(int v) { colorKill = v; return this; }
        public Builder colorBlocked(int v) { colorBlocked = v; return this; }

        /**
         * The record stores values as given; nothing here checks the range of size, gap or
         * duration.
         */
        public HitMarkerSpec build() {
            return new HitMarkerSpec(show, shape, size, thickness, gap, durationMs, ease, colorNormal,
                    colorCrit, colorKill, colorBlocked);
        }
    }
}
