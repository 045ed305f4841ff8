/*
 * Runs the config load and save through a scripted game start in a temporary folder. The first run
 * finds a broken config, keeps it aside under the .bad suffix and starts from defaults. It toggles
 * the overlay on, and the exit writes that change. A second start must read the saved state back,
 * so its toggle turns the overlay off.
 */
package com.pririvex.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pririvex.GameRun;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Config persistence, run through the start. */
class ConfigJobsTest {
    @TempDir
    Path dir;

    /** A bad file is kept aside; a change is saved by the exit's flush, and the next start loads it. */
    @Test
    void survivesABadFileSavesAtExitAndLoadsAtStart() throws Exception {
        GameRun game = new GameRun(dir);
        game.write(GameRun.CONFIG, "{ not json");
        // The first toggle turns the overlay on, so its default is off; the change is only on disk
        // after this run ends.
        game.run("join", "frame hud.png", "keymap key.pririvex.toggle", "tick");
        assertEquals("{ not json", game.read(GameRun.CONFIG + ".bad"));
        assertTrue(game.config().enabled());
        game.run("join", "keymap key.pririvex.toggle", "tick");
        assertFalse(game.config().enabled());
    }
}
