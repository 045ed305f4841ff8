package com.pririvex.mixin;

import com.pririvex.client.PririVex;

import net.minecraft.class_636;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Watches attack input on the game mode — both where entity hits are dispatched and
 * where the client swings at the empty air — so the mod's hit-feedback sees the swing.
 */
@Mixin(class_636.class)
public abstract class GameModeAttackMixin {

    /**
     * Runs at HEAD, before vanilla handles the hit, so the mod sees every entity attack that
     * reaches this method.
     */
    @Inject(method = "method_2918(Lnet/minecraft/class_1657;Lnet/minecraft/class_1297;)V",
            at = @At("HEAD"), require = 1)
    private void pririvex$beforeAttack(net.minecraft.class_1657 player,
                                               net.minecraft.class_1297 target,
                                               CallbackInfo ci) {
        PririVex.get().onAttackEntity(player, target);
    }

    /**
     * With require = 1, a missing injection target stops the game at startup instead of silently
     * losing miss feedback.
     */
    @Inject(method = "method_2924()Z", at = @At("HEAD"), require = 1)
    private void pririvex$swingAtNothing(CallbackInfoReturnable<Boolean> cir) {
        PririVex.get().onAttackMiss();
    }
}
