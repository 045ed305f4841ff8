package com.pririvex.client.render;

import com.pririvex.core.geometry.CrosshairGeometry;
import com.pririvex.core.geometry.DrawOp;
import com.pririvex.core.geometry.Signals;
import com.pririvex.core.geometry.SpreadMath;
import com.pririvex.core.model.CrosshairProfile;
import com.pririvex.core.model.CrosshairSpec;
import com.pririvex.core.model.SpreadSpec;
import com.pririvex.core.util.Argb;
import com.pririvex.core.util.Clamp;
import com.pririvex.core.util.PixelAlign;

import java.util.List;

/**
 * Paints a crosshair from the draw ops built by {@link CrosshairGeometry} onto a
 * {@link CrosshairCanvas}.
 *
 * <p>The {@code paint} overloads pivot at the pixel-aligned centre of the canvas;
 * {@link #paintAt} pivots at a caller-supplied point. Both build the op list through
 * {@link CrosshairGeometry#build(CrosshairSpec, SpreadSpec, Signals)} and execute it with
 * {@link #paintOps}, which draws the ops layer by layer and skips invisible or empty ones.
 */
public final class CrosshairPainter {

    private CrosshairPainter() {}

    /** Master alpha below which nothing is drawn ({@code 1/255}). */
    public static final float MIN_MASTER_ALPHA = 1f / 255f;

    /** Added to a triangle op's angle before rotating the canvas. */
    public static final float TRI_APEX_OFFSET_DEG = 90f;

    /** Triangle height as a multiple of the op's size. */
    public static final float TRI_HEIGHT_PER_CIRCUMRADIUS = 1.5f;

    /** Offset of the triangle's base from the pivot as a multiple of the op's size. */
    public static final float TRI_BOX_OFFSET_PER_CIRCUMRADIUS = 0.25f;

    /** Horizontal stretch applied to triangles ({@code 2/sqrt(3)}). */
    public static final float TRI_WIDTH_CORRECTION = (float) (2.0 / Math.sqrt(3.0));

    /** Rotations smaller than this are drawn as axis-aligned rects. */
    public static final float ROTATION_EPSILON_DEG = 0.001f;

    /** In-game paint using the default spread. */
    public static int paint(CrosshairCanvas g, CrosshairSpec spec, Signals signals) {
        return paint(g, spec, SpreadSpec.DEFAULT, signals, 1f);
    }

    /** In-game paint using the given profile's spread (the default spread when it is {@code null}). */
    public static int paint(CrosshairCanvas g,
                            CrosshairProfile profile, CrosshairSpec effectiveSpec, Signals signals) {
        SpreadSpec spread = profile == null ? SpreadSpec.DEFAULT : profile.spread();
        return paint(g, effectiveSpec, spread, signals, 1f);
    }

    /**
     * Pivots at the canvas centre (through {@link PixelAlign}) and fades everything by
     * {@code masterAlpha}.
     *
     * @return number of ops actually drawn (0 means nothing was visible)
     */
    public static int paint(CrosshairCanvas g, CrosshairSpec spec, SpreadSpec spread,
                            Signals signals, float masterAlpha) {
        if (g == null) return 0;
        return paintAt(g, trueCenterX(g), trueCenterY(g), spec, spread, signals, masterAlpha);
    }

    /** Builds the ops for {@code spec} and paints them about the pivot {@code (cx, cy)}. */
    public static int paintAt(CrosshairCanvas g, float cx, float cy,
                              CrosshairSpec spec, SpreadSpec spread, Signals signals,
                              float masterAlpha) {
        // Checked before building ops, so a fully faded crosshair costs no geometry work.
        if (g == null || masterAlpha < MIN_MASTER_ALPHA) return 0;
        List<DrawOp> ops = CrosshairGeometry.build(spec, spread, signals);
        return paintOps(g, ops, cx, cy, masterAlpha);
    }

    /** Executes prebuilt ops about {@code (cx, cy)} and returns how many were drawn. */
    public static int paintOps(CrosshairCanvas g, List<DrawOp> ops,
                               float cx, float cy, float masterAlpha) {
        if (g == null || ops == null || ops.isEmpty() || masterAlpha < MIN_MASTER_ALPHA) return 0;
        // Anything below MIN_MASTER_ALPHA has already returned, so the clamp only bounds the top
        // end.
        float alpha = Clamp.f01(masterAlpha);

        int drawn = 0;
        // Layer-major order: every op of layer 0 first, then 1, then 2; within a layer the list
        // order applies. A new canvas layer is opened before the first op of a layer once
        // something has been drawn.
        for (int layer = 0; layer < 3; layer++) {
            boolean layerOpened = false;
            for (int i = 0; i < ops.size(); i++) {
                DrawOp op = ops.get(i);
                if (op == null || op.layer() != layer) continue;
                // nextLayer is called at most once per layer, and only after an earlier op was
                // actually drawn, so no empty leading layer is opened. layerOpened is set even
                // when the op is then gated out.
                if (!layerOpened && drawn > 0) g.nextLayer();
                layerOpened = true;
                // Only ops that paintOp reports as drawn are counted, so 0 means nothing visible
                // reached the canvas.
                if (paintOp(g, op, cx, cy, alpha)) drawn++;
            }
        }
        return drawn;
    }

    /**
     * Paints one op at {@code (cx, cy)} modulated by {@code masterAlpha}.
     *
     * @return {@code true} when the op had visible geometry and was submitted; {@code false} when it
     *         was gated out (invisible colour, empty/zero extent, or an unknown op type)
     */
    public static boolean paintOp(CrosshairCanvas g, DrawOp op,
                                  float cx, float cy, float masterAlpha) {
        if (g == null || op == null) return false;

        // Tinting comes first, so an op faded to zero alpha by the master alpha is rejected before
        // any geometry work.
        int argb = tint(op.argb(), masterAlpha);
        if (Argb.isInvisible(argb)) return false;

        if (op instanceof DrawOp.Rect r) {
            if (r.isEmpty()) return false;
            alignedRect(g, cx, cy, r.x(), r.y(), r.w(), r.h(), argb);
            return true;
        }
        if (op instanceof DrawOp.RotatedRect r) {
            return paintRotatedRect(g, r, cx, cy, argb);
        }
        if (op instanceof DrawOp.Arc a) {
            return paintArc(g, a, cx, cy, argb);
        }
        if (op instanceof DrawOp.Tri t) {
            return paintTri(g, t, cx, cy, argb);
        }
        // Unknown op types draw nothing and are not counted.
        return false;
    }

    // ------------------------------------------------------------------
    // Per-op execution
    // ------------------------------------------------------------------

    /**
     * An axis-aligned rect with whole-unit size whose start is snapped through
     * {@link PixelAlign#alignedStart}; any remaining fraction is applied as a translation.
     */
    private static void alignedRect(CrosshairCanvas g, float cx, float cy,
                                    float x0, float y0, float w, float h, int argb) {
        double scale = g.guiScale();
        // Size is rounded to whole units with a floor of 1: w = 0.4 draws 1 unit wide and w = 2.6
        // draws 3.
        float sx = cx + PixelAlign.alignedStart(x0, w, Math.max(1, Math.round(w)), scale);
        float sy = cy + PixelAlign.alignedStart(y0, h, Math.max(1, Math.round(h)), scale);
        // The 0.001 nudge keeps a start like 9.9996 from flooring to 9 with a 0.9996 fraction. It
        // floors to 10 instead, leaving a tiny negative fraction.
        float floorX = (float) Math.floor(sx + 0.001f);
        float floorY = (float) Math.floor(sy + 0.001f);
        float fracX = sx - floorX;
        float fracY = sy - floorY;
        // Both fractions under 0.001, including small negatives: draw on the whole-unit grid with
        // no push or translate.
        if (fracX < 0.001f && fracY < 0.001f) {
            g.rect(floorX, floorY, Math.max(1, Math.round(w)), Math.max(1, Math.round(h)), argb);
            return;
        }

        g.push();
        // Negative fractions left by the nudged floor are clamped to 0, so the rect never shifts
        // left or up.
        g.translate(Math.max(0f, fracX), Math.max(0f, fracY));
        g.rect(floorX, floorY, Math.max(1, Math.round(w)), Math.max(1, Math.round(h)), argb);
        g.pop();
    }

    /** A rect rotated about its own centre; near-zero angles fall back to {@link #alignedRect}. */
    private static boolean paintRotatedRect(CrosshairCanvas g, DrawOp.RotatedRect r,
                                            float cx, float cy, int argb) {
        float w = r.w();
        float h = r.h();
        if (w <= 0f || h <= 0f) return false;
        float angleDeg = r.angleDeg();
        // A near-zero angle takes the pixel-aligned path; the centre-based rect is converted to a
        // top-left start for alignedRect.
        if (Math.abs(angleDeg) < ROTATION_EPSILON_DEG) {
            alignedRect(g, cx, cy, r.cx() - w * 0.5f, r.cy() - h * 0.5f, w, h, argb);
            return true;
        }

        g.push();
        // Translating to the rect's centre first makes rotateDegrees spin it about its own centre,
        // not about the pivot.
        g.translate(cx + r.cx(), cy + r.cy());
        g.rotateDegrees(angleDeg);
        g.rect(-w * 0.5f, -h * 0.5f, w, h, argb);
        g.pop();
        return true;
    }

    private static boolean paintArc(CrosshairCanvas g, DrawOp.Arc a,
                                    float cx, float cy, int argb) {
        if (a.radius() <= 0f || a.thickness() <= 0f) return false;
        float gcx = cx + a.cx();
        float gcy = cy + a.cy();

        if (a.isFullCircle()) {
            g.circle(gcx, gcy, a.radius(), a.thickness(), argb);
            return true;
        }
        // Open arc: a zero sweep draws nothing.
        float sweep = a.sweepDeg();
        // Only an exactly zero sweep is dropped; negative sweeps are passed to arc unchanged.
        if (sweep == 0f) return false;
        g.arc(gcx, gcy, a.radius(), a.thickness(), a.startDeg(), sweep, argb);
        return true;
    }

    // ------------------------------------------------------------------
    // Triangle
    // ------------------------------------------------------------------

    private static boolean paintTri(CrosshairCanvas g, DrawOp.Tri t,
                                    float cx, float cy, int argb) {
        float r = t.size();
        if (r <= 0f) return false;

        // Rotate about the op's position, stretch horizontally, then draw the triangle box.
        g.push();
        // The translate comes before the rotate, which comes before the scale, so the stretch acts
        // along the triangle's rotated local x axis, not the screen axis.
        g.translate(cx + t.cx(), cy + t.cy());
        // An op angle of 0 rotates the canvas by 90 degrees.
        g.rotateDegrees(t.angleDeg() + TRI_APEX_OFFSET_DEG);
        // About 1.1547 along local x, height unchanged.
        g.scale(TRI_WIDTH_CORRECTION, 1f);
        // For size r = 4 the arguments are (0, -1, 6, 0).
        g.tri(0f, -TRI_BOX_OFFSET_PER_CIRCUMRADIUS * r, TRI_HEIGHT_PER_CIRCUMRADIUS * r, 0f, argb);
        g.pop();
        return true;
    }

    // ------------------------------------------------------------------
    // Colour
    // ------------------------------------------------------------------

    /**
     * Multiplies an op's colour alpha by the master alpha. {@code masterAlpha >= 1} returns the
     * input unchanged.
     */
    public static int tint(int argb, float masterAlpha) {
        return masterAlpha >= 1f ? argb : Argb.mulAlpha(argb, masterAlpha);
    }

    /** The base draw colour for a spec/signals pair, as resolved by {@link CrosshairGeometry}. */
    public static int tintedBaseArgb(CrosshairSpec spec, Signals signals) {
        return CrosshairGeometry.resolveBaseArgb(spec, signals);
    }

    /** The action fade factor times the pulse factor, with defaults for {@code null} inputs. */
    public static float globalFade(CrosshairSpec spec, Signals signals) {
        CrosshairSpec s = spec == null ? CrosshairSpec.DEFAULT : spec;
        Signals sig = signals == null ? Signals.RESTING : signals;
        return SpreadMath.fadeFactor(s.fadeWithAction(), sig.action01())
                * CrosshairGeometry.pulseFactor(s, sig);
    }

    /** Whether {@code spec} may draw anything at all. */
    public static boolean willDraw(CrosshairSpec spec) {
        return spec != null && !spec.isInvisible();
    }

    // ------------------------------------------------------------------
    // The centre pivot through PixelAlign.
    // ------------------------------------------------------------------

    /** The raw logical-space centre of {@code g} (integer division). */
    public static int centerX(CrosshairCanvas g) {
        // Integer division drops the half: a width of 855 gives 427.
        return g.width() / 2;
    }

    /** Logical-space counterpart of {@link #centerX}. */
    public static int centerY(CrosshairCanvas g) {
        return g.height() / 2;
    }

    /** Horizontal centre in GUI coordinates, corrected through {@link PixelAlign#centreOffset}. */
    public static float trueCenterX(CrosshairCanvas g) {
        return centerX(g) + PixelAlign.centreOffset(
                g.framebufferWidth(), g.width(), g.guiScale());
    }

    /** Vertical counterpart of {@link #trueCenterX}. */
    public static float trueCenterY(CrosshairCanvas g) {
        return centerY(g) + PixelAlign.centreOffset(
                g.framebufferHeight(), g.height(), g.guiScale());
    }
}
