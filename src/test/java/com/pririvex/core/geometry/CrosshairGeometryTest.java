/*
 * Checks CrosshairGeometry.build, which turns a CrosshairSpec, an optional SpreadSpec and the
 * current Signals into an ordered list of DrawOp shapes, each tagged with a layer: 0 for outlines,
 * 1 for the crosshair and 2 for the hit marker. Tests start from BARE and change one setting at a
 * time through the group and plain helpers. Expected rectangles read as layer, ARGB, x, y, width
 * and height, with the crosshair centre at the origin. pulseFactor, resolveBaseArgb and hitMarker
 * are also called on their own.
 */
package com.pririvex.core.geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pririvex.core.model.CrosshairSpec;
import com.pririvex.core.model.DotSpec;
import com.pririvex.core.model.HitMarkerSpec;
import com.pririvex.core.model.LineGroup;
import com.pririvex.core.model.RingSpec;
import com.pririvex.core.model.Shape;
import com.pririvex.core.model.SpreadSpec;
import com.pririvex.core.model.TintSpec;
import com.pririvex.core.util.Argb;

import java.util.List;
import java.util.function.UnaryOperator;

import org.junit.jupiter.api.Test;

/** The ops each part of a spec turns into, and how the signals move, colour and fade them. */
class CrosshairGeometryTest {

    /**
     * Built once; every test derives its specs from it.
     */
    private static final CrosshairSpec BARE = bare();
    private static final Signals REST = Signals.RESTING;
    /**
     * 0xCC is 204, which is 0.8 × 255.
     */
    private static final int INNER = 0xCCFFFFFF; // white at the inner group's opacity 0.8

    /** The default spec with only the inner group (length 4, offset 2, thickness 1). */
    private static CrosshairSpec bare() {
        CrosshairSpec d = CrosshairSpec.DEFAULT;
        // Hides group 1 and the hit marker; group 0 and the outline stay on.
        return d.withGroup(1, d.group(1).toBuilder().show(false).build()).toBuilder()
                .hitMarker(d.hitMarker().toBuilder().show(false).build()).build();
    }

    /**
     * Rebuilds the spec with group i replaced by the edited copy, since a LineGroup is changed
     * only through its builder.
     */
    private static CrosshairSpec group(CrosshairSpec s, int i, UnaryOperator<LineGroup.Builder> edit) {
        return s.withGroup(i, edit.apply(s.group(i).toBuilder()).build());
    }

    private static CrosshairSpec plain(UnaryOperator<CrosshairSpec.Builder> edit) {
        // With the outline off there are no layer-0 ops, so get(0) in a test is the first
        // crosshair shape.
        return edit.apply(BARE.toBuilder().outline(false)).build();
    }

    private static List<DrawOp> ops(CrosshairSpec s, Signals sig) {
        // Passes no spread; some callers pass null signals too, which build accepts.
        return CrosshairGeometry.build(s, null, sig);
    }

    private static List<DrawOp> layer(List<DrawOp> ops, int layer) {
        // Keeps the ops of one layer in their original order.
        return ops.stream().filter(o -> o.layer() == layer).toList();
    }

    @Test
    void linesRunFromTheOffsetWithOutlinesBeneath() {
        // The right arm starts at offset 2 and runs 4 along x, centred on the axis so y spans -0.5
        // to 0.5; the left arm starts at -(2 + 4) = -6.
        List<DrawOp> ops = CrosshairGeometry.build(BARE, SpreadSpec.DEFAULT, REST);
        // Right, down, left, up.
        assertEquals(List.of(new DrawOp.Rect(1, INNER, 2f, -0.5f, 4f, 1f), new DrawOp.Rect(1, INNER, -0.5f, 2f, 1f, 4f),
                new DrawOp.Rect(1, INNER, -6f, -0.5f, 4f, 1f), new DrawOp.Rect(1, INNER, -0.5f, -6f, 1f, 4f)),
                layer(ops, 1));
        // Outline 0.5 px each side, black at 0.5 outline opacity times 0.8.
        assertEquals(new DrawOp.Rect(0, 0x66000000, 1.5f, -1f, 5f, 2f), layer(ops, 0).get(0));
        // Clearing flags 0x01 and 0x04 leaves only the right and down arms, and with lengths
        // unlinked the down arm takes lengthVertical 6.
        CrosshairSpec s = group(BARE, 0, b -> b.lengthUnlinked(true).lengthVertical(6f).arm(0x01, false)
                .arm(0x04, false));
        assertEquals(List.of(new DrawOp.Rect(1, INNER, 2f, -0.5f, 4f, 1f), new DrawOp.Rect(1, INNER, -0.5f, 2f, 1f, 6f)),
                layer(ops(s, null), 1));
        // A hidden spec produces no ops at all.
        assertTrue(ops(BARE.toBuilder().hidden(true).build(), null).isEmpty());
    }

    @Test
    void rotationAndSpinTurnTheArms() {
        CrosshairSpec s = group(plain(b -> b.rotationDeg(30f)), 0, b -> b.spinDegPerSec(30f));
        // After 0.5 s the spin adds 15°, so 30 + 15 = 45°; the arm's centre, 2 + 4/2 = 4 from the
        // origin, lands at 4·cos 45° on each axis.
        DrawOp.RotatedRect right = (DrawOp.RotatedRect) ops(s, REST.withTime(0.5f)).get(0);
        assertEquals(45f, right.angleDeg(), 1e-4);
        assertEquals(4f * Math.sqrt(0.5), right.cx(), 1e-4);
        assertEquals(4f * Math.sqrt(0.5), right.cy(), 1e-4);
        // A quarter turn stays on the axes: the right arm now points down.
        DrawOp quarter = ops(s.toBuilder().rotationDeg(90f).build(), REST).get(0);
        assertEquals(new DrawOp.Rect(1, INNER, -0.5f, 2f, 1f, 4f), quarter);
    }

    @Test
    void trianglesAndCircles() {
        CrosshairSpec tri = group(BARE, 0, b -> b.shape(Shape.TRIANGLES).length(3f).arm(0x01, false)
                .arm(0x02, false).arm(0x04, false));
        // Apex at the offset pointing at the centre, so the centroid is one circumradius further out.
        assertEquals(List.of(new DrawOp.Tri(0, 0x66000000, 5f, 0f, 4f, 180f), new DrawOp.Tri(1, INNER, 5f, 0f, 3f, 180f)),
                ops(tri, REST));

        CrosshairSpec circle = group(plain(b -> b), 0, b -> b.shape(Shape.CIRCLE).radius(8f));
        DrawOp.Arc full = (DrawOp.Arc) ops(circle, REST).get(0);
        assertTrue(full.isFullCircle());
        assertEquals(8f, full.radius());
        // Arc values read as layer, colour, centre x and y, radius 8, stroke 1, then the start and
        // sweep angles.
        assertEquals(new DrawOp.Arc(1, INNER, 0f, 0f, 8f, 1f, 270f, 90f),
                ops(group(circle, 0, b -> b.arcStartDeg(270f).arcSweepDeg(90f)), REST).get(0));
    }

    @Test
    void dotShapesAndDynamics() {
        CrosshairSpec dot = group(plain(b -> b.dotShow(true)), 0, b -> b.show(false));
        // The default dot is a 2 × 2 square centred on the origin in opaque white (-1 is
        // 0xFFFFFFFF).
        assertEquals(List.of(new DrawOp.Rect(1, -1, -1f, -1f, 2f, 2f)), ops(dot, REST));
        // A ring whose stroke reaches the centre fills a disc 2 px across.
        assertEquals(List.of(new DrawOp.Arc(1, -1, 0f, 0f, 0.5f, 1f, 0f, 360f)),
                ops(dot.toBuilder().dotShape(DotSpec.DotShape.CIRCLE).build(), REST));
        DrawOp.RotatedRect diamond = (DrawOp.RotatedRect) ops(
                dot.toBuilder().dotShape(DotSpec.DotShape.DIAMOND).build(), REST).get(0);
        assertEquals(45f, diamond.angleDeg());
        // A side of √2 turned 45° gives a diagonal of 2, the same extent as the square dot.
        assertEquals(Math.sqrt(2), diamond.w(), 1e-5);

        Signals moving = REST.toBuilder().movement01(0.5f).build();
        // Grows by the spread's pixels (0.5 x 2 px per unit), or fades by the spread.
        assertEquals(new DrawOp.Rect(1, -1, -1.5f, -1.5f, 3f, 3f),
                ops(dot.toBuilder().dotDynamic(DotSpec.DotDynamic.GROW).build(), moving).get(0));
        // FADE halves the alpha: 255 × 0.5 = 127.5 comes out as 0x80.
        assertEquals(0x80, Argb.alpha(ops(dot.toBuilder().dotDynamic(DotSpec.DotDynamic.FADE).build(), moving)
                .get(0).argb()));
    }

    @Test
    void errorGroupsOpenWithMovementAndAction() {
        // The outer group (offset 8) has both errors; 2 px per unit by default.
        CrosshairSpec outer = group(CrosshairSpec.DEFAULT.toBuilder().outline(false).build(), 0, b -> b.show(false));
        SpreadSpec gap = SpreadSpec.DEFAULT.toBuilder().fixedGapPx(3f).build();
        Signals move = REST.toBuilder().movement01(1f).build();
        // At rest the arm sits at offset 8; full movement at 2 px per unit moves it to 10.
        assertEquals(8f, rightArmX(outer, SpreadSpec.DEFAULT, REST));
        assertEquals(10f, rightArmX(outer, SpreadSpec.DEFAULT, move));
        // The fixed gap of 3 adds on top, giving 13; with normalizeRestGap it no longer adds, and
        // the arm is back at 10.
        assertEquals(13f, rightArmX(outer, gap, move));
        assertEquals(10f, rightArmX(outer.toBuilder().normalizeRestGap(true).build(), gap, move));
        CrosshairSpec scaled = group(outer, 1, b -> b.actionScale(2f)).toBuilder().scale(2f).build();
        // (8 + 1 x 2 + 0.5 x 2 x 2) x 2.
        assertEquals(24f, rightArmX(scaled, SpreadSpec.DEFAULT, move.toBuilder().action01(0.5f).build()));
        // Without movement error the group stays put.
        assertEquals(8f, rightArmX(group(outer, 1, b -> b.movementError(false)), SpreadSpec.DEFAULT, move));
    }

    private static float rightArmX(CrosshairSpec s, SpreadSpec sp, Signals sig) {
        // Reads only the first op, so callers must make that op the unrotated right arm.
        return ((DrawOp.Rect) CrosshairGeometry.build(s, sp, sig).get(0)).x();
    }

    @Test
    void fadesWithActionAndPulsesAtLowHealth() {
        CrosshairSpec fading = plain(b -> b.fadeWithAction(true));
        // The fade leaves 1 - 0.5 of the alpha, so 0.8 × 0.5 = 0.4 gives 0x66.
        assertEquals(0x66, Argb.alpha(ops(fading, REST.toBuilder().action01(0.5f).build()).get(0).argb()));

        TintSpec health = BARE.healthTint().toBuilder().mode(TintSpec.Mode.SOLID).build();
        CrosshairSpec low = BARE.toBuilder().healthTint(health).build();
        Signals hurt = REST.toBuilder().health01(0.1f).build();
        // Half a pulse at 2 per second is the deepest point.
        assertEquals(0.5f, CrosshairGeometry.pulseFactor(low, hurt.withTime(0.25f)), 1e-5);
        assertEquals(1f, CrosshairGeometry.pulseFactor(low, REST.withTime(0.25f)));
        // Below the threshold, SOLID uses the low colour as it is.
        assertEquals(health.colorLow(), CrosshairGeometry.resolveBaseArgb(low, hurt));
        CrosshairSpec blend = low.toBuilder().healthTint(health.toBuilder().mode(TintSpec.Mode.BLEND).build()).build();
        // BLEND at health 0.5 lands exactly on the middle colour.
        assertEquals(health.colorMid(), CrosshairGeometry.resolveBaseArgb(blend, REST.toBuilder().health01(0.5f).build()));
    }

    @Test
    void targetTintColoursTheBase() {
        // With no spec and no signals the base is opaque white.
        assertEquals(0xFFFFFFFF, CrosshairGeometry.resolveBaseArgb(null, null));
        TintSpec solid = BARE.targetTint().toBuilder().mode(TintSpec.Mode.SOLID).colorHostile(0x80FF0000).build();
        Signals hostile = REST.toBuilder().target(TintSpec.Target.HOSTILE).build();
        // SOLID takes the tint's RGB; the spec colour keeps its alpha.
        assertEquals(0xFFFF0000, CrosshairGeometry.resolveBaseArgb(plain(b -> b.targetTint(solid)), hostile));
        // BLEND mixes by the tint's alpha.
        TintSpec blend = solid.toBuilder().mode(TintSpec.Mode.BLEND).build();
        // Alpha 0x80 is about 0.502, so green and blue keep 255 × 0.498 ≈ 127, which is 0x7F.
        assertEquals(0xFFFF7F7F, CrosshairGeometry.resolveBaseArgb(plain(b -> b.targetTint(blend)), hostile));
        // The team colour arrives without alpha.
        Signals team = REST.toBuilder().target(TintSpec.Target.TEAM).teamColorArgb(0x00FF00).build();
        // The team colour's RGB is used, with the alpha coming from the spec colour.
        assertEquals(0xFF00FF00, CrosshairGeometry.resolveBaseArgb(plain(b -> b.targetTint(solid)), team));
        // Lines with their own colour are not tinted.
        CrosshairSpec own = group(plain(b -> b.targetTint(solid)), 0, b -> b.colorIndex(1).opacity(1f));
        // The own colour, index 1 at opacity 1, comes through unchanged even though the target is
        // hostile.
        assertEquals(0xFF00FF00, ops(own, hostile).get(0).argb());
    }

    @Test
    void newestHitMarkerByKindAndAge() {
        HitMarkerSpec plus = BARE.hitMarker().toBuilder().show(true).shape(HitMarkerSpec.MarkerShape.PLUS).build();
        Signals kill = REST.toBuilder().hitActive(true).hitAge01(0.5f).hitKill(true).build();
        // Called directly, hitMarker returns only the marker's layer-2 ops.
        List<DrawOp> ops = CrosshairGeometry.hitMarker(plus, kill);
        // Strokes from gap 3 to size 6; EASE_OUT leaves (1 - 0.5)^2 of the kill colour's alpha.
        assertEquals(new DrawOp.Rect(2, Argb.mulAlpha(plus.colorKill(), 0.25f), 3f, -0.5f, 3f, 1f), ops.get(0));
        // PLUS draws four strokes.
        assertEquals(4, ops.size());
        HitMarkerSpec linear = plus.toBuilder().shape(HitMarkerSpec.MarkerShape.CROSS)
                .ease(HitMarkerSpec.EaseMode.LINEAR).build();
        DrawOp.RotatedRect cross = (DrawOp.RotatedRect) CrosshairGeometry.hitMarker(linear,
                kill.toBuilder().hitKill(false).build()).get(0);
        // CROSS is the plus turned by 45°.
        assertEquals(45f, cross.angleDeg());
        // LINEAR at age 0.5 leaves half the alpha, and a hit that is not a kill uses the normal
        // colour.
        assertEquals(Argb.mulAlpha(plus.colorNormal(), 0.5f), cross.argb());
        // At age 1 the marker is gone.
        assertTrue(CrosshairGeometry.hitMarker(plus, kill.toBuilder().hitAge01(1f).build()).isEmpty());
        // build draws it on top of the crosshair, and the action fade leaves it alone.
        CrosshairSpec withMarker = BARE.toBuilder().hitMarker(plus).fadeWithAction(true).build();
        // Even at full action with fadeWithAction on, layer 2 of build matches the direct call
        // exactly.
        assertEquals(ops, layer(ops(withMarker, kill.toBuilder().action01(1f).build()), 2));
    }

    @Test
    void ringFillsFromItsSource() {
        RingSpec ring = BARE.ring().toBuilder().show(true).build();
        CrosshairSpec ringed = group(BARE.toBuilder().ring(ring).build(), 0, b -> b.show(false));
        // At attack strength 0.25 the filled part's colour lies a quarter of the way from the
        // ring's empty colour toward opaque white.
        int fill = Argb.lerp(0x66FFFFFF, 0xFFFFFFFF, 0.25f);
        // The filled arc starts at 270° and sweeps 0.25 × 360 = 90°; the rest starts at 360° and
        // sweeps the other 270°.
        assertEquals(List.of(new DrawOp.Arc(1, fill, 0f, 0f, 10f, 1.5f, 270f, 90f),
                new DrawOp.Arc(1, 0x66FFFFFF, 0f, 0f, 10f, 1.5f, 360f, 270f)),
                ops(ringed, REST.toBuilder().attackStrength01(0.25f).build()));
        CrosshairSpec draw = ringed.toBuilder().ring(ring.toBuilder().clockwise(false).source(RingSpec.Source.DRAW)
                .build()).build();
        // Counter-clockwise with the DRAW source, the same quarter fill sweeps -90°.
        assertEquals(-90f, ((DrawOp.Arc) ops(draw, REST.toBuilder().bowDraw01(0.25f).build()).get(0)).sweepDeg());
        // Full: whole in the full colour with flashOnFull, gone without.
        assertEquals(List.of(new DrawOp.Arc(1, 0xFFFFFFFF, 0f, 0f, 10f, 1.5f, 270f, 360f)), ops(ringed, REST));
        assertTrue(ops(ringed.toBuilder().ring(ring.toBuilder().flashOnFull(false).build()).build(), REST).isEmpty());
    }
}
