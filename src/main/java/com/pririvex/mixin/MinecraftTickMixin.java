/*
 * Runs after each client tick: makes sure the GUI hooks are installed, registers the
 * mining-progress source once, then ticks the mod.
 */
package com.pririvex.mixin;

import com.pririvex.client.PririVex;
import com.pririvex.client.gui.GuiBootstrap;
import com.pririvex.compat.McCompat;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Ticks the mod at the end of the client tick loop. */
@Mixin(net.minecraft.class_310.class)
public abstract class MinecraftTickMixin {

    /**
     * Static, so the flag is shared by every instance and the source is registered only once.
     */
    @Unique
    private static boolean pririvex$miningSourceInstalled;

    @Inject(method = "method_1574()V", at = @At("TAIL"), require = 1)
    private void pririvex$afterTick(CallbackInfo ci) {
        // Install the GUI hooks if not done yet.
        GuiBootstrap.ensureInstalled();
        if (!pririvex$miningSourceInstalled) {
            // The lambda reads the game mode's private destroy progress through GameModeAccessor
            // each time McCompat calls it.
            McCompat.setMiningProgressSource(
                    mc -> ((GameModeAccessor) mc.field_1761).getDestroyProgress());
            pririvex$miningSourceInstalled = true;
        }
        PririVex.get().onClientTick();
    }
}
