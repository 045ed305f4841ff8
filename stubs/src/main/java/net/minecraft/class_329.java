// Stand-in of the game (not its code): written from the mod's callers.
package net.minecraft;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

/** The in-game HUD: the crosshair with its attack indicator, a plain hotbar and the chat. */
public class class_329 {

    private final class_310 client;
    private final class_338 chat;

    public class_329(class_310 client) {
        this.client = client;
        this.chat = new class_338(client);
    }

    public class_338 method_1743() {
        return chat;
    }

    /** Draws the whole HUD. */
    public void method_1753(class_4587 matrices, float partialTick) {
        method_1736(matrices);
        int w = client.method_22683().method_4486();
        int h = client.method_22683().method_4502();
        int x = w / 2 - 91;
        class_332.method_25294(matrices, x, h - 22, x + 182, h, 0x80000000);
        class_1657 player = client.field_1724;
        float strength = player.method_7261(0f);
        if (client.field_1690.method_42565().method_41753() == class_4061.field_18153 && strength < 1f) {
            class_332.method_25294(matrices, x + 188, h - 20, x + 206, h - 2, 0x80000000);
            int fill = (int) (strength * 18);
            class_332.method_25294(matrices, x + 188, h - 2 - fill, x + 206, h - 2, 0xFFFFFFFF);
        }
        chat.render(matrices);
    }

    /**
     * The crosshair, in first person and not as a spectator: an inverting blend, a 9 px cross in
     * the middle of vanilla's 15 px sprite drawn at {@code (size - 15) / 2}, then the attack
     * indicator under the centre while the cooldown runs.
     */
    private void method_1736(class_4587 matrices) {
        class_315 options = client.field_1690;
        // Spectators never get a crosshair in this stub; the game still draws it for a spectator
        // aimed at an entity or at a block that opens a menu.
        if (!options.method_31044().method_31034() || client.field_1724.method_7325()) return;
        int cx = client.method_22683().method_4486() / 2;
        int cy = client.method_22683().method_4502() / 2;
        int sx = (client.method_22683().method_4486() - 15) / 2 + 7;
        int sy = (client.method_22683().method_4502() - 15) / 2 + 7;
        RenderSystem.blendFuncSeparate(GlStateManager.class_4535.ONE_MINUS_DST_COLOR,
                GlStateManager.class_4534.ONE_MINUS_SRC_COLOR, GlStateManager.class_4535.ONE,
                GlStateManager.class_4534.ZERO);
        class_332.method_25294(matrices, sx - 4, sy, sx + 5, sy + 1, 0xFFFFFFFF);
        class_332.method_25294(matrices, sx, sy - 4, sx + 1, sy, 0xFFFFFFFF);
        class_332.method_25294(matrices, sx, sy + 1, sx + 1, sy + 5, 0xFFFFFFFF);
        if (options.method_42565().method_41753() == class_4061.field_18152) {
            float strength = client.field_1724.method_7261(0f);
            // Only the cooldown bar is drawn here; the game also shows a full-strength sprite when
            // a ready attack is aimed at a living target.
            if (strength < 1f) {
                class_332.method_25294(matrices, cx - 8, cy + 9, cx + 8, cy + 11, 0xFF404040);
                class_332.method_25294(matrices, cx - 8, cy + 9, cx - 8 + (int) (strength * 17), cy + 11,
                        0xFFFFFFFF);
            }
        }
        RenderSystem.defaultBlendFunc();
    }
}
