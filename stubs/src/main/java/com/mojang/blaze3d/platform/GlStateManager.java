// Stand-in of the game (not its code): written from the mod's callers.
package com.mojang.blaze3d.platform;

/** GL state; here only the blend factors that the HUD uses. */
public final class GlStateManager {

    private GlStateManager() {}

    /** Source blend factors. */
    public enum class_4535 {
        ONE,
        SRC_ALPHA,
        ONE_MINUS_DST_COLOR
    }

    /** Destination blend factors. */
    public enum class_4534 {
        ZERO,
        ONE_MINUS_SRC_ALPHA,
        ONE_MINUS_SRC_COLOR
    }
}
