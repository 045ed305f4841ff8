package com.pririvex.client.render;

/**
 * A small drawing context over the handful of draw operations a crosshair needs.
 *
 * <p>Colours are packed ARGB ({@code 0xAARRGGBB}). Shapes are drawn relative to the current
 * transform - {@link #translate(float, float) translate} / {@link #rotateDegrees(float) rotate} /
 * {@link #push() push} / {@link #pop() pop} all stack. {@link #nextLayer} moves the draw order
 * forward so overlapping shapes of later layers render in front.
 */
public interface CrosshairCanvas {

    /** A solid rectangle. */
    void rect(float x, float y, float w, float h, int argb);

    /** A vertical gradient rectangle. */
    void gradientV(float x, float y, float w, float h, int argbTop, int argbBot);

    /** A hollow rectangle of the given stroke thickness. */
    void outline(float x, float y, float w, float h, float thickness, int argb);

    /** A thick line segment with the given thickness. */
    void line(float x0, float y0, float x1, float y1, float thickness, int argb);

    /** A ring centred at {@code (cx, cy)}. */
    void circle(float cx, float cy, float radius, float thickness, int argb);

    /**
     * A circular-arc stroke centred at {@code (cx, cy)} with the given {@code radius} /
     * {@code thickness}, starting at {@code startDeg} and sweeping {@code sweepDeg} degrees.
     * {@link #circle} stays for full circles.
     */
    void arc(float cx, float cy, float radius, float thickness,
             float startDeg, float sweepDeg, int argb);

    /** A filled triangle. */
    void tri(float cx, float cy, float size, float rotDeg, int argb);

    /** A region of a named texture, drawn into the given destination box. */
    void image(String texture, int x, int y, int w, int h, float u, float v,
               int regionW, int regionH, int texW, int texH);

    /** Saves the transform state. */
    void push();

    /** Restores the most recently pushed state. */
    void pop();

    /**
     * Shifts subsequent geometry by (dx, dy) in the current transform; it stacks with rotate and
     * scale until the matching pop.
     */
    void translate(float dx, float dy);

    /**
     * Rotates subsequent geometry about the current local origin, so translate to the pivot first
     * to spin a shape about that point.
     */
    void rotateDegrees(float deg);

    /** Scales subsequent geometry about the local origin by {@code sx}/{@code sy}. */
    void scale(float sx, float sy);

    /** Intersects subsequent draws with a screen-space rectangle, until the matching {@link #popScissor}. */
    void pushScissor(int x, int y, int w, int h);

    /**
     * Undoes the most recent pushScissor; calls must pair one to one with pushScissor.
     */
    void popScissor();

    /** Moves drawing to a new layer; content in later layers renders over earlier layers. */
    void nextLayer();

    /**
     * Draws {@code text} at {@code (x, y)} in {@code argb}, optionally with a drop shadow, using the
     * host GUI's font.
     */
    void text(String text, float x, float y, int argb, boolean shadow);

    /** Advance width, in GUI units, of {@code text} in the host GUI's font. */
    int textWidth(String text);

    /** Height, in GUI units, of one text line in the host GUI's font. */
    int lineHeight();

    /** Logical GUI viewport width. */
    int width();

    /** Logical GUI viewport height. */
    int height();

    /** GUI-units-to-physical-pixels scale factor. */
    double guiScale();

    /** Physical framebuffer width. */
    default int framebufferWidth() {
        // Rounded, not truncated, so a fractional product counts as the nearest pixel: width 853
        // at scale 1.5 gives 1279.5, reported as 1280.
        return (int) Math.round(width() * guiScale());
    }

    /** Physical framebuffer height. */
    default int framebufferHeight() {
        // Rounded the same way as framebufferWidth so both axes agree on the physical pixel grid.
        return (int) Math.round(height() * guiScale());
    }
}
