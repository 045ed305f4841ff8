/*
 * Describes one full crosshair appearance as an immutable record of ten line groups plus flat
 * colour, outline, transform, dot, marker, ring and tint settings. DEFAULT is assembled in a
 * static block using the lines helper. Edits go through toBuilder() or withGroup, which copy every
 * component into a new record. The constructor copies the group list, so a spec never shares a
 * mutable list with its builder or caller. resolvedColor and isInvisible are derived reads for
 * drawing code.
 */
package com.pririvex.core.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One complete crosshair look: {@value #GROUPS} line groups (0 inner, 1 outer, 2..9 extra), the
 * main colour (colorIndex 0..7 presets, 8 custom, read as custom while useCustomColor is on), the
 * outline (outlineColorIdx -1 inherits, drawn black), transform, behaviour flags, the centre dot,
 * the hit marker, the cooldown ring and the target and health tints.
 */
public record CrosshairSpec(List<LineGroup> groups, int colorIndex, boolean useCustomColor, int customColor,
        boolean outline, float outlineThickness, float outlineOpacity, int outlineColorIdx,
        int outlineCustomColor, float rotationDeg, float scale, boolean fadeWithAction, boolean normalizeRestGap,
        boolean showSpectated, boolean hidden, boolean dotShow, float dotThickness, float dotOpacity,
        DotSpec.DotShape dotShape, DotSpec.DotDynamic dotDynamic, HitMarkerSpec hitMarker, RingSpec ring,
        TintSpec targetTint, TintSpec healthTint) {

    /**
     * DEFAULT is built with this many groups, and withGroup keeps the count because it replaces an
     * entry rather than adding one.
     */
    public static final int GROUPS = 10;

    /**
     * A white cross with a soft dark outline: static inner lines and short outer lines that open
     * with movement and action; extras hidden, no dot; hit marker on, ring and tints off.
     */
    public static final CrosshairSpec DEFAULT;

    static {
        // A mutable list to fill here; the constructor turns it into an unmodifiable copy.
        List<LineGroup> groups = new ArrayList<>();
        // Group 0 is shown, with length 4, offset 2 and opacity 0.8, and both error flags off.
        groups.add(lines(true, 4f, 2f, 0.8f, false));
        // Group 1 is shorter at length 2, further out at offset 8 and fainter at opacity 0.35,
        // with both error flags on, so it is the only group that reacts.
        groups.add(lines(true, 2f, 8f, 0.35f, true));
        while (groups.size() < GROUPS) groups.add(lines(false, 4f, 2f, 1f, false));
        // The mode is OFF, and the same instance serves as both the target tint and the health
        // tint.
        TintSpec tint = new TintSpec(TintSpec.Mode.OFF, 0xFFFF5050, 0xFF70E070, 0xFF50A0FF, true, 0xFF50A0FF,
                0xFFFFFFFF, 0xFFFFFFFF, 0xFF70E070, 0xFFFFD24A, 0xFFFF4040, 0.25f);
        // Uses preset 0 with the custom colour off, and the outline on at 0.5 thickness and
        // opacity with colour index -1. There is no rotation, the scale is 1, and every behaviour
        // flag and the dot are off.
        DEFAULT = new CrosshairSpec(groups, 0, false, 0xFFFFFFFF, true, 0.5f, 0.5f, -1, 0xFF000000, 0f, 1f,
                false, false, false, false, false, 2f, 1f, DotSpec.DotShape.SQUARE, DotSpec.DotDynamic.STATIC,
                new HitMarkerSpec(true, HitMarkerSpec.MarkerShape.CROSS, 6f, 1f, 3f, 300,
                        HitMarkerSpec.EaseMode.EASE_OUT, 0xFFFFFFFF, 0xFFFFD24A, 0xFFFF4040, 0xFF8CA0C8),
                new RingSpec(false, RingSpec.Source.ATTACK, 10f, 1.5f, 270f, true, true, 0x66FFFFFF, 0xFFFFFFFF),
                tint, tint);
    }

    public CrosshairSpec {
        // Copied so that later changes to the caller's list, such as the one withGroup builds,
        // cannot reach the record.
        groups = List.copyOf(groups);
    }

    /**
     * The errors argument fills two flag positions of LineGroup and length fills two length
     * positions; the remaining values are the same for every group this helper builds.
     */
    private static LineGroup lines(boolean show, float length, float offset, float opacity, boolean errors) {
        return new LineGroup(show, Shape.LINES, 1f, length, false, length, offset, opacity, 0x0F, errors, 1f,
                errors, 1f, 0f, 0f, 8f, 0f, 360f, -1, 0xFFFFFFFF);
    }

    /**
     * Valid indices are 0..9; List.get throws outside that range.
     */
    public LineGroup group(int index) { return groups.get(index); }

    public CrosshairSpec withGroup(int index, LineGroup group) {
        // Copies the list, replaces one entry and rebuilds, so the list keeps its size and this
        // spec is unchanged.
        List<LineGroup> next = new ArrayList<>(groups);
        next.set(index, group);
        return toBuilder().groups(next).build();
    }

    /** The main colour as drawn before tints: the custom colour or the preset. */
    public int resolvedColor() { return useCustomColor ? customColor : ColorSpec.presetArgb(colorIndex); }

    /** True when the spec can draw nothing at all: hidden, or no group, dot, marker or ring shown. */
    public boolean isInvisible() {
        // && binds tighter than ||, so hidden alone is enough; otherwise the dot, the marker, the
        // ring and every group must all be off.
        return hidden || !dotShow && !hitMarker.show() && !ring.show()
                && groups.stream().noneMatch(LineGroup::show);
    }

    /**
     * The builder starts from this spec's values.
     */
    public Builder toBuilder() { return new Builder(this); }

    public static final class Builder {
        private List<LineGroup> groups;
        private int colorIndex;
        private boolean useCustomColor;
        private int customColor;
        private boolean outline;
        private float outlineThickness, outlineOpacity;
        private int outlineColorIdx, outlineCustomColor;
        private float rotationDeg, scale;
        private boolean fadeWithAction, normalizeRestGap, showSpectated, hidden, dotShow;
        private float dotThickness, dotOpacity;
        private DotSpec.DotShape dotShape;
        private DotSpec.DotDynamic dotDynamic;
        private HitMarkerSpec hitMarker;
        private RingSpec ring;
        private TintSpec targetTint, healthTint;

        private Builder(CrosshairSpec s) {
            // Shares the unmodifiable list; withGroup hands in a fresh copy rather than editing
            // this one.
            groups = s.groups;
            colorIndex = s.colorIndex;
            useCustomColor = s.useCustomColor;
            customColor = s.customColor;
            outline = s.outline;
            outlineThickness = s.outlineThickness;
            outlineOpacity = s.outlineOpacity;
            outlineColorIdx = s.outlineColorIdx;
            outlineCustomColor = s.outlineCustomColor;
            rotationDeg = s.rotationDeg;
            scale = s.scale;
            fadeWithAction = s.fadeWithAction;
            normalizeRestGap = s.normalizeRestGap;
            showSpectated = s.showSpectated;
            hidden = s.hidden;
            dotShow = s.dotShow;
            dotThickness = s.dotThickness;
            dotOpacity = s.dotOpacity;
            dotShape = s.dotShape;
            dotDynamic = s.dotDynamic;
            hitMarker = s.hitMarker;
            ring = s.ring;
            targetTint = s.targetTint;
            healthTint = s.healthTint;
        }

        /**
         * Private, so group edits go through withGroup, which keeps GROUPS entries.
         */
        private Builder groups(List<LineGroup> v) { groups = v; return this; }
        public Builder colorIndex(int v) { colorIndex = v; return this; }
        public Builder useCustomColor(boolean v) { useCustomColor = v; return this; }
        public Builder customColor(int v) { customColor = v; return this; }
        public Builder outline(boolean v) { outline = v; return this; }
        public Builder outlineThickness(float v) { outlineThickness = v; return this; }
        public Builder outlineOpacity(float v) { outlineOpacity = v; return this; }
        public Builder outlineColorIdx(int v) { outlineColorIdx = v; return this; }
        public Builder outlineCustomColor(int v) { outlineCustomColor = v; return this; }
        public Builder rotationDeg(float v) { rotationDeg = v; return this; }
        public Builder scale(float v) { scale = v; return this; }
        public Builder fadeWithAction(boolean v) { fadeWithAction = v; return this; }
        public Builder normalizeRestGap(boolean v) { normalizeRestGap = v; return this; }
        public Builder showSpectated(boolean v) { showSpectated = v; return this; }
        public Builder hidden(boolean v) { hidden = v; return this; }
        public Builder dotShow(boolean v) { dotShow = v; return this; }
        public Builder dotThickness(float v) { dotThickness = v; return this; }
        public Builder dotOpacity(float v) { dotOpacity = v; return this; }
        public Builder dotShape(DotSpec.DotShape v) { dotShape = v; return this; }
        public Builder dotDynamic(DotSpec.DotDynamic v) { dotDynamic = v; return this; }
        public Builder hitMarker(HitMarkerSpec v) { hitMarker = v; return this; }
        public Builder ring(RingSpec v) { ring = v; return this; }
        public Builder targetTint(TintSpec v) { targetTint = v; return this; }
        public Builder healthTint(TintSpec v) { healthTint = v; return this; }

        /**
         * The constructor copies groups again, so the builder can be reused after building.
         */
        public CrosshairSpec build() {
            return new CrosshairSpec(groups, colorIndex, useCustomColor, customColor, outline, outlineThickness,
                    outlineOpacity, outlineColorIdx, outlineCustomColor, rotationDeg, scale, fadeWithAction,
                    normalizeRestGap, showSpectated, hidden, dotShow, dotThickness, dotOpacity, dotShape,
                    dotDynamic, hitMarker, ring, targetTint, healthTint);
        }
    }
}
