/*
 * An immutable record of one crosshair line group's settings. It is edited by copy: toBuilder
 * copies every component into a mutable Builder, the setters change single fields, and build
 * returns a new record while the original stays as it was. The arm mask is read bit by bit through
 * hasArm and written one bit at a time through Builder.arm. The vertical arm length comes from
 * effectiveLengthVertical, so callers should not read lengthVertical directly.
 */
package com.pririvex.core.model;

/**
 * One set of crosshair lines (or a shape). Arm mask bits: 0x01 up, 0x02 down, 0x04 left,
 * 0x08 right. colorIndex -1 inherits the spec's colour, 0..7 are presets, 8 is customColor.
 * lengthVertical is kept while lengths are linked but only read while they are unlinked.
 */
public record LineGroup(boolean show, Shape shape, float thickness, float length, boolean lengthUnlinked,
        float lengthVertical, float offset, float opacity, int arms, boolean movementError,
        float movementScale, boolean actionError, float actionScale, float rotationDeg, float spinDegPerSec,
        float radius, float arcStartDeg, float arcSweepDeg, int colorIndex, int customColor) {

    /** Length of the up and down arms. */
    public float effectiveLengthVertical() { return lengthUnlinked ? lengthVertical : length; }

    /**
     * True when any bit of the given mask is set in arms. For example, arms 0x05 (up and left)
     * with bit 0x04 gives 0x04 != 0, so true; passing 0x03 asks whether up or down is present, not
     * whether both are.
     */
    public boolean hasArm(int bit) { return (arms & bit) != 0; }

    /**
     * The builder starts from every current value, so g.toBuilder().thickness(2f).build() changes
     * only the thickness.
     */
    public Builder toBuilder() { return new Builder(this); }

    public static final class Builder {
        private boolean show;
        private Shape shape;
        private float thickness, length;
        private boolean lengthUnlinked;
        private float lengthVertical, offset, opacity;
        private int arms;
        private boolean movementError;
        private float movementScale;
        private boolean actionError;
        private float actionScale, rotationDeg, spinDegPerSec, radius, arcStartDeg, arcSweepDeg;
        private int colorIndex, customColor;

        /**
         * Private, so a builder only ever comes from an existing record; a new component needs a
         * field, a copy here and its place in build.
         */
        private Builder(LineGroup g) {
            show = g.show;
            shape = g.shape;
            thickness = g.thickness;
            length = g.length;
            lengthUnlinked = g.lengthUnlinked;
            lengthVertical = g.lengthVertical;
            offset = g.offset;
            opacity = g.opacity;
            arms = g.arms;
            movementError = g.movementError;
            movementScale = g.movementScale;
            actionError = g.actionError;
            actionScale = g.actionScale;
            rotationDeg = g.rotationDeg;
            spinDegPerSec = g.spinDegPerSec;
            radius = g.radius;
            arcStartDeg = g.arcStartDeg;
            arcSweepDeg = g.arcSweepDeg;
            colorIndex = g.colorIndex;
            customColor = g.customColor;
        }

        public Builder show(boolean v) { show = v; return this; }
        public Builder shape(Shape v) { shape = v; return this; }
        public Builder thickness(float v) { thickness = v; return this; }
        /**
         * While lengths are linked, this one value is also what effectiveLengthVertical returns
         * for the up and down arms.
         */
        public Builder length(float v) { length = v; return this; }
        public Builder lengthUnlinked(boolean v) { lengthUnlinked = v; return this; }
        public Builder lengthVertical(float v) { lengthVertical = v; return this; }
        public Builder offset(float v) { offset = v; return this; }
        public Builder opacity(float v) { opacity = v; return this; }

        /** Sets or clears one bit of the arm mask. */
        public Builder arm(int bit, boolean on) {
            // For example, arms 0x0F with arm(0x02, false) gives 0x0F & ~0x02 = 0x0D, and
            // arm(0x02, true) then restores 0x0F; setting a bit that is already set changes
            // nothing.
            arms = on ? arms | bit : arms & ~bit;
            return this;
        }

        public Builder movementError(boolean v) { movementError = v; return this; }
        public Builder movementScale(float v) { movementScale = v; return this; }
        public Builder actionError(boolean v) { actionError = v; return this; }
        public Builder actionScale(float v) { actionScale = v; return this; }
        public Builder rotationDeg(float v) { rotationDeg = v; return this; }
        public Builder spinDegPerSec(float v) { spinDegPerSec = v; return this; }
        public Builder radius(float v) { radius = v; return this; }
        public Builder arcStartDeg(float v) { arcStartDeg = v; return this; }
        public Builder arcSweepDeg(float v) { arcSweepDeg = v; return this; }
        public Builder colorIndex(int v) { colorIndex = v; return this; }
        public Builder customColor(int v) { customColor = v; return this; }

        public LineGroup build() {
            // Arguments go in the record's component order; many neighbours are floats, so a swap
            // would still compile but mix up the values.
            return new LineGroup(show, shape, thickness, length, lengthUnlinked, lengthVertical, offset, opacity,
                    arms, movementError, movementScale, actionError, actionScale, rotationDeg, spinDegPerSec,
                    radius, arcStartDeg, arcSweepDeg, colorIndex, customColor);
        }
    }
}
