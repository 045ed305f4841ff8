/*
 * Replays sharing scripts through a whole game run: exporting a profile's code and its Valorant
 * code, importing a pasted code through the preview, and opening the preview from a code posted in
 * chat. Each test reads the clipboard, screen, text, widget and sent lines the run prints, then
 * the saved config. Profile codes are built with CodeWriter and ValorantCodec inside the test, so
 * the checks follow the codecs rather than fixed strings.
 */
package com.pririvex.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pririvex.GameRun;
import com.pririvex.client.config.ConfigSchema;
import com.pririvex.core.codec.CodeReader;
import com.pririvex.core.codec.CodeWriter;
import com.pririvex.core.codec.ValorantCodec;
import com.pririvex.core.model.CrosshairProfile;
import com.pririvex.core.model.CrosshairSpec;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The sharing jobs, run through the start: export, import, chat links. */
class ShareJobsTest {
    /** Rotated: a Valorant code can't carry that. */
    private static final CrosshairProfile SHORT = CrosshairProfile.DEFAULT.withName("Short")
            .withBase(CrosshairSpec.DEFAULT.toBuilder().rotationDeg(45f).build());
    /**
     * The rotation keeps this profile's code short while its Valorant form has to drop something.
     */
    private static final String CODE = CodeWriter.encode(SHORT);
    /** A Valorant code with an unknown key and a sniper section: two warnings. */
    private static final String VALORANT = "0;P;c;5;h;0;f;0;0l;4;0o;2;0a;1;0f;0;1b;0;m;1;S;c;0";

    @TempDir
    Path dir;

    /** Share copies the code and the Valorant code with what it drops, and sends only a code that fits. */
    @Test
    void exportCopiesBothCodesAndSendsWithinTheLimit() throws Exception {
        // Shows every group with a larger length, offset and thickness, so the Long profile's code
        // passes 240 characters, as the check below makes sure.
        CrosshairSpec wide = CrosshairSpec.DEFAULT;
        for (int g = 0; g < CrosshairSpec.GROUPS; g++) {
            wide = wide.withGroup(g, wide.group(g).toBuilder().show(true).length(7.5f).offset(3.5f).thickness(2.5f)
                    .build());
        }
        String tooLong = CodeWriter.encode(SHORT.withName("Long").withBase(wide));
        assertTrue(tooLong.length() > 240);
        GameRun game = new GameRun(dir);
        game.writeConfig(true, "Short", CODE, "Long", tooLong);
        // Share the active profile: copy, the Valorant tab and its copy, then send.
        List<String> out = game.run("join", "keymap key.pririvex.open", "tick", "click 250 220", "click 360 58",
                "clipboard", "click 310 84", "text", "click 360 120", "clipboard", "click 210 84", "click 360 220",
                // The long profile: its Send now stays off, a click sends nothing.
                "escape", "click 70 98", "click 250 220", "click 210 84", "widgets", "click 360 220", "sent");
        // The first copy gives the mod code, the second, taken on the Valorant tab,
        // ValorantCodec's code for the same profile.
        assertEquals(List.of("clipboard \"" + CODE + "\"", "clipboard \"" + ValorantCodec.encode(SHORT).code() + "\""),
                out.stream().filter(l -> l.startsWith("clipboard ")).toList());
        assertTrue(out.contains("text \"- rotation: not carried over\""), out::toString);
        // Send now spans x 328 to 404 and y 211 to 229, so the final click at 360 220 lands on the
        // inactive button, and the sent check shows it sent nothing.
        assertTrue(out.contains("widget CcButton 328 211 76 18 \"Send now\" inactive"), out::toString);
        assertEquals(List.of("sent \"" + CODE + "\""), out.stream().filter(l -> l.startsWith("sent ")).toList());
    }

    /**
     * A pasted Valorant code is previewed with its warnings and stored in the chosen slot under the typed
     * name; the home screen imports a mod code from the clipboard into a new slot.
     */
    @Test
    void importPreviewsWarningsAndStoresInChosenOrNewSlot() throws Exception {
        GameRun game = new GameRun(dir);
        game.writeConfig(true, "Short", CODE);
        // Profiles, Paste code; name it, step Save to onto slot 1, Import, confirm Overwrite.
        List<String> out = game.run("keymap key.pririvex.open", "tick", "clipboard set " + VALORANT, "click 150 220",
                "click 60 220", "click 200 114", "type Val", "click 400 135", "text", "click 370 220",
                "click 340 220", "escape", "clipboard set " + CODE, "click 60 220");
        assertTrue(out.containsAll(List.of("text \"WARNINGS (2)\"", "text \"- Unknown setting skipped: P.m = 1\"",
                "text \"Slot 1: replace Short\"")), out::toString);
        ConfigSchema config = game.config();
        // Val is stored re-encoded in the mod's own format, not as the pasted Valorant string, and
        // replaces Short at entry 0; Short comes back only through the home-screen import, which
        // adds entry 1 and makes it active.
        assertEquals(List.of(new ConfigSchema.Entry(0, "Val", CodeWriter.encode(
                CodeReader.decodeAny(VALORANT).profileOr(null))), new ConfigSchema.Entry(1, "Short", CODE)),
                config.profiles());
        assertEquals(1, config.activeSlot());
    }

    /**
     * A code in chat becomes a link; a shift-click inserts the code into the chat box, a click opens the
     * preview without sending the link's command, and Import stores it, once.
     */
    @Test
    void chatCodeLinkOpensTheImportPreview() throws Exception {
        GameRun game = new GameRun(dir);
        // Each chatclick CCX1 presses the link made for the posted code; the shift held between
        // keydown and keyup turns the first press into an insert into the chat box instead of
        // opening the preview.
        List<String> out = game.run("join", "chat <Ann> try " + CODE + " now", "keydown shift", "chatclick CCX1",
                "keyup shift", "screen", "text", "chatclick CCX1", "screen", "sent", "click 370 220",
                // The import spent the link's token; the same code posted again gets a new one.
                "chatclick CCX1", "screen", "escape", "chat <Ann> again " + CODE, "chatclick CCX1", "screen");
        // Chat box, then the preview, then a notice once Import has spent the link, then a preview
        // again for the reposted code.
        assertEquals(List.of("screen class_408 \"Chat screen\"", "screen ImportPreviewScreen \"Import Crosshair\"",
                "screen GuiBootstrap$NoticeScreen \"Import Crosshair\"", "screen ImportPreviewScreen \"Import Crosshair\""),
                out.stream().filter(l -> l.startsWith("screen ")).toList());
        assertTrue(out.contains("text \"" + CODE + "\""), out::toString);
        // No sent line at all: opening the preview from the link never sends its command.
        assertTrue(out.stream().noneMatch(l -> l.startsWith("sent ")), out::toString);
        ConfigSchema config = game.config();
        assertEquals(new ConfigSchema.Entry(1, "Short", CODE), config.profiles().get(1));
        assertEquals(1, config.activeSlot());
    }
}
