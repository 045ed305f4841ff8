package com.pririvex.mixin;

import net.minecraft.class_304;
import net.minecraft.class_315;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the options' key-mapping array for replacement. The vanilla field is
 * {@code final}; {@link Mutable} allows writing it.
 */
@Mixin(class_315.class)
public interface OptionsAccessor {
    /**
     * Swaps in a new array; anything still holding the old array keeps seeing the old contents.
     */
    @Mutable
    @Accessor("field_1839")
    void setKeyMappings(class_304[] keyMappings);
}
