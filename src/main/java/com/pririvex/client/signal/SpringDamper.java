package com.pririvex.client.signal;

import com.pririvex.core.geometry.SpreadMath;

/**
 * A massless spring and damper holding one value: it relaxes toward its target with the
 * smoothing time as time constant, the same easing as {@link SpreadMath#smoothMovement}.
 */
final class SpringDamper {
    private float value;

    /** Advances by dt toward target and returns the new value; dt 0 keeps it. */
    float update(float target, float dtSeconds, float smoothMs) {
        value = SpreadMath.ease(value, target, dtSeconds, smoothMs);
        return value;
    }

    void reset(float v) { value = v; }

    float value() { return value; }
}
