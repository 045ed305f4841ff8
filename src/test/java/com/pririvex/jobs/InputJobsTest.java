/*
 * Replays whole game runs from a temporary folder: each test writes options and config files,
 * feeds GameRun a script of input commands, then checks the lines the run printed and the config
 * read back afterwards.
 */
package com.pririvex.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pririvex.GameRun;
import com.pririvex.client.config.ConfigSchema;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The jobs that start at the game's input, run through the start. */
class InputJobsTest {
    private static final String CODE = "CCX1;~9419";

    /**
     * JUnit gives each test a new empty folder here, so options and config written by one test
     * never reach another.
     */
    @TempDir
    Path dir;

    /** Keys bound in options.txt step the profiles, toggle the overlay and open the home screen. */
    @Test
    void keyMappingsStepProfilesToggleAndOpenSettings() throws Exception {
        GameRun game = new GameRun(dir);
        game.write("options.txt", "key_key.pririvex.open:79\nkey_key.pririvex.next_profile:78\n"
                + "key_key.pririvex.previous_profile:80\nkey_key.pririvex.toggle:84\n");
        // Three profiles with the overlay off; from slot 0, two Next presses and one Previous
        // leave slot 1, and the later toggle is why enabled() ends false.
        game.writeConfig(false, "A", CODE, "B", CODE, "C", CODE);
        List<String> out = game.run("join", "key N", "tick", "key N", "key P", "tick", "key T", "tick",
                "key O", "tick", "screen");
        assertTrue(out.contains("screen CrosshairHomeScreen \"Crosshair\""), out::toString);
        ConfigSchema config = game.config();
        // Next turned the overlay on, toggle turned it off again.
        assertEquals(1, config.activeSlot());
        assertFalse(config.enabled());
    }

    /** Controls becomes a split button over its own bounds; left half Controls, right half the home screen. */
    @Test
    void optionsScreenSplitsControls() throws Exception {
        // The split button spans x 218 to 368, so x 222 lands in its left half and x 364 in its
        // right; each escape returns to Options, the last screen line.
        List<String> out = new GameRun(dir).run("options", "widgets", "click 222 92", "screen", "escape",
                "click 364 92", "screen", "escape", "screen");
        assertTrue(out.contains("widget CcSplitButton 218 82 150 20 \"Controls...\""), out::toString);
        assertEquals(List.of("screen class_429$Controls \"Controls\"", "screen CrosshairHomeScreen \"Crosshair\"",
                "screen class_429 \"Options\""), out.stream().filter(l -> l.startsWith("screen ")).toList());
    }
}
