/*
 * Replays profile manager, full store and rule editor scripts on a config built with GuiJobsTest's
 * game helper, then checks the confirmation screens passed, through screens(out), and the slots,
 * names, codes and active slot saved at the end. Rows are clicked by pixel, so a change in card
 * height or list top moves every click. Rules are checked by decoding the stored code back into a
 * profile.
 */
package com.pririvex.jobs;

import static com.pririvex.jobs.GuiJobsTest.CODE;
import static com.pririvex.jobs.GuiJobsTest.game;
import static com.pririvex.jobs.GuiJobsTest.screens;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pririvex.GameRun;
import com.pririvex.client.config.ConfigSchema;
import com.pririvex.client.config.ConfigSchema.Entry;
import com.pririvex.core.codec.CodeReader;
import com.pririvex.core.codec.CodeWriter;
import com.pririvex.core.model.ContextRule;
import com.pririvex.core.model.ContextRule.Trigger;
import com.pririvex.core.model.CrosshairProfile;
import com.pririvex.core.model.CrosshairSpec;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The profile manager, profile cap and rule editor jobs, run through the start. */
class ProfileJobsTest {
    private static final CrosshairProfile RED =
            CrosshairProfile.DEFAULT.withBase(CrosshairSpec.DEFAULT.toBuilder().colorIndex(7).build());

    @TempDir
    Path dir;

    /** A click on row {@code i} of the manager's list of 34 px cards. */
    private static String row(int i) {
        // Row 0 is clicked at y 67 and each later row 34 px lower: row(1) gives y 101, row(3)
        // gives y 169.
        return "click 60 " + (67 + 34 * i);
    }

    /** Activate, rename, duplicate, new, reorder, reset, overwrite and delete with confirmation, paste. */
    @Test
    void managerEditsTheSlots() throws Exception {
        GameRun game = game(dir, true, "Default", CodeWriter.encode(RED), "Red", redTargeting(2));
        // Three backspaces clear the letters of Red before Scarlet is typed, and Duplicate then
        // New profile fill slots 2 and 3. The drag starts at row(3)'s y 169 and ends at y 84,
        // halfway between row 0 at 67 and row 1 at 101. Set active on row 3 after the drag picks
        // the duplicate Scarlet, which the overwrite of row 1 then copies.
        List<String> out = game.run("keymap key.pririvex.open", "tick", "tap Manage", row(1), "tap Set active",
                "tap Rename", "key backspace", "key backspace", "key backspace", "type Scarlet", "tap Save",
                "tap Duplicate", "tap New profile",
                // The new profile dragged from row 3 to row 1: the Scarlets move down, a rule's row 2 target too.
                "drag 60 169 60 84",
                // The protected slot is reset, not deleted.
                row(0), "tap Reset", "screen", "tap Reset",
                row(3), "tap Set active", row(1), "tap Overwrite", "screen", "tap Overwrite",
                row(2), "tap Delete", "screen", "tap Delete",
                "clipboard set " + CODE, "tap Paste code", "screen", "escape", "tap Done");
        assertEquals(List.of("ProfileActionConfirmScreen", "ProfileActionConfirmScreen", "ProfileActionConfirmScreen",
                "ImportPreviewScreen"), screens(out));
        ConfigSchema config = game.config();
        assertEquals(3, config.activeSlot());
        String red = redTargeting(3);
        // Slot 2 is gone while slot 3 keeps its number, slot 1 kept its empty name but took the
        // active code, and the pasted code was never stored.
        assertEquals(List.of(new Entry(0, "Default", CODE), new Entry(1, "", red), new Entry(3, "Scarlet", red)),
                config.profiles());
    }

    private static String redTargeting(int slot) {
        return CodeWriter.encode(RED.toBuilder().rules(List.of(ContextRule.of(0, Trigger.SNEAKING, "", slot, true)))
                .build());
    }

    /** With all 10 slots used, an import overwrites a chosen slot and a new profile replaces a deleted one. */
    @Test
    void fullStoreOverwritesOrDeletesForTheIncomingProfile() throws Exception {
        // Name and code pairs: i = 0 puts P0 and CODE at indexes 0 and 1, i = 9 puts P9 at 18 and
        // CODE at 19, filling all 10 slots.
        String[] slots = new String[20];
        for (int i = 0; i < 10; i++) {
            slots[i * 2] = "P" + i;
            slots[i * 2 + 1] = CODE;
        }
        GameRun game = game(dir, true, slots);
        String imported = CodeWriter.encode(RED.withName("Red"));
        // Rows of the full screen's list are 34 px cards from y 101.
        List<String> out = game.run("keymap key.pririvex.open", "tick", "clipboard set " + imported, "tap Import",
                "screen", "click 200 152", "tap Overwrite selected", "screen", "tap Overwrite", "screen",
                "tap Manage", "tap New profile", "screen", "click 200 186", "tap Delete selected", "screen",
                "tap Delete", "screen");
        // With rows from y 101, y 152 is 51 px down, in row 1, and y 186 is 85 px down, in row 2;
        // so the import replaced slot 1 and the new profile took the deleted slot 2, becoming
        // active.
        assertEquals(List.of("ProfileFullScreen", "ProfileActionConfirmScreen", "CrosshairHomeScreen",
                "ProfileFullScreen", "ProfileActionConfirmScreen", "ProfileManagerScreen"), screens(out));
        ConfigSchema config = game.config();
        assertEquals(10, config.profiles().size());
        assertEquals(new Entry(1, "Red", imported), config.profiles().get(1));
        assertEquals(new Entry(2, "", CODE), config.profiles().get(2));
        assertEquals(2, config.activeSlot());
    }

    /** Rules are removed, added up to 64, edited, disabled and moved, in row-order priority. */
    @Test
    void ruleEditorEditsRulesUpTo64() throws Exception {
        // One rule short of the cap: Remove, then two Adds bring the count to 64, after which Add
        // must show inactive.
        List<ContextRule> sneaking = Collections.nCopies(63, ContextRule.of(0, Trigger.SNEAKING, "", -1, true));
        GameRun game = game(dir, true, "Default",
                CodeWriter.encode(CrosshairProfile.DEFAULT.toBuilder().rules(sneaking).build()), "Red", CODE);
        // Three backspaces cut the first added rule's minecraft:bow down to minecraft: before
        // crossbow is typed, and two Use profile taps set its target to 1; When, Enabled and Up
        // then act on the second added rule, leaving it a disabled tag rule one row above the
        // first.
        List<String> out = game.run("keymap key.pririvex.open", "tick", "tap Manage", "tap Rules", "tap Remove",
                "tap Add", "key backspace", "key backspace", "key backspace", "type crossbow", "tap Use profile",
                "tap Use profile", "tap Add", "widgets", "tap When", "tap Enabled", "tap Up", "tap Done");
        assertTrue(out.stream().anyMatch(l -> l.matches("widget CcButton .* \"Add\" inactive")), out::toString);
        List<ContextRule> rules = CodeReader.decodeAny(game.config().profiles().get(0).code()).profileOr(null).rules();
        assertEquals(64, rules.size());
        assertEquals(List.of(ContextRule.of(62, Trigger.HELD_ITEM_TAG, "minecraft:bow", -1, false),
                ContextRule.of(63, Trigger.HELD_ITEM_ID, "minecraft:crossbow", 1, true)), rules.subList(62, 64));
    }
}
