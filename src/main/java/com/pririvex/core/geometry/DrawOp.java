/*
 * Defines the primitives that the geometry produces and painters consume. Each one carries a layer
 * constant, a final ARGB colour and coordinates relative to the pivot. Rect is already
 * axis-aligned, RotatedRect and Tri carry an angle, and Arc carries a start and a signed sweep.
 */
package com.pririvex.core.geometry;

/**
 * One primitive of a built crosshair, relative to the pivot in GUI units (y down, angles
 * clockwise on screen from +x). {@link #layer()} orders painting: {@link #OUTLINE} under
 * {@link #BODY} under {@link #TOP}. The colour is final; the painter only scales its alpha.
 * Not sealed, so painters must skip types they don't know.
 */
public interface DrawOp {
    /**
     * A lower layer value is painted earlier.
     */
    int OUTLINE = 0;
    int BODY = 1;
    int TOP = 2;

    int layer();

    int argb();

    /** An axis-aligned rect from its top-left corner. */
    record Rect(int layer, int argb, float x, float y, float w, float h) implements DrawOp {
        /**
         * True for zero or negative width or height.
         */
        public boolean isEmpty() { return w <= 0f || h <= 0f; }
    }

    /** A rect of w by h centred on (cx, cy), turned angleDeg about its centre. */
    record RotatedRect(int layer, int argb, float cx, float cy, float w, float h, float angleDeg)
            implements DrawOp {}

    /** A stroke of the given thickness centred on a circle of radius, from startDeg over sweepDeg. */
    record Arc(int layer, int argb, float cx, float cy, float radius, float thickness,
               float startDeg, float sweepDeg) implements DrawOp {
        /**
         * A sweep of 360 degrees or more in either direction counts as a full circle.
         */
        public boolean isFullCircle() { return Math.abs(sweepDeg) >= 360f; }
    }

    /** An equilateral triangle: centroid (cx, cy), circumradius size, apex towards angleDeg. */
    record Tri(int layer, int argb, float cx, float cy, float size, float angleDeg) implements DrawOp {}
}
