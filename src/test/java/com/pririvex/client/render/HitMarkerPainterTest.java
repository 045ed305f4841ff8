/*
 * Tests HitMarkerPainter, which keeps recent hits and ages them against the marker's duration. The
 * newest live hit goes into the Signals through applyTo; older live hits are painted by
 * paintTrailing on a canvas that logs its calls. The times are fake milliseconds passed in by each
 * call.
 */
package com.pririvex.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pririvex.client.render.HitMarkerPainter.HitKind;
import com.pririvex.core.geometry.Signals;
import com.pririvex.core.model.CrosshairSpec;
import com.pririvex.core.model.HitMarkerSpec;
import com.pririvex.core.util.Argb;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Hits aged against the marker's duration: the newest into the signals, older ones painted. */
class HitMarkerPainterTest {

    private static final HitMarkerSpec MARKER = CrosshairSpec.DEFAULT.hitMarker(); // 300 ms, CROSS
    /**
     * JUnit creates a new test instance for each test, so recorded hits never carry over between
     * tests.
     */
    private final HitMarkerPainter hits = new HitMarkerPainter();

    private Signals at(HitMarkerSpec spec, long now) {
        // Each check starts from RESTING, so only the hit fields that applyTo sets can differ.
        return hits.applyTo(Signals.RESTING.toBuilder(), spec, now).build();
    }

    @Test
    void newestHitFeedsTheSignalsUntilItExpires() {
        hits.record(HitKind.HIT, 1000L);
        hits.record(HitKind.CRITICAL, 1100L);
        Signals s = at(MARKER, 1250L);
        assertTrue(s.hitActive());
        // At 1250 the newest hit, from 1100, is 150 of 300 ms old, which is 0.5; the critical flag
        // comes from that hit, not from the earlier plain one.
        assertEquals(0.5f, s.hitAge01());
        assertTrue(s.hitCritical());
        assertFalse(s.hitKill());
        // At 1400 the newest hit is exactly 300 ms old and no longer active.
        assertFalse(at(MARKER, 1400L).hitActive());
        assertFalse(at(MARKER.toBuilder().show(false).build(), 1250L).hitActive());
        hits.clear();
        // clear leaves nothing behind: the signals equal RESTING exactly.
        assertEquals(Signals.RESTING, at(MARKER, 1250L));
    }

    @Test
    void olderLiveHitsArePaintedBeneath() {
        List<String> log = new ArrayList<>();
        CrosshairCanvas canvas = RecordingCanvas.of(log);
        hits.record(HitKind.KILL, 1000L);
        // A lone hit is the newest one, so it goes to the signals and leaves nothing trailing to
        // paint.
        hits.paintTrailing(canvas, CrosshairSpec.DEFAULT, 1050L, 1f);
        assertEquals(List.of(), log);
        hits.record(HitKind.HIT, 1100L);
        // The kill is now older than the newest hit and 150 of 300 ms old, so it is painted as a
        // trailing marker.
        hits.paintTrailing(canvas, CrosshairSpec.DEFAULT, 1150L, 1f);
        // The kill's four diagonal strokes halfway through, eased out to a quarter of its alpha.
        assertEquals(4, log.stream().filter(c -> c.startsWith("rect")).count());
        // The fourth logged call must end with the faded kill colour as its last argument.
        assertTrue(log.get(3).endsWith(", " + Argb.mulAlpha(MARKER.colorKill(), 0.25f) + "]"));
        log.clear();
        // At 1300 the kill has expired, and the hit from 1100 is still the newest, so nothing
        // trails.
        hits.paintTrailing(canvas, CrosshairSpec.DEFAULT, 1300L, 1f);
        assertEquals(List.of(), log);
    }
}
