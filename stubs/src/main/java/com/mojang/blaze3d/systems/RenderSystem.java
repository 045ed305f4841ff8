// Stand-in of the game (not its code): written from the mod's callers.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;

import net.minecraft.class_2960;

/**
 * Render state: blending, the shader textures and colour, and the scissor box (window pixels,
 * bottom-left origin). The stand-in's drawing reads it back.
 */
public final class RenderSystem {

    private static final class_2960[] TEXTURES = new class_2960[12];
    private static final float[] COLOR = {1f, 1f, 1f, 1f};
    private static GlStateManager.class_4535 blendSource = GlStateManager.class_4535.SRC_ALPHA;
    private static int[] scissor;

    private RenderSystem() {}

    /** Drawing here always blends. */
    public static void enableBlend() {
    }

    /**
     * Only the colour source factor is kept and the other three are ignored here, whereas the
     * game's RenderSystem sets all four factors of the blend function.
     */
    public static void blendFuncSeparate(GlStateManager.class_4535 srcColor, GlStateManager.class_4534 dstColor,
                                         GlStateManager.class_4535 srcAlpha, GlStateManager.class_4534 dstAlpha) {
        blendSource = srcColor;
    }

    public static void defaultBlendFunc() {
        blendFuncSeparate(GlStateManager.class_4535.SRC_ALPHA, GlStateManager.class_4534.ONE_MINUS_SRC_ALPHA,
                GlStateManager.class_4535.ONE, GlStateManager.class_4534.ZERO);
    }

    /** The colour source factor of the blend function. */
    public static GlStateManager.class_4535 getBlendSource() {
        return blendSource;
    }

    public static void setShaderTexture(int unit, class_2960 texture) {
        TEXTURES[unit] = texture;
    }

    public static class_2960 getShaderTexture(int unit) {
        return TEXTURES[unit];
    }

    public static void setShaderColor(float r, float g, float b, float a) {
        COLOR[0] = r;
        COLOR[1] = g;
        COLOR[2] = b;
        COLOR[3] = a;
    }

    public static float[] getShaderColor() {
        return COLOR.clone();
    }

    public static void enableScissor(int x, int y, int width, int height) {
        scissor = new int[] {x, y, width, height};
    }

    public static void disableScissor() {
        scissor = null;
    }

    /** The scissor box {x, y, width, height}, or null when off. */
    public static int[] getScissor() {
        return scissor == null ? null : scissor.clone();
    }
}
