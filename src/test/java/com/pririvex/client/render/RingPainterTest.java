/*
 * Tests RingPainter's attack indicator on the 200 by 100 recording canvas. The painter draws arcs
 * or a closed circle, or nothing at all when the indicator is not wanted.
 */
package com.pririvex.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The kept attack indicator: a ring below the centre filled by the attack strength. */
class RingPainterTest {

    private final List<String> log = new ArrayList<>();
    private final CrosshairCanvas canvas = RecordingCanvas.of(log);
    private final RingPainter ring = new RingPainter();

    @Test
    void fillsWithStrengthAndClosesWhenReady() {
        // The first arc starts at 270 and sweeps 0.25 × 360 = 90 in -1, which is 0xFFFFFFFF. The
        // faint remainder continues at 360 for the other 270.
        ring.paintIndicator(canvas, true, 0.25f, false);
        // Centre (100, 50) plus 12 down; a quarter filled clockwise from the top, the rest faint.
        assertEquals(List.of("arc[100.0, 62.0, 3.5, 1.5, 270.0, 90.0, -1]",
                "arc[100.0, 62.0, 3.5, 1.5, 360.0, 270.0, " + 0x66FFFFFF + "]"), log);
        log.clear();
        ring.paintIndicator(canvas, true, 1f, true);
        // Full strength while ready draws one closed circle instead of arcs.
        assertEquals(List.of("circle[100.0, 62.0, 3.5, 1.5, -1]"), log);
    }

    @Test
    void paintsNothingWhenNotWanted() {
        // Recovered but not ready, like vanilla.
        ring.paintIndicator(canvas, true, 1f, false);
        // The indicator set to the hotbar or off.
        ring.paintIndicator(canvas, false, 0.5f, true);
        // Turning the vanilla indicator off also stops a ring that would otherwise be drawn.
        ring.setVanillaIndicator(false);
        ring.paintIndicator(canvas, true, 0.5f, true);
        assertEquals(List.of(), log);
    }
}
