/*
 * Splits vanilla's crosshair render into a reset at its start, a decision at the blend-function
 * call, and cleanup before the attack indicator and at each return. At the blend call the mod
 * either draws its own crosshair on a VanillaCanvas and cancels the rest of the vanilla method, or
 * lets vanilla go on, optionally inside a pushed and translated matrix. The pushed canvas is kept
 * in pririvex$alignCanvas so that exactly one later hook pops it.
 */
package com.pririvex.mixin;

import com.pririvex.client.PririVex;
import com.pririvex.compat.McCompat;
import com.pririvex.compat.VanillaCanvas;
import com.pririvex.core.util.PixelAlign;

import net.minecraft.class_329;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooks the in-game crosshair render through {@link PririVex#onRenderCrosshair},
 * and optionally pixel-aligns vanilla's crosshair through a {@link VanillaCanvas}.
 */
@Mixin(class_329.class)
public abstract class HudCrosshairMixin {

    @Unique private static final String CROSSHAIR_METHOD =
            "renderCrosshair(Lcom/mojang/blaze3d/vertex/PoseStack;)V";

    @Unique private static final String BLEND_FUNC_CALL =
            "Lcom/mojang/blaze3d/systems/RenderSystem;blendFuncSeparate" +
                    "(Lcom/mojang/blaze3d/platform/GlStateManager$SourceFactor;" +
                    "Lcom/mojang/blaze3d/platform/GlStateManager$DestFactor;" +
                    "Lcom/mojang/blaze3d/platform/GlStateManager$SourceFactor;" +
                    "Lcom/mojang/blaze3d/platform/GlStateManager$DestFactor;)V";

    @Unique private static final String ATTACK_INDICATOR_OPTION =
            "Lnet/minecraft/client/Options;attackIndicator()Lnet/minecraft/client/OptionInstance;";

    @Unique private static final String ATTACK_INDICATOR_FIELD =
            "Lnet/minecraft/client/Options;attackIndicator:Lnet/minecraft/client/AttackIndicatorStatus;";

    /**
     * Canvas whose matrix was pushed for alignment, or null when nothing is pushed; non-null means
     * one pop is still owed.
     */
    @Unique private VanillaCanvas pririvex$alignCanvas;

    @Inject(method = "method_1736(Lnet/minecraft/class_4587;)V",
            at = @At("HEAD"), require = 1)
    private void pririvex$beginFrame(net.minecraft.class_4587 graphics, CallbackInfo ci) {
        // Clears any canvas left from an earlier call, so the end hooks never pop a push that
        // belongs to another frame.
        pririvex$alignCanvas = null;
    }

    @Inject(method = "method_1736(Lnet/minecraft/class_4587;)V",
            at = @At(value = "INVOKE",
                    target = "Lcom/mojang/blaze3d/systems/RenderSystem;blendFuncSeparate" +
                            "(Lcom/mojang/blaze3d/platform/GlStateManager$class_4535;" +
                            "Lcom/mojang/blaze3d/platform/GlStateManager$class_4534;" +
                            "Lcom/mojang/blaze3d/platform/GlStateManager$class_4535;" +
                            "Lcom/mojang/blaze3d/platform/GlStateManager$class_4534;)V"),
            cancellable = true, require = 1)
    private void pririvex$replaceCrosshair(net.minecraft.class_4587 graphics, CallbackInfo ci) {
        pririvex$alignCanvas = null;
        PririVex mod = PririVex.get();
        VanillaCanvas canvas = null;
        if (mod.shouldReplaceVanilla()) {
            net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
            canvas = new VanillaCanvas(graphics);
            mod.onRenderCrosshair(canvas, mc,
                    McCompat.partialTick(mc));
            // finishHud runs whether or not the render faulted; on a fault the cancel is skipped,
            // so vanilla's own crosshair draws instead.
            canvas.finishHud(mod.isRenderFaulted());
            if (!mod.isRenderFaulted()) {
                // Cancelling returns from the whole vanilla method; alignCanvas is still null
                // here, so no pop is owed.
                ci.cancel();
                return;
            }
        }

        // Keep vanilla's crosshair drawing, but pixel-align its matrix until the
        // attack indicator is drawn.
        if (!mod.fixVanillaAlignment()) return;
        // Reuses the canvas from a faulted replacement attempt instead of building a second one.
        if (canvas == null) canvas = new VanillaCanvas(graphics);
        final double scale = canvas.guiScale();
        final float dx = PixelAlign.vanillaOffset(
                canvas.framebufferWidth(), canvas.width(), scale);
        final float dy = PixelAlign.vanillaOffset(
                canvas.framebufferHeight(), canvas.height(), scale);
        // Both offsets zero means nothing to shift: no push happens, alignCanvas stays null and
        // both end hooks do nothing.
        if (dx == 0.0F && dy == 0.0F) return;
        canvas.push();
        canvas.translate(dx, dy);
        pririvex$alignCanvas = canvas;
    }

    @Inject(method = "method_1736(Lnet/minecraft/class_4587;)V",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/class_315;method_42565()Lnet/minecraft/class_7172;"), require = 1)
    private void pririvex$endAlignBeforeIndicator(net.minecraft.class_4587 graphics,
                                                          CallbackInfo ci) {
        // Pops before vanilla reads the attack-indicator option, so the indicator draws with the
        // unshifted matrix.
        pririvex$endAlign();
    }

    @Inject(method = "method_1736(Lnet/minecraft/class_4587;)V",
            at = @At("RETURN"), require = 1)
    private void pririvex$endAlignAtReturn(net.minecraft.class_4587 graphics,
                                                   CallbackInfo ci) {
        // Covers return paths where the indicator hook did not already pop; after a pop this call
        // finds null and does nothing.
        pririvex$endAlign();
    }

    @Unique
    private void pririvex$endAlign() {
        VanillaCanvas canvas = pririvex$alignCanvas;
        if (canvas == null) return;
        // Cleared before popping so the other end hook cannot pop the same push a second time.
        pririvex$alignCanvas = null;
        canvas.pop();
    }
}
