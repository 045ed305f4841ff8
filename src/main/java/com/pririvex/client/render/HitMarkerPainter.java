package com.pririvex.client.render;

import com.pririvex.core.geometry.CrosshairGeometry;
import com.pririvex.core.geometry.Signals;
import com.pririvex.core.model.CrosshairSpec;
import com.pririvex.core.model.HitMarkerSpec;

import java.util.ArrayDeque;

/**
 * Keeps the recent hits with their times. The newest reaches the crosshair through the signals
 * ({@link #applyTo}), which {@link CrosshairGeometry} draws; older hits still within the marker's
 * duration are painted here beneath it ({@link #paintTrailing}), so quick hits don't cut each
 * other's markers short. Times are monotonic milliseconds; only differences matter.
 */
public final class HitMarkerPainter {

    public enum HitKind { HIT, CRITICAL, KILL, BLOCKED }

    /** Hits kept at most; beyond that the oldest is dropped, even while its marker still shows. */
    public static final int MAX_EVENTS = 8;

    private record Event(HitKind kind, long ms) {}

    private final ArrayDeque<Event> events = new ArrayDeque<>();

    public void record(HitKind kind, long nowMs) {
        events.addLast(new Event(kind, nowMs));
        if (events.size() > MAX_EVENTS) events.removeFirst();
    }

    public void clear() { events.clear(); }

    /** Sets the builder's hit fields from the newest hit, or clears them when none is showing. */
    public Signals.Builder applyTo(Signals.Builder b, HitMarkerSpec spec, long nowMs) {
        Event e = events.peekLast();
        float age = e == null ? 1f : age(e, spec, nowMs);
        if (spec.show() && age < 1f) return applyOne(b, e, age);
        return b.hitActive(false).hitAge01(0f).hitCritical(false).hitKill(false).hitBlocked(false);
    }

    /** Paints every hit but the newest that is still within the marker's duration, oldest first. */
    public void paintTrailing(CrosshairCanvas canvas, CrosshairSpec spec, long nowMs, float masterAlpha) {
        HitMarkerSpec m = spec.hitMarker();
        if (!m.show() || events.size() < 2) return;
        float cx = CrosshairPainter.trueCenterX(canvas);
        float cy = CrosshairPainter.trueCenterY(canvas);
        int older = events.size() - 1;
        for (Event e : events) {
            if (older-- == 0) break;
            float age = age(e, m, nowMs);
            if (age >= 1f) continue;
            Signals s = applyOne(Signals.builder(), e, age).build();
            CrosshairPainter.paintOps(canvas, CrosshairGeometry.hitMarker(m, s), cx, cy, masterAlpha);
        }
    }

    private static Signals.Builder applyOne(Signals.Builder b, Event e, float age) {
        return b.hitActive(true).hitAge01(age).hitCritical(e.kind == HitKind.CRITICAL)
                .hitKill(e.kind == HitKind.KILL).hitBlocked(e.kind == HitKind.BLOCKED);
    }

    /** Share of the duration gone, from 0 at the hit; a clock step backwards reads as 0. */
    private static float age(Event e, HitMarkerSpec spec, long nowMs) {
        return Math.max(0L, nowMs - e.ms) / (float) Math.max(1, spec.durationMs());
    }
}
