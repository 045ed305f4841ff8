/*
 * A mixin that passes the Text argument of class_338's method_1812 through CodeLinkifier before
 * the method's own body runs.
 */
package com.pririvex.mixin;

import com.pririvex.client.share.CodeLinkifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/** Hands every incoming chat message through the code linkifier before the chat HUD keeps it. */
@Mixin(net.minecraft.class_338.class)
public abstract class ChatHudMixin {

    /**
     * Running at HEAD with argsOnly replaces the parameter itself. require = 1 makes the mixin
     * fail if the target method is not found.
     */
    @ModifyVariable(method = "method_1812(Lnet/minecraft/class_2561;)V", at = @At("HEAD"), argsOnly = true, require = 1)
    private net.minecraft.class_2561 pririvex$linkifyCodes(net.minecraft.class_2561 message) {
        return CodeLinkifier.linkify(message);
    }
}
