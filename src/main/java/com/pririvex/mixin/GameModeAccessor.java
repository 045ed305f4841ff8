package com.pririvex.mixin;

import net.minecraft.class_636;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the game mode's private mining-progress field, which has no public getter.
 */
@Mixin(class_636.class)
public interface GameModeAccessor {
    /**
     * Each call returns the field's current value, so callers always see live mining progress.
     */
    @Accessor("field_3715")
    float getDestroyProgress();
}
