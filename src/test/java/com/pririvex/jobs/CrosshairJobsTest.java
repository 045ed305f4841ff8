/*
 * Checks through a scripted game start that the active profile replaces the built-in crosshair.
 * The config holds one red profile with no outline and an opaque inner group. The test scans a
 * frame captured on the HUD around its centre for pure red. It then checks that the centre pixel
 * matches the backdrop instead of the built-in cross.
 */
package com.pririvex.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pririvex.GameRun;
import com.pririvex.core.codec.CodeWriter;
import com.pririvex.core.model.CrosshairProfile;
import com.pririvex.core.model.CrosshairSpec;

import java.awt.image.BufferedImage;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The crosshair jobs, run through the start. */
class CrosshairJobsTest {
    @TempDir
    Path dir;

    /** With the overlay on, the active profile's crosshair (red here) is drawn and vanilla's is not. */
    @Test
    void drawsTheActiveProfileInsteadOfVanillas() throws Exception {
        GameRun game = new GameRun(dir);
        // Preset 7 is opaque red; with no outline and group 0 opaque, the drawn pixels are pure
        // red instead of blended.
        CrosshairSpec red = CrosshairSpec.DEFAULT.toBuilder().colorIndex(7).outline(false).build()
                .withGroup(0, CrosshairSpec.DEFAULT.group(0).toBuilder().opacity(1f).build());
        game.writeConfig(true, "Red", CodeWriter.encode(CrosshairProfile.DEFAULT.withName("Red").withBase(red)));
        game.run("join", "frame hud.png");
        BufferedImage hud = game.image("hud.png");
        int cx = hud.getWidth() / 2;
        int cy = hud.getHeight() / 2;
        // Counts pure red pixels, ignoring alpha, in a 60 by 60 square around the frame's centre.
        int reds = 0;
        for (int y = cy - 30; y < cy + 30; y++) {
            for (int x = cx - 30; x < cx + 30; x++) {
                if ((hud.getRGB(x, y) & 0xFFFFFF) == 0xFF0000) reds++;
            }
        }
        assertTrue(reds > 0, "no red crosshair drawn");
        // Vanilla's cross covers the centre pixel; the profile leaves a gap there.
        assertEquals(hud.getRGB(4, cy), hud.getRGB(cx, cy));
    }
}
