/*
 * Drives the home screen, the editor and the guided tours through scripted game runs. Commands go
 * in as text and GameRun returns output lines. The tests read these lines to track which screen
 * opened, where widgets sit and what went to the clipboard, then check the saved config and
 * captured frames. Clicks use GUI coordinates, and the preview rectangle is doubled into frame
 * pixels before comparing frames. The tab helper and the game setup, which marks the editor tour
 * seen, are shared so tours do not block the clicks.
 */
package com.pririvex.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pririvex.GameRun;
import com.pririvex.client.config.ConfigSchema;
import com.pririvex.core.codec.CodeReader;
import com.pririvex.core.codec.CodeWriter;
import com.pririvex.core.model.CrosshairProfile;
import com.pririvex.core.model.CrosshairSpec;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The home screen, editor and tour jobs, run through the start. */
class GuiJobsTest {
    /**
     * Used as the code for the single "Default" profile the home screen test starts with.
     */
    static final String CODE = "CCX1;~9419";

    @TempDir
    Path dir;

    /** {@link GameRun#writeConfig}, with the editor's tour seen too. */
    static GameRun game(Path dir, boolean enabled, String... namesAndCodes) throws IOException {
        GameRun game = new GameRun(dir);
        game.writeConfig(enabled, namesAndCodes);
        // Marks the editor tour seen by text replacement in the written JSON; if writeConfig did
        // not write the list as ["home"], nothing would change and the tour would open.
        game.write(GameRun.CONFIG, game.read(GameRun.CONFIG).replace("[\"home\"]", "[\"home\", \"editor\"]"));
        return game;
    }

    static List<String> screens(List<String> out) {
        // Keeps the second word of each "screen " output line, the class name of the open screen.
        return out.stream().filter(l -> l.startsWith("screen ")).map(l -> l.split(" ")[1]).toList();
    }

    /** The switch, a simulated state in the preview, the create card, clipboard import, cards and links. */
    @Test
    void homeScreenSwitchesPreviewsCreatesImportsAndLinks() throws Exception {
        GameRun game = game(dir, false, "Default", CODE);
        // Each "screen" command reports the open screen; the four such commands give the list
        // checked below.
        List<String> out = game.run("keymap key.pririvex.open", "tick", "widgets", "frame still.png", "tap Sprint", "tick 5", "frame sprint.png",
                // The create card under the one profile card adds a profile and opens it in the editor.
                "click 60 97", "screen", "escape",
                "clipboard set " + CodeWriter.encode(CrosshairProfile.DEFAULT.withName("Imp")), "tap Import",
                // The Default card activates its profile.
                "click 60 63", "tap Edit crosshair", "screen", "escape", "tap Manage", "screen", "escape",
                "tap Share", "screen", "escape", "tap Custom crosshair");
        assertEquals(List.of("CrosshairEditorScreen", "CrosshairEditorScreen", "ProfileManagerScreen",
                "ExportShareScreen"), screens(out));
        // Fields 2 to 5 of the first CcPreview widget line are its x, y, width and height, doubled
        // into frame pixels.
        int[] p = Arrays.stream(out.stream().filter(l -> l.startsWith("widget CcPreview ")).findFirst().orElseThrow()
                .split(" "), 2, 6).mapToInt(s -> Integer.parseInt(s) * 2).toArray();
        BufferedImage still = game.image("still.png");
        BufferedImage sprint = game.image("sprint.png");
        // The same preview rectangle is read from both frames; sprinting must change at least one
        // pixel.
        assertFalse(Arrays.equals(still.getRGB(p[0], p[1], p[2], p[3], null, 0, p[2]),
                sprint.getRGB(p[0], p[1], p[2], p[3], null, 0, p[2])), "sprinting left the preview unchanged");
        ConfigSchema config = game.config();
        // The import switched the overlay on, the switch off again.
        assertFalse(config.enabled());
        // Clicking the Default card made slot 0 active again after the create card and the import.
        assertEquals(0, config.activeSlot());
        // The create card added a profile with an empty name, and the import appended "Imp".
        assertEquals(List.of("Default", "", "Imp"), config.profiles().stream().map(ConfigSchema.Entry::name).toList());
    }

    /** Each tab edits the profile in the store at once; reset, copy, paste and save. */
    @Test
    void editorTabsEditTheProfileLive() throws Exception {
        // Scale 2 differs from the default, so the Reset tested below has something to undo.
        CrosshairProfile big = CrosshairProfile.DEFAULT.withBase(CrosshairSpec.DEFAULT.toBuilder().scale(2).build());
        GameRun game = game(dir, true, "Big", CodeWriter.encode(big));
        // Reset needs a second tap on "Click again". Each tab click is followed by a tap on a
        // control of that tab, and the dot is tapped once on the General tab and once again after
        // Scoped is chosen.
        List<String> out = game.run("keymap key.pririvex.open", "tick", "tap Edit crosshair", "tap Reset",
                "tap Click again", "tap Color", tab(1), "tap Show lines", tab(4), "tap Center dot", tab(5),
                "tap Sprinting", tab(6), "tap Show", "tap Scoped", "tap Same as primary", tab(4), "tap Center dot",
                "tap Copy code", "clipboard", "tap Paste code", "screen", "escape", "tap Save", "screen");
        assertEquals(List.of("ImportPreviewScreen", "CrosshairHomeScreen"), screens(out));
        String copied = out.stream().filter(l -> l.startsWith("clipboard ")).findFirst().orElseThrow();
        // Drops the first 11 characters and the last one of the clipboard line, leaving the copied
        // code.
        CrosshairProfile p = CodeReader.decodeAny(copied.substring(11, copied.length() - 1)).profileOr(null);
        ConfigSchema.Entry saved = game.config().profiles().get(0);
        // The saved code, with the saved name put back, equals the copied profile, so the name is
        // stored outside the code.
        assertEquals(CodeReader.decodeAny(saved.code()).profileOr(null).withName(saved.name()), p);
        // Reads the copied profile's base spec, which the asserts below check against what the
        // editor taps changed.
        CrosshairSpec base = p.base();
        // Reset dropped the scale; the swatch under the colour row's middle is preset 1.
        assertEquals(1f, base.scale());
        assertEquals(1, base.colorIndex());
        assertFalse(base.group(0).show());
        assertTrue(base.dotShow());
        // The middle of the sprint weight's -3..3 track.
        assertEquals(0f, p.spread().wSprint());
        assertFalse(base.hitMarker().show());
        // Scoped stopped copying the primary spec, took it over, then lost its dot alone.
        assertFalse(p.scopedCopiesBase());
        // After Same as primary was turned off, the scoped spec equals the base except for the
        // dot.
        assertEquals(base.toBuilder().dotShow(false).build(), p.scoped());
    }

    /** A click on the editor's tab {@code i}; the strip splits its seven tabs evenly at this size. */
    private static String tab(int i) {
        // Tab i is centred at x = 37 + 29 * i, so tab 0 is at 37 and tab 6 at 211, all on row 63.
        return "click " + (37 + 29 * i) + " 63";
    }

    /** Each tour starts on the first visit alone, is then marked seen, and the Tour button replays it. */
    @Test
    void toursShowOnceAndReplay() throws Exception {
        // A fresh config with no tours seen, so both tours start on their first visit.
        GameRun game = new GameRun(dir);
        List<String> out = game.run("keymap key.pririvex.open", "tick", "widgets", "escape",
                "keymap key.pririvex.open", "tick", "widgets", "tap Tour", "widgets", "escape",
                "keymap key.pririvex.open", "tick", "tap Edit crosshair", "widgets",
                // Next to the Extra step (each waits out the card's glide), Skip, then the General tab.
                "click 390 126", "tick 6", "click 390 145", "tick 6", "click 390 145", "tick 6", "click 390 145",
                "tick 6", "click 280 148", tab(0), "widgets");
        // The tour's input shield is listed while a tour runs.
        List<String> lists = Arrays.stream(String.join("\n", out).split("> widgets")).skip(1)
                .map(s -> s.split("\n> ")[0]).toList();
        // In order: first home visit, second visit, the Tour replay, first editor visit, and after
        // Skip.
        assertEquals(List.of(true, false, true, true, false), lists.stream().map(s -> s.contains("CcTour$Input")).toList());
        // The tab strip followed the tour to Extra, so the click on General shows its page again.
        assertTrue(lists.get(4).contains("CcSectionHeading 35 83 176 12 \"Name\""), lists.get(4));
        assertEquals(List.of("home", "editor"), game.config().toursSeen());
    }
}
