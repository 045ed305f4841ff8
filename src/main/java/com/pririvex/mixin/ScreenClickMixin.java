/*
 * Checks each clicked text style before vanilla handles it, and for an import command opens the
 * mod's import screen and reports the click as handled.
 */
package com.pririvex.mixin;

import com.pririvex.client.gui.GuiBootstrap;
import com.pririvex.client.share.CodeLinkifier;
import com.pririvex.compat.TextCompat;

/**
 * Intercepts {@code run_command} clicks whose command is the mod's import token and opens
 * the import dialog instead, unless shift is held.
 */
@org.spongepowered.asm.mixin.Mixin(net.minecraft.class_437.class)
public abstract class ScreenClickMixin {

    @org.spongepowered.asm.mixin.injection.Inject(
            method = "method_25430(Lnet/minecraft/class_2583;)Z", at = @org.spongepowered.asm.mixin.injection.At("HEAD"), cancellable = true, require = 1)
    private void pririvex$interceptImportClick(final net.minecraft.class_2583 style,
            final org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable<Boolean> cir) {
        // With shift held or no style, cir is left untouched, so vanilla handles the click as
        // usual.
        if (style == null || net.minecraft.class_437.method_25442()) {
            return;
        }
        int token = CodeLinkifier.parseImportCommand(
                TextCompat.runCommandOf(style.method_10970()));
        // Only a positive token counts as an import; setting the return value to true ends the
        // vanilla method early, so the command itself is not run.
        if (token > 0) {
            cir.setReturnValue(Boolean.TRUE);
            GuiBootstrap.openImport(token);
        }
    }
}
