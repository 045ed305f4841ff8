/*
 * The shapes a line group can draw, each with two flags that tell which LineGroup fields it uses,
 * so callers ask the shape rather than testing constants. Shapes map to and from stored ints
 * through index and byIndex.
 */
package com.pririvex.core.model;

import java.util.Locale;

/** What a line group draws. */
public enum Shape {
    /** Up to four arms (arm mask) from offset outwards, length long. */
    LINES(true, false),
    /** One triangle per arm at the offset, its apex towards the centre; length is its size. */
    TRIANGLES(true, false),
    /** An arc of the given radius from arcStartDeg over arcSweepDeg (360 is a full circle). */
    CIRCLE(false, true);

    /**
     * Cached because values() copies the array on each call.
     */
    private static final Shape[] ALL = values();
    private final boolean perArm;
    private final boolean radial;

    /**
     * Exactly one flag is true for each constant, so a shape uses either the arm fields or the
     * radial fields, never both.
     */
    Shape(boolean perArm, boolean radial) {
        this.perArm = perArm;
        this.radial = radial;
    }

    public static int count() { return ALL.length; }

    /** An index outside 0..count()-1 gives the first shape. */
    public static Shape byIndex(int i) { return i >= 0 && i < ALL.length ? ALL[i] : ALL[0]; }

    /**
     * The ordinal is what gets stored, so new constants belong at the end, and LINES must stay
     * first as byIndex's fallback.
     */
    public int index() { return ordinal(); }

    /** Label key segment: {@code pririvex.editor.shape.<id>}. */
    public String id() { return name().toLowerCase(Locale.ROOT); }

    /** The arm toggles apply. */
    public boolean isPerArm() { return perArm; }

    /** Radius and arc start/sweep apply. */
    public boolean isRadial() { return radial; }
}
