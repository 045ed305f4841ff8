/*
 * Holds the enums for the centre dot's shape and for how the dot reacts to spread.
 */
package com.pririvex.core.model;

/**
 * The centre dot's choices. The dot's values themselves are flat fields of {@link CrosshairSpec}.
 */
public final class DotSpec {
    private DotSpec() {}

    public enum DotShape {
        SQUARE, CIRCLE, DIAMOND;

        private static final DotShape[] ALL = values();

        public static int count() { return ALL.length; }

        /**
         * Out-of-range indices fall back to SQUARE.
         */
        public static DotShape byIndex(int i) { return i >= 0 && i < ALL.length ? ALL[i] : ALL[0]; }

        /**
         * The index is the declaration position, so reordering the constants changes what stored
         * indices mean.
         */
        public int index() { return ordinal(); }
    }

    /** How the dot follows the spread: not at all, growing with it, or fading with it. */
    public enum DotDynamic {
        STATIC, GROW, FADE;

        private static final DotDynamic[] ALL = values();

        public static int count() { return ALL.length; }

        /**
         * Out-of-range indices fall back to STATIC.
         */
        public static DotDynamic byIndex(int i) { return i >= 0 && i < ALL.length ? ALL[i] : ALL[0]; }

        public int index() { return ordinal(); }
    }
}
