package com.pririvex.mixin;

import com.pririvex.client.PririVex;

import java.util.Arrays;

import net.minecraft.class_304;
import net.minecraft.class_315;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Appends the mod's key mappings to the options' key-mapping array before the options
 * are loaded, so vanilla loads and saves their bindings. Skips if they are already there.
 */
@Mixin(class_315.class)
public abstract class OptionsKeyMixin {

    /**
     * At HEAD of the load method, so the appended mappings exist before bindings are read from the
     * file.
     */
    @Inject(method = "method_1636()V", at = @At("HEAD"), require = 1)
    private void pririvex$appendKeyMappings(CallbackInfo ci) {
        class_304[] ours = PririVex.get().keyMappings();
        if (ours.length == 0) return;
        class_315 self = (class_315) (Object) this;
        class_304[] current = self.field_1839;
        // A null array is treated as empty, so the result then holds only the mod's mappings.
        if (current == null) current = new class_304[0];
        for (class_304 existing : current) {
            // Checking only the first mapping is enough because all of the mod's mappings are
            // appended together as one block.
            if (existing == ours[0]) return; // re-entry: already appended
        }
        class_304[] merged = Arrays.copyOf(current, current.length + ours.length);
        System.arraycopy(ours, 0, merged, current.length, ours.length);
        // The field is final, so the array is replaced through the accessor.
        ((OptionsAccessor) this).setKeyMappings(merged);
    }
}
