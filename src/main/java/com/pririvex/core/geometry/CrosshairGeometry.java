/*
 * Builds the primitives for one frame of a crosshair from its spec, the profile's spread and the
 * frame's signals. build resolves the tinted base colour, a shared fade and the outline colour
 * once. It then appends the ring, each shown line group, the dot and the hit marker, each
 * positioned relative to the pivot. Nothing is kept between calls, so spin and the low-health
 * pulse move only with the signals' timeSeconds. Only build and resolveBaseArgb replace null
 * arguments with defaults; the private parts expect non-null values.
 */
package com.pririvex.core.geometry;

import com.pririvex.core.model.ColorSpec;
import com.pririvex.core.model.CrosshairSpec;
import com.pririvex.core.model.DotSpec;
import com.pririvex.core.model.HitMarkerSpec;
import com.pririvex.core.model.LineGroup;
import com.pririvex.core.model.RingSpec;
import com.pririvex.core.model.Shape;
import com.pririvex.core.model.SpreadSpec;
import com.pririvex.core.model.TintSpec;
import com.pririvex.core.util.Argb;
import com.pririvex.core.util.Clamp;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a spec, the profile's spread and one frame's signals into draw ops about the pivot.
 *
 * <p>Outlines go on {@link DrawOp#OUTLINE}, the ring, line groups and dot on {@link DrawOp#BODY},
 * the newest hit marker on {@link DrawOp#TOP}. Line groups and the dot are scaled by the spec's
 * scale, turned by its rotation, coloured from {@link #resolveBaseArgb} (or their own colour) and
 * faded by the action fade times {@link #pulseFactor}; the ring and the marker are not.
 *
 * <p>A group with movement or action error opens by its scaled errors times the spread's
 * px per unit, plus the spread's fixed gap unless the spec normalizes its rest gap (then such a
 * group rests exactly at its offset).
 */
public final class CrosshairGeometry {

    /** Arm bits of the line group mask, in the order of {@link #ARM_DEG}: right, down, left, up. */
    private static final int[] ARM_BITS = {0x08, 0x02, 0x04, 0x01};
    /**
     * Angles are on screen with y down, so 90 points down and 270 up. An even index is a
     * horizontal arm and an odd index a vertical one.
     */
    private static final float[] ARM_DEG = {0f, 90f, 180f, 270f};

    /** Angles within this of an axis give axis-aligned rects. */
    private static final float AXIS_EPSILON_DEG = 0.001f;

    /** Low-health pulses per second, and the share of alpha each pulse takes away at its deepest. */
    public static final float PULSE_HZ = 2f;
    public static final float PULSE_DEPTH = 0.5f;

    /**
     * Colour index meanings shared with the model: -1 takes the colour passed in, and 8 takes the
     * custom colour.
     */
    private static final int INHERIT = -1;
    private static final int CUSTOM = 8;

    private CrosshairGeometry() {}

    /** The ops for one frame; null arguments read as the defaults, and a hidden spec gives none. */
    public static List<DrawOp> build(CrosshairSpec spec, SpreadSpec spread, Signals signals) {
        CrosshairSpec s = spec == null ? CrosshairSpec.DEFAULT : spec;
        SpreadSpec sp = spread == null ? SpreadSpec.DEFAULT : spread;
        Signals sig = signals == null ? Signals.RESTING : signals;
        List<DrawOp> out = new ArrayList<>();
        // A hidden spec returns an empty list before any colour work.
        if (s.hidden()) return out;

        int base = resolveBaseArgb(s, sig);
        // The fade goes on the line, dot and outline alpha, but not on the ring or the marker.
        float fade = SpreadMath.fadeFactor(s.fadeWithAction(), sig.action01()) * pulseFactor(s, sig);
        // ot is 0 when outlines are off, and every part checks ot > 0 before adding an outline op.
        float ot = s.outline() ? s.outlineThickness() * s.scale() : 0f;
        // An inheriting outline is opaque black. Its alpha is scaled here by outline opacity and
        // fade, and again later by each part's own opacity.
        int outline = Argb.mulAlpha(colour(s.outlineColorIdx(), s.outlineCustomColor(), 0xFF000000),
                s.outlineOpacity() * fade);

        if (s.ring().show()) addRing(out, s.ring(), sig);
        for (LineGroup g : s.groups()) {
            if (g.show()) addGroup(out, g, s, sp, sig, base, fade, outline, ot);
        }
        if (s.dotShow()) addDot(out, s, sp, sig, base, fade, outline, ot);
        addMarker(out, s.hitMarker(), sig);
        return out;
    }

    /** The ops of one hit marker as {@link #build} draws it from the signals' hit fields. */
    public static List<DrawOp> hitMarker(HitMarkerSpec marker, Signals signals) {
        List<DrawOp> out = new ArrayList<>();
        addMarker(out, marker, signals);
        return out;
    }

    /**
     * The spec's colour with the target tint (by the signals' target kind) and then the health tint
     * applied. SOLID replaces the colour's RGB, BLEND mixes the tint over it by the tint's alpha;
     * either way the spec colour keeps its alpha.
     */
    public static int resolveBaseArgb(CrosshairSpec spec, Signals signals) {
        CrosshairSpec s = spec == null ? CrosshairSpec.DEFAULT : spec;
        Signals sig = signals == null ? Signals.RESTING : signals;
        int c = s.resolvedColor();
        TintSpec t = s.targetTint();
        // The target tint is applied first and the health tint on top. With a SOLID health tint
        // the target tint's RGB is fully replaced.
        if (!t.isOff()) c = tint(c, t.mode(), targetColour(t, sig));
        TintSpec h = s.healthTint();
        if (!h.isOff()) c = tint(c, h.mode(), healthColour(h, sig.health01()));
        return c;
    }

    /**
     * 1, or while the health tint is on and health is below its pulseBelow, a cosine pulse from 1
     * down to {@code 1 - PULSE_DEPTH} and back, {@link #PULSE_HZ} times a second.
     */
    public static float pulseFactor(CrosshairSpec spec, Signals signals) {
        TintSpec h = spec.healthTint();
        // A NaN health fails the negated comparison, so there is no pulse.
        if (h.isOff() || !(signals.health01() < h.pulseBelow())) return 1f;
        double phase = 2.0 * Math.PI * PULSE_HZ * signals.timeSeconds();
        // 0.5 - 0.5cos runs from 0 to 1 and back each cycle. At t = 0 the factor is 1; at t = 0.25
        // s the phase is pi and the factor is 0.5.
        return 1f - PULSE_DEPTH * (float) (0.5 - 0.5 * Math.cos(phase));
    }

    /**
     * A ring from startDeg: the filled part over fill01 of the turn (clockwise or not) in fillArgb,
     * the rest in emptyArgb.
     */
    public static void addRing(List<DrawOp> out, float cx, float cy, float radius, float thickness,
                               float startDeg, boolean clockwise, float fill01, int fillArgb, int emptyArgb) {
        float turn = clockwise ? 360f : -360f;
        // A negative turn gives a signed sweep running the other way. Fill 0.25 clockwise gives a
        // 90 degree filled arc and a 270 degree empty arc from startDeg + 90.
        float sweep = Clamp.f01(fill01) * turn;
        // A fill of zero adds no filled arc, and a full fill adds no empty arc.
        if (sweep != 0f) {
            out.add(new DrawOp.Arc(DrawOp.BODY, fillArgb, cx, cy, radius, thickness, startDeg, sweep));
        }
        if (sweep != turn) {
            out.add(new DrawOp.Arc(DrawOp.BODY, emptyArgb, cx, cy, radius, thickness, startDeg + sweep,
                    turn - sweep));
        }
    }

    // ------------------------------------------------------------------
    // Parts
    // ------------------------------------------------------------------

    private static void addGroup(List<DrawOp> out, LineGroup g, CrosshairSpec s, SpreadSpec sp, Signals sig,
                                 int base, float fade, int outline, float ot) {
        float scale = s.scale();
        // The opening in pixels. For example, movementScale 1 with movement 0.5 and actionScale 2
        // with action 0.25 at pxPerUnit 10 gives (0.5 + 0.5) * 10 = 10.
        float open = ((g.movementError() ? g.movementScale() * sig.movement01() : 0f)
                + (g.actionError() ? g.actionScale() * sig.action01() : 0f)) * sp.pxPerUnit();
        // Only groups that react to error get the fixed gap, and not while the rest gap is
        // normalized.
        if ((g.movementError() || g.actionError()) && !s.normalizeRestGap()) open += sp.fixedGapPx();
        // The remainder keeps the sign of the sum, so it can be negative; bar and the trig helpers
        // accept negative angles.
        float rot = (s.rotationDeg() + g.rotationDeg() + g.spinDegPerSec() * sig.timeSeconds()) % 360f;
        // An inheriting group takes the tinted base colour. Its alpha is scaled by group opacity
        // and the frame fade.
        int body = Argb.mulAlpha(colour(g.colorIndex(), g.customColor(), base), g.opacity() * fade);
        // The outline colour already carries the fade, so only the group opacity is added.
        int edge = Argb.mulAlpha(outline, g.opacity());
        float t = g.thickness() * scale;

        if (g.shape() == Shape.CIRCLE) {
            // Circle groups use the radius plus the opening, scaled, and ignore offset, length and
            // arms.
            float r = (g.radius() + open) * scale;
            float start = g.arcStartDeg() + rot;
            float sweep = g.arcSweepDeg();
            if (r <= 0f || t <= 0f) return;
            if (ot > 0f) {
                // Open arcs are lengthened at both ends by the outline thickness along the circle.
                float ends = Math.abs(sweep) >= 360f ? 0f
                        : (float) Math.toDegrees(ot / r) * Math.signum(sweep);
                out.add(new DrawOp.Arc(DrawOp.OUTLINE, edge, 0f, 0f, r, t + 2f * ot, start - ends,
                        sweep + 2f * ends));
            }
            out.add(new DrawOp.Arc(DrawOp.BODY, body, 0f, 0f, r, t, start, sweep));
            return;
        }

        // The scaled distance from the pivot to where every arm starts.
        float d0 = (g.offset() + open) * scale;
        for (int i = 0; i < ARM_BITS.length; i++) {
            if (!g.hasArm(ARM_BITS[i])) continue;
            // Right and left arms take the length, down and up the vertical length.
            float len = (i % 2 == 0 ? g.length() : g.effectiveLengthVertical()) * scale;
            // An arm of zero length is skipped along with its outline.
            if (len <= 0f) continue;
            float a = ARM_DEG[i] + rot;
            float cos = cos(a), sin = sin(a);
            if (g.shape() == Shape.TRIANGLES) {
                // The apex sits at the opening and points at the pivot; the centroid is one
                // circumradius further out.
                float d = d0 + len;
                if (ot > 0f) {
                    // Triangles are drawn whatever the thickness, since t only gates bars. The
                    // outline grows the triangle's size by 2 * ot.
                    out.add(new DrawOp.Tri(DrawOp.OUTLINE, edge, cos * d, sin * d, len + 2f * ot, a + 180f));
                }
                out.add(new DrawOp.Tri(DrawOp.BODY, body, cos * d, sin * d, len, a + 180f));
            } else if (t > 0f) {
                // Bars are centred half their length out. Offset 3 and length 6 give a centre at 6
                // and a span from 3 to 9, before scale.
                float d = d0 + len / 2f;
                if (ot > 0f) bar(out, DrawOp.OUTLINE, edge, cos * d, sin * d, len + 2f * ot, t + 2f * ot, a);
                bar(out, DrawOp.BODY, body, cos * d, sin * d, len, t, a);
            }
        }
    }

    /** GROW widens the dot by the spread's pixels, FADE fades it out as spread reaches 1. */
    private static void addDot(List<DrawOp> out, CrosshairSpec s, SpreadSpec sp, Signals sig,
                               int base, float fade, int outline, float ot) {
        // The sum can exceed 1. Only FADE clamps it, while GROW uses it as it is.
        float spread = Math.max(0f, sig.movement01() + sig.action01());
        DotSpec.DotDynamic dyn = s.dotDynamic();
        float grow = dyn == DotSpec.DotDynamic.GROW ? spread * sp.pxPerUnit() : 0f;
        float size = (s.dotThickness() + grow) * s.scale();
        float opacity = s.dotOpacity() * (dyn == DotSpec.DotDynamic.FADE ? 1f - Clamp.f01(spread) : 1f);
        // The size check comes after growth, so a zero-thickness dot can appear while GROW has
        // spread.
        if (size <= 0f) return;
        int body = Argb.mulAlpha(base, opacity * fade);
        int edge = Argb.mulAlpha(outline, opacity);
        if (s.dotShape() == DotSpec.DotShape.CIRCLE) {
            // A ring whose stroke reaches the centre is a filled disc of diameter size.
            float outer = size / 2f + ot;
            // A radius of outer / 2 with a stroke of outer covers 0..outer, so the outline disc
            // reaches ot past the body's size / 2.
            if (ot > 0f) out.add(new DrawOp.Arc(DrawOp.OUTLINE, edge, 0f, 0f, outer / 2f, outer, 0f, 360f));
            out.add(new DrawOp.Arc(DrawOp.BODY, body, 0f, 0f, size / 4f, size / 2f, 0f, 360f));
            return;
        }
        // A diamond is a square on its corner, size from tip to tip.
        boolean diamond = s.dotShape() == DotSpec.DotShape.DIAMOND;
        // Dividing by the square root of 2 keeps the tip-to-tip span at size; size 6 gives a side
        // of about 4.24.
        float side = diamond ? size / (float) Math.sqrt(2.0) : size;
        // The dot turns with the spec rotation only, never with group rotation or spin.
        float angle = s.rotationDeg() + (diamond ? 45f : 0f);
        if (ot > 0f) bar(out, DrawOp.OUTLINE, edge, 0f, 0f, side + 2f * ot, side + 2f * ot, angle);
        bar(out, DrawOp.BODY, body, 0f, 0f, side, side, angle);
    }

    /**
     * The ring filled by its source. Complete, it shows whole in colorFull when flashOnFull is set
     * and disappears otherwise.
     */
    private static void addRing(List<DrawOp> out, RingSpec ring, Signals sig) {
        float fill = Clamp.f01(switch (ring.source()) {
            case ATTACK -> sig.attackStrength01();
            case USE -> sig.useProgress01();
            case DRAW -> sig.bowDraw01();
            case MINING -> sig.miningProgress01();
        });
        // A complete ring never shows the partial arcs. Without flashOnFull it draws nothing.
        if (fill >= 1f) {
            if (ring.flashOnFull()) {
                out.add(new DrawOp.Arc(DrawOp.BODY, ring.colorFull(), 0f, 0f, ring.radius(), ring.thickness(),
                        ring.startDeg(), 360f));
            }
            return;
        }
        // The filled arc's colour moves from colorEmpty towards colorFull as fill grows; half fill
        // is halfway between them.
        addRing(out, 0f, 0f, ring.radius(), ring.thickness(), ring.startDeg(), ring.clockwise(), fill,
                Argb.lerp(ring.colorEmpty(), ring.colorFull(), fill), ring.colorEmpty());
    }

    /**
     * Four strokes from gap to size out (diagonal for CROSS, upright for PLUS) or a circle of radius
     * size, in the colour of the hit's kind, fading out by the ease over the hit's age.
     */
    private static void addMarker(List<DrawOp> out, HitMarkerSpec m, Signals sig) {
        // A NaN age or an age of 1 or more draws nothing.
        if (!m.show() || !sig.hitActive() || !(sig.hitAge01() < 1f)) return;
        float life = 1f - Clamp.f01(sig.hitAge01());
        // For example, life 0.5 gives alpha 0.5 for LINEAR, 0.25 for EASE_OUT and 0.75 for
        // EASE_IN.
        float alpha = switch (m.ease()) {
            case LINEAR -> life;
            case EASE_OUT -> life * life;
            case EASE_IN -> 1f - (1f - life) * (1f - life);
        };
        // When several flags are set, kill wins over critical, critical over blocked, and blocked
        // over normal.
        int c = sig.hitKill() ? m.colorKill() : sig.hitCritical() ? m.colorCrit()
                : sig.hitBlocked() ? m.colorBlocked() : m.colorNormal();
        int argb = Argb.mulAlpha(c, alpha);
        if (m.shape() == HitMarkerSpec.MarkerShape.RING) {
            // The ring shape ignores the gap, and its thickness is not checked.
            out.add(new DrawOp.Arc(DrawOp.TOP, argb, 0f, 0f, m.size(), m.thickness(), 0f, 360f));
            return;
        }
        // Size 8 and gap 3 give strokes 5 long centred 5.5 from the pivot.
        float len = m.size() - m.gap();
        if (len <= 0f || m.thickness() <= 0f) return;
        float d = m.gap() + len / 2f;
        // CROSS turns the four arms 45 degrees onto the diagonals.
        float turn = m.shape() == HitMarkerSpec.MarkerShape.CROSS ? 45f : 0f;
        for (float arm : ARM_DEG) {
            float a = arm + turn;
            bar(out, DrawOp.TOP, argb, cos(a) * d, sin(a) * d, len, m.thickness(), a);
        }
    }

    // ------------------------------------------------------------------
    // Helpers
    // ------------------------------------------------------------------

    /**
     * A bar w long along angleDeg and h across, centred on (cx, cy): a plain rect when it lies on an
     * axis, so the painter can pixel-align it, otherwise a rotated rect.
     */
    private static void bar(List<DrawOp> out, int layer, int argb, float cx, float cy, float w, float h,
                            float angleDeg) {
        // A bar at a and at a + 180 has the same shape, so the angle is reduced to 0..180. The
        // double remainder handles negatives, so -90 becomes 90.
        float a = ((angleDeg % 180f) + 180f) % 180f;
        if (a < AXIS_EPSILON_DEG || a > 180f - AXIS_EPSILON_DEG) {
            out.add(new DrawOp.Rect(layer, argb, cx - w / 2f, cy - h / 2f, w, h));
        } else if (Math.abs(a - 90f) < AXIS_EPSILON_DEG) {
            // Near 90 degrees the bar is upright, so width and height swap.
            out.add(new DrawOp.Rect(layer, argb, cx - h / 2f, cy - w / 2f, h, w));
        } else {
            out.add(new DrawOp.RotatedRect(layer, argb, cx, cy, w, h, angleDeg));
        }
    }

    /** Cosine of degrees, exactly 0 on the axes it crosses. */
    private static float cos(float deg) {
        return onAxis((float) Math.cos(Math.toRadians(deg)));
    }

    private static float sin(float deg) {
        return onAxis((float) Math.sin(Math.toRadians(deg)));
    }

    /** Rounding noise such as cos(90) = 6e-17 becomes 0, so arms on an axis stay on it. */
    private static float onAxis(float v) {
        return Math.abs(v) < 1e-6f ? 0f : v;
    }

    /** -1 gives the inherited colour, 8 the custom one, 0..7 a preset. */
    private static int colour(int index, int custom, int inherited) {
        // Indices other than -1 and 8 go to ColorSpec.presetArgb with no range check here.
        return index == INHERIT ? inherited : index == CUSTOM ? custom : ColorSpec.presetArgb(index);
    }

    private static int targetColour(TintSpec t, Signals sig) {
        return switch (TintSpec.Target.byIndex(sig.targetKind())) {
            case NONE -> t.colorNone();
            case BLOCK -> t.colorBlock();
            // The game gives the team colour as RGB without alpha.
            case TEAM -> t.useTeamColor() ? Argb.opaque(sig.teamColorArgb()) : t.colorTeam();
            case PLAYER -> t.colorPlayer();
            case HOSTILE -> t.colorHostile();
            case PASSIVE -> t.colorPassive();
        };
    }

    /** SOLID: the band (above 2/3 high, above 1/3 mid, else low). BLEND: low to mid to high. */
    private static int healthColour(TintSpec h, float health01) {
        float hp = Clamp.f01(health01);
        if (h.mode() == TintSpec.Mode.SOLID) {
            // Health 0.8 falls in the high band, 0.5 in the mid band and 0.2 in the low band;
            // exactly 2/3 counts as mid.
            return hp > 2f / 3f ? h.colorHigh() : hp > 1f / 3f ? h.colorMid() : h.colorLow();
        }
        // 0.25 is halfway from low to mid, and 0.75 halfway from mid to high.
        return hp < 0.5f ? Argb.lerp(h.colorLow(), h.colorMid(), hp * 2f)
                : Argb.lerp(h.colorMid(), h.colorHigh(), hp * 2f - 1f);
    }

    private static int tint(int base, TintSpec.Mode mode, int c) {
        // BLEND uses the tint's own alpha as the mix amount, so a half-alpha tint moves halfway.
        // The result always takes back the base alpha.
        int mixed = mode == TintSpec.Mode.SOLID ? c : Argb.lerp(base, c, Argb.alphaF(c));
        return Argb.withAlphaByte(mixed, Argb.alpha(base));
    }
}
