/*
 * Tests that the in-game SpringDamper gives exactly the same values as the preview's SpreadMath
 * smoothing, that it holds still on a zero time step, and that reset sets its value directly.
 */
package com.pririvex.client.signal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pririvex.core.geometry.SpreadMath;
import com.pririvex.core.model.SpreadSpec;

import org.junit.jupiter.api.Test;

/** The in-game movement spring eases like the preview's smoothing and holds still on a zero step. */
class SpringDamperTest {

    @Test
    void easesLikeThePreview() {
        SpringDamper spring = new SpringDamper();
        float preview = 0f;
        // Five 16 ms steps toward 2 are compared for exact float equality, so both sides must do
        // the same arithmetic.
        for (int i = 0; i < 5; i++) {
            preview = SpreadMath.smoothMovement(preview, 2f, 0.016f, SpreadSpec.DEFAULT);
            assertEquals(preview, spring.update(2f, 0.016f, SpreadSpec.DEFAULT.moveSmoothMs()));
        }
        // A zero time step returns the current value, whatever target and smoothing time are
        // passed.
        assertEquals(preview, spring.update(0f, 0f, 120f));
        spring.reset(0f);
        assertEquals(0f, spring.value());
    }
}
