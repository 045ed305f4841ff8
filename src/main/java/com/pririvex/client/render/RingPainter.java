package com.pririvex.client.render;

import com.pririvex.core.geometry.CrosshairGeometry;
import com.pririvex.core.geometry.DrawOp;

import java.util.ArrayList;
import java.util.List;

/**
 * Paints the attack indicator that vanilla draws with its crosshair, which is lost when the
 * crosshair is replaced: a small ring below the centre that fills clockwise from the top while
 * the attack recovers, and is drawn whole when an attack on the target would be at full strength.
 */
public final class RingPainter {

    /** Ring centre below the crosshair centre, where vanilla puts its indicator. */
    public static final float OFFSET_Y = 12f;
    public static final float RADIUS = 3.5f;
    public static final float THICKNESS = 1.5f;
    public static final int FILL_ARGB = 0xFFFFFFFF;
    public static final int EMPTY_ARGB = 0x66FFFFFF;

    private final List<DrawOp> ops = new ArrayList<>();
    private boolean vanillaIndicator = true;

    /** Whether the indicator is kept at all (the {@code vanillaAttackIndicator} setting). */
    public void setVanillaIndicator(boolean keep) { vanillaIndicator = keep; }

    /** Like vanilla: only with the indicator on the crosshair, and then only when ready or recovering. */
    public void paintIndicator(CrosshairCanvas canvas, boolean indicatorOnCrosshair, float strength01,
                               boolean attackReady) {
        if (!vanillaIndicator || !indicatorOnCrosshair || !attackReady && strength01 >= 1f) return;
        ops.clear();
        CrosshairGeometry.addRing(ops, 0f, OFFSET_Y, RADIUS, THICKNESS, 270f, true,
                attackReady ? 1f : strength01, FILL_ARGB, EMPTY_ARGB);
        CrosshairPainter.paintOps(canvas, ops, CrosshairPainter.trueCenterX(canvas),
                CrosshairPainter.trueCenterY(canvas), 1f);
    }
}
