package com.pririvex.compat;

import com.pririvex.client.render.CrosshairCanvas;
import com.pririvex.core.util.Argb;
import com.pririvex.core.util.Clamp;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayDeque;

import net.minecraft.class_1041;
import net.minecraft.class_1160;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4587;

/**
 * Vanilla implementation of {@link CrosshairCanvas}. One instance wraps one frame's
 * {@link class_4587}.
 *
 * <p>All shapes are built from solid fills through {@link class_332#method_25294}; lines,
 * arcs and triangles rotate those fills with the matrix stack.
 *
 * <p>Arcs are runs of short tangent segments, each lengthened by a small overlap so
 * no gap pixels slip between adjacent segments.
 */
public final class VanillaCanvas implements CrosshairCanvas {

    /** Upper bound on the segment count of a full circle. */
    private static final int MAX_ARC_SEGMENTS = 64;
    /**
     * This lower bound keeps small radii round. For r=2, ceil(4.8)=5 is raised to 12.
     */
    private static final int MIN_ARC_SEGMENTS = 12;

    /** Full-circle segments per pixel of radius. */
    private static final float SEGMENTS_PER_PIXEL = 2.4f;

    /** Extra length in pixels added to each arc segment so neighbouring segments overlap. */
    private static final float ARC_SEAM_OVERLAP = 0.75f;

    private final class_4587 g;

    /** @param g the screen layer's {@link class_4587} for the current frame */
    public VanillaCanvas(class_4587 g) {
        this.g = g;
    }

    // ===== Primitive fills =====

    @Override
    public void rect(float x, float y, float w, float h, int argb) {
        // Non-positive sizes draw nothing. Without this check, the Math.max(1, ...) below would
        // turn them into a 1-px fill.
        if (w <= 0f || h <= 0f) {
            return;
        }
        // Position and size are rounded separately, and any positive size draws at least one
        // pixel. For example, w=0.3 yields 1.
        int x0 = Math.round(x);
        int y0 = Math.round(y);
        class_332.method_25294(g, x0, y0, x0 + Math.max(1, Math.round(w)),
                y0 + Math.max(1, Math.round(h)), argb);
    }

    public void finishHud(boolean vanillaContinues) {
        // Leave blending enabled for whatever draws after the HUD.
        RenderSystem.enableBlend();
    }

    @Override
    public void gradientV(float x, float y, float w, float h, int top, int bottom) {
        // Stack of 1-px rows, each filled with the interpolated color.
        int rows = Math.max(1, Math.round(h));
        // t runs from 0 to 1, so the first row gets the top color and the last row gets the bottom
        // color. A single row, which also covers h <= 0, uses the top color.
        for (int i = 0; i < rows; i++) {
            float t = rows == 1 ? 0f : (float) i / (rows - 1);
            rect(x, y + i, w, 1f, Argb.lerp(top, bottom, t));
        }
    }

    @Override
    public void outline(float x, float y, float w, float h, float t, int argb) {
        if (w <= 0f || h <= 0f || t <= 0f) {
            return;
        }
        // Thickness is capped at half the shorter side so the bands never cross. With w=10, h=4,
        // t=3 this gives th=2, leaving zero interior height, which rect skips.
        float th = Math.min(t, Math.min(w, h) * 0.5f);
        // Top and bottom bands span the full width; the vertical bands fill the interior
        // between them, so the four bands tile the border with no visible corner overlap.
        rect(x, y, w, th, argb);
        rect(x, y + h - th, w, th, argb);
        rect(x, y + th, th, h - th - th, argb);
        rect(x + w - th, y + th, th, h - th - th, argb);
    }

    @Override
    public void line(float x0, float y0, float x1, float y1, float t, int argb) {
        if (t <= 0f) {
            return;
        }
        float dx = x1 - x0;
        float dy = y1 - y0;
        float len = (float) Math.sqrt(dx * dx + dy * dy);
        // Endpoints that nearly coincide have no direction, so they are drawn as a t x t square
        // centred on the point.
        if (len < 1e-4f) {
            rect(x0 - t * 0.5f, y0 - t * 0.5f, t, t, argb);
            return;
        }
        float deg = (float) Math.toDegrees(Math.atan2(dy, dx));
        push();
        // Rotating about the midpoint lets the fill sit centred on the local origin.
        translate((x0 + x1) * 0.5f, (y0 + y1) * 0.5f);
        rotateDegrees(deg);
        // Axis-aligned fill in the rotated local frame = the rotated line.
        rect(-len * 0.5f, -t * 0.5f, len, t, argb);
        // This pop must pair with the push above, or later draws stay rotated.
        pop();
    }

    @Override
    public void circle(float cx, float cy, float r, float t, int argb) {
        arc(cx, cy, r, t, 0f, 360f, argb);
    }

    @Override
    public void arc(float cx, float cy, float r, float t, float startDeg, float sweepDeg, int argb) {
        if (r <= 0f || t <= 0f || sweepDeg == 0f) {
            return;
        }
        int full = segmentsFor(r);
        // The segment count is proportional to the sweep. r=10 gives 24 for a full circle, so a
        // 90-degree sweep gets 6.
        int segments = Math.max(1, Math.round(full * Math.abs(sweepDeg) / 360f));
        // stepDeg keeps the sign of the sweep, so a negative sweep runs the other way. The
        // half-step uses the absolute value so the chord stays positive. For r=10 and a 15-degree
        // step: 2*10*sin(7.5 deg) is about 2.61, plus 0.75 gives about 3.36.
        float stepDeg = sweepDeg / segments;
        float halfStepRad = (float) Math.toRadians(Math.abs(stepDeg)) * 0.5f;
        // Chord length spans the exact angular step plus a fixed pixel overlap so adjacent
        // segments always meet with no gap pixels.
        float chord = (2f * r * (float) Math.sin(halfStepRad)) + ARC_SEAM_OVERLAP;
        for (int i = 0; i < segments; i++) {
            float midDeg = startDeg + stepDeg * (i + 0.5f);
            float midRad = (float) Math.toRadians(midDeg);
            push();
            // Each segment is a tangent line through its mid-angle: translate to the ring point,
            // rotate so local +X runs along the tangent.
            translate(cx + r * (float) Math.cos(midRad), cy + r * (float) Math.sin(midRad));
            // Adding 90 degrees turns the radial direction into the tangent.
            rotateDegrees(midDeg + 90f);
            rect(-chord * 0.5f, -t * 0.5f, chord, t, argb);
            pop();
        }
    }

    @Override
    public void tri(float cx, float cy, float size, float rotDeg, int argb) {
        if (size <= 0f) {
            return;
        }
        // There is one slice per pixel of size, spanning -size/2 to +size/2 vertically. For
        // size=4, the widths are 0.5, 1.5, 2.5 and 3.5.
        int rows = Math.max(1, Math.round(size));
        float rowH = size / rows;
        push();
        translate(cx, cy);
        rotateDegrees(rotDeg);
        // Stacked horizontal slices widening from the tip at the top; the first slice is
        // already half a row wide so the tip never vanishes.
        for (int i = 0; i < rows; i++) {
            float span = size * ((i + 0.5f) / rows);
            rect(-span * 0.5f, -size * 0.5f + i * rowH, span, rowH, argb);
        }
        pop();
    }

    @Override
    public void image(String texture, int x, int y, int w, int h, float u, float v,
                      int uw, int vh, int texW, int texH) {
        if (texture == null || w <= 0 || h <= 0 || uw <= 0 || vh <= 0) {
            return;
        }
        // The path is looked up under the pririvex namespace.
        RenderSystem.setShaderTexture(0, textureId(texture));
        // Reset any tint left by earlier draws so the image renders at full opacity.
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        // method_25293 draws the (uw,vh) sub-rect at (u,v) scaled into a w x h quad.
        class_332.method_25293(g, x, y, w, h, u, v, uw, vh, texW, texH);
    }

    /** Builds a mod-namespaced texture id. */
    private static class_2960 textureId(String path) {
        return new class_2960(Platform.MOD_ID, path);
    }

    // ===== Transform stack =====

    @Override
    public void push() {
        g.method_22903();
    }

    @Override
    public void pop() {
        g.method_22909();
    }

    @Override
    public void translate(float x, float y) {
        g.method_22904(x, y, 0.0);
    }

    @Override
    public void rotateDegrees(float deg) {
        g.method_22907(class_1160.field_20707.method_23214(deg));
    }

    @Override
    public void scale(float sx, float sy) {
        g.method_22905(sx, sy, 1f);
    }

    @Override
    public void nextLayer() {
        // Draws happen in call order; nothing to switch.
    }

    @Override
    public void pushScissor(int x, int y, int w, int h) {
        // Nested calls intersect with the enclosing scissor so content can never paint
        // outside the outer box.
        int x1 = x + w;
        int y1 = y + h;
        // The stack is static and shared by every canvas instance, so each pushScissor needs a
        // matching popScissor.
        int[] outer = SCISSORS.peekLast();
        if (outer != null) {
            x = Math.max(x, outer[0]);
            y = Math.max(y, outer[1]);
            // The far edges are kept at or beyond the near edges. A box fully outside the outer
            // box becomes zero-sized rather than negative.
            x1 = Math.max(x, Math.min(x1, outer[2]));
            y1 = Math.max(y, Math.min(y1, outer[3]));
        }
        int[] box = new int[] {x, y, x1, y1};
        SCISSORS.addLast(box);
        applyScissor(box);
    }

    @Override
    public void popScissor() {
        // Popping an empty stack leaves it empty, and the scissor is then disabled.
        SCISSORS.pollLast();
        int[] outer = SCISSORS.peekLast();
        if (outer == null) {
            RenderSystem.disableScissor();
        } else {
            applyScissor(outer);
        }
    }

    /**
     * Each entry is {x0, y0, x1, y1} in logical GUI coordinates.
     */
    private static final ArrayDeque<int[]> SCISSORS = new ArrayDeque<>();

    /** Applies {@code b} as the GL scissor, converting logical GUI coords to window pixels
     *  and bottom-left (GL) origin; extents are clamped to be non-negative. */
    private static void applyScissor(int[] b) {
        // Y is flipped to a bottom-left origin. With scale 2 and a method_4506 value of 480, a
        // bottom edge of 100 gives y = 280.
        class_1041 win = class_310.method_1551().method_22683();
        double s = win.method_4495();
        RenderSystem.enableScissor((int) (b[0] * s),
                (int) (win.method_4506() - b[3] * s),
                Math.max(0, (int) ((b[2] - b[0]) * s)),
                Math.max(0, (int) ((b[3] - b[1]) * s)));
    }

    // ===== Text =====

    @Override
    public void text(String s, float x, float y, int argb, boolean shadow) {
        class_327 font = ScreenCompat.font();
        if (font == null || s == null || s.isEmpty()) {
            return;
        }
        // A zero alpha is treated as fully opaque.
        int color = (argb & 0xFF000000) == 0 ? argb | 0xFF000000 : argb;
        int px = Math.round(x);
        int py = Math.round(y);
        if (shadow) {
            font.method_1720(g, s, px, py, color);
        } else {
            font.method_1729(g, s, px, py, color);
        }
    }

    @Override
    public int textWidth(String s) {
        class_327 font = ScreenCompat.font();
        return font == null || s == null ? 0 : font.method_1727(s);
    }

    @Override
    public int lineHeight() {
        class_327 font = ScreenCompat.font();
        // Falling back to 9 keeps layout math working when no font is available.
        return font == null
                ? 9
                : font.field_2000; // FONT_HEIGHT
    }

    // ===== Viewport (delegates to ScreenCompat) =====

    @Override
    public int width() {
        return ScreenCompat.screenWidth();
    }

    @Override
    public int height() {
        return ScreenCompat.screenHeight();
    }

    @Override
    public double guiScale() {
        return ScreenCompat.guiScale();
    }

    @Override
    public int framebufferWidth() {
        return ScreenCompat.framebufferWidth();
    }

    @Override
    public int framebufferHeight() {
        return ScreenCompat.framebufferHeight();
    }

    // ===== Geometry math =====

    /** Full-circle segment count for an arc of radius {@code r}: {@link #SEGMENTS_PER_PIXEL}
     *  per pixel of radius, clamped to the arc band. */
    private static int segmentsFor(float r) {
        // For example, r=10 gives 24 segments, while r=30 gives 72, which is clamped to 64.
        return Clamp.i((int) Math.ceil(r * SEGMENTS_PER_PIXEL), MIN_ARC_SEGMENTS, MAX_ARC_SEGMENTS);
    }
}
