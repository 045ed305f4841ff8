/*
 * Drives the profile manager in a full game run and checks that the slot bindings follow a
 * reordered row and are removed with a deleted slot.
 */
package com.pririvex.client.gui.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pririvex.GameRun;

import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The manager's slot rebinds, run through the start. */
class ProfileScreensTest {
    @TempDir
    Path dir;

    /** B dragged down from row 1 to row 2 takes riding along and C's sneaking moves up; deleting B unbinds riding. */
    @Test
    void bindingsFollowAReorderAndGoWithADeletedSlot() throws Exception {
        GameRun game = new GameRun(dir);
        String code = "CCX1;~9419";
        // A, B and C go into slots 0, 1 and 2, all with the same code.
        game.writeConfig(true, "A", code, "B", code, "C", code);
        // writeConfig takes no bindings, so they are spliced in as text: spyglass to A, riding to
        // B and sneaking to C.
        game.write(GameRun.CONFIG, game.read(GameRun.CONFIG).replace("\"enabled\"",
                "\"bindings\": {\"spyglass\": 0, \"riding\": 1, \"sneaking\": 2}, \"enabled\""));
        // Rows are 34 px cards from y 50; the drop lands at the nearest row boundary.
        game.run("keymap key.pririvex.open", "tick", "tap Manage", "drag 60 101 60 152", "click 60 135", "tap Delete",
                "tap Delete", "tap Done");
        // The rows span y 50–84, 84–118 and 118–152. Dragging from 101, the middle of row 1, to
        // 152 drops B below C, so riding moves to 2 and sneaking to 1. The click at 135 selects B
        // in row 2, Delete is tapped twice, and riding goes with B.
        assertEquals(Map.of("spyglass", 0, "sneaking", 1), game.config().bindings());
    }
}
