/*
 * Converts GUI-unit coordinates to positions on whole physical pixels for a given GUI scale. snap
 * rounds one value; alignedStart centres a whole-unit drawing on a fractional rect before snapping
 * it. The two offsets compare the framebuffer's centre pixel with the integer GUI centre or with
 * vanilla's sprite centre. A scale of zero or below turns each method into a no-op, which also
 * prevents a division by zero.
 */
package com.pririvex.core.util;

/**
 * Alignment of GUI-unit positions to the physical pixel grid. {@code scale} is the GUI scale,
 * physical pixels per GUI unit; every result is in GUI units.
 */
public final class PixelAlign {
    /** Vanilla's crosshair sprite is 15 GUI units square. */
    private static final int VANILLA_SPRITE = 15;

    private PixelAlign() {}

    /** {@code value} rounded to the nearest physical pixel (a multiple of {@code 1 / scale}). */
    public static float snap(double value, double scale) {
        if (scale <= 0) return (float) value;
        // Example: 10.3 at scale 2 gives round(20.6) = 21, which is 10.5 GUI units.
        return (float) (Math.round(value * scale) / scale);
    }

    /**
     * Where a rect of logical start {@code start} and width {@code size}, drawn {@code drawnSize}
     * whole units wide, starts: its centre is kept, then snapped to the physical grid.
     */
    public static float alignedStart(float start, float size, int drawnSize, double scale) {
        // Example: start 10, size 5 and drawnSize 4 give 10.5; at scale 1 Math.round rounds the
        // half up to 11, and at scale 2 it stays 10.5.
        return snap(start + (size - drawnSize) / 2.0, scale);
    }

    /**
     * The framebuffer's centre pixel {@code fb / 2} in GUI units less the integer centre
     * {@code gui / 2}: an odd width of 855 at scale 1 keeps pixel 427 as the centre.
     */
    public static float centreOffset(int framebufferSize, int guiSize, double scale) {
        if (scale <= 0) return 0f;
        // Both halves use integer division. With a framebuffer of 855, a GUI of 428 and scale 2,
        // the result is 427 / 2 - 214 = -0.5.
        return (float) ((framebufferSize / 2) / scale - guiSize / 2);
    }

    /**
     * The shift that puts the centre of vanilla's sprite, drawn at {@code (gui - 15) / 2}, on the
     * framebuffer's centre, in whole physical pixels; exactly 0 when no shift is needed.
     */
    public static float vanillaOffset(int framebufferSize, int guiSize, double scale) {
        if (scale <= 0) return 0f;
        // The sprite's corner is at an integer (gui - 15) / 2, so its centre sits half a unit off.
        // For a GUI of 427, that is 206 + 7.5 = 213.5.
        double spriteCentre = (guiSize - VANILLA_SPRITE) / 2 + VANILLA_SPRITE / 2.0;
        // The gap is floored in physical pixels; the 1e-6 keeps a gap of exactly one pixel,
        // computed as 0.9999999, from being floored to 0. Example: a framebuffer of 856, a GUI of
        // 428 and scale 2 give (214 - 213.5) * 2 = 1, which is 0.5 GUI units.
        double shift = Math.floor((framebufferSize / (2.0 * scale) - spriteCentre) * scale + 1e-6) / scale;
        // -0.0 == 0.0 holds, so a negative zero also comes out as 0f.
        return shift == 0.0 ? 0f : (float) shift;
    }
}
