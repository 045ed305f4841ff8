/*
 * Runs the HUD drawing around the crosshair through scripted game runs and reads captured frames.
 * Each test writes profiles into the config, plays commands, and inspects a 120 by 120 pixel
 * window around the frame centre (427, 240). The helper box collects bounds and a count of
 * matching pixels; count, exactly and tinted build on it. The tests cover the built-in cross and
 * its fallback, spread and action fading, context selection of specs, hit markers, and the
 * cooldown ring with its indicator.
 */
package com.pririvex.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pririvex.GameRun;
import com.pririvex.core.codec.CodeWriter;
import com.pririvex.core.model.ContextRule;
import com.pririvex.core.model.ContextRule.Trigger;
import com.pririvex.core.model.CrosshairProfile;
import com.pririvex.core.model.CrosshairSpec;
import com.pririvex.core.model.HitMarkerSpec;
import com.pririvex.core.model.RingSpec;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.List;
import java.util.function.IntPredicate;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The HUD jobs around the crosshair, run through the start on the 854 x 480 frame at GUI scale 2. */
class HudJobsTest {
    /**
     * Colours are compared as 24-bit RGB; the helpers mask away alpha first.
     */
    private static final int RED = 0xFF0000, GREEN = 0x00FF00, BLUE = 0x0000FF, YELLOW = 0xFFFF00, CYAN = 0x00FFFF;
    /** Vanilla's white cross drawn inverting over the world's backdrop. */
    private static final int VANILLA = 0x58708A ^ 0xFFFFFF;

    @TempDir
    Path dir;

    /** Vanilla draws with the overlay off and after a renderer fault, centred on the frame's centre. */
    @Test
    void vanillaDrawsWhenOffOrFaultedAndIsAligned() throws Exception {
        GameRun game = new GameRun(dir);
        // The overlay starts off, so the first frame shows the built-in cross.
        game.writeConfig(false, "A", CodeWriter.encode(CrosshairProfile.DEFAULT));
        addToConfig(game, "\"fixVanillaAlignment\": true");
        // After the toggle, drawfault breaks the renderer; both the fault frame and the one after
        // must fall back to the built-in cross.
        game.run("join", "frame off.png", "keymap key.pririvex.toggle", "tick", "frame on.png", "drawfault",
                "frame fault.png", "frame later.png");
        // While the overlay draws, no pixel has the built-in cross's colour.
        assertEquals(0, count(game.image("on.png"), exactly(VANILLA)));
        for (String f : List.of("off.png", "fault.png", "later.png")) {
            int[] b = box(game.image(f), exactly(VANILLA));
            // Unaligned, the cross's centre is a pixel above the frame's centre (427, 240).
            assertEquals(List.of(854, 480), List.of(b[0] + b[2] + 1, b[1] + b[3] + 1), f);
        }
    }

    /** Sprinting opens the lines; an attack's action fades them where they rest. */
    @Test
    void linesOpenWithMovementAndFadeWithAction() throws Exception {
        GameRun game = new GameRun(dir);
        CrosshairSpec spec = solid(0xFFFF0000).toBuilder().fadeWithAction(true).build();
        // Only group 1 draws, 4 units long at offset 4 and opaque, with actionError off, so its
        // outer edge is easy to locate.
        spec = spec.withGroup(0, spec.group(0).toBuilder().show(false).build()).withGroup(1,
                spec.group(1).toBuilder().opacity(1f).length(4f).offset(4f).actionError(false).build());
        CrosshairProfile profile = CrosshairProfile.DEFAULT.withBase(spec)
                .withSpread(CrosshairProfile.DEFAULT.spread().toBuilder().pxPerUnit(10f).moveSmoothMs(40f).build());
        game.writeConfig(true, "S", CodeWriter.encode(profile));
        game.run("join", "frame rest.png", "player sprinting true", "player velocity 0.28 0 0", "tick 6",
                "frame sprint.png", "player sprinting false", "player velocity 0 0 0", "tick 6", "attack", "tick",
                "frame attack.png");
        // Red above blue also catches faded red blended into the backdrop, so faded lines still
        // give bounds.
        IntPredicate reddish = c -> (c >> 16 & 255) > (c & 255);
        int[] rest = box(game.image("rest.png"), reddish);
        int[] sprint = box(game.image("sprint.png"), reddish);
        int[] attack = box(game.image("attack.png"), reddish);
        // Lines 4 to 8 GUI px out at rest; sprinting adds 10 (20 framebuffer px); the attack fades them in place.
        assertEquals(427 + 16, rest[2] + 1);
        assertEquals(rest[2] + 20, sprint[2]);
        assertEquals(rest[2], attack[2]);
        assertTrue(count(game.image("rest.png"), exactly(RED)) > 0);
        // After the attack no pixel is pure red any more: the lines faded instead of vanishing or
        // moving.
        assertEquals(0, count(game.image("attack.png"), exactly(RED)));
    }

    /** The scoped and drawn variants, an item id rule, a tag rule and a binding pick the spec. */
    @Test
    void contextPicksTheSpec() throws Exception {
        GameRun game = new GameRun(dir);
        // Each spec and profile has its own colour, so a frame's colour tells which spec was
        // picked.
        CrosshairProfile ctx = CrosshairProfile.DEFAULT.withBase(solid(0xFFFF0000)).toBuilder()
                .scoped(solid(0xFF00FF00)).scopedCopiesBase(false).drawn(solid(0xFF0000FF)).drawnCopiesBase(false)
                .rules(List.of(ContextRule.of(0, Trigger.HELD_ITEM_ID, "trident", 1, true),
                        ContextRule.of(1, Trigger.HELD_ITEM_TAG, "#minecraft:arrows", 2, true))).build();
        game.writeConfig(true, "Ctx", CodeWriter.encode(ctx),
                "Y", CodeWriter.encode(CrosshairProfile.DEFAULT.withBase(solid(0xFFFFFF00))),
                "C", CodeWriter.encode(CrosshairProfile.DEFAULT.withBase(solid(0xFF00FFFF))));
        // Inserts a binding of the sneaking state to slot 1 into the config.
        addToConfig(game, "\"bindings\": {\"sneaking\": 1}");
        game.run("join", "frame 0.png", "hold spyglass", "use", "frame 1.png", "stopuse", "hold bow", "use",
                "frame 2.png", "stopuse", "hold trident", "frame 3.png", "hold arrow", "frame 4.png",
                "player sneaking true", "frame 5.png");
        // Frame 5 still holds an arrow, yet the sneaking binding's yellow wins over the tag rule's
        // cyan.
        int[] colours = {RED, GREEN, BLUE, YELLOW, CYAN, YELLOW};
        for (int i = 0; i < colours.length; i++) {
            assertTrue(count(game.image(i + ".png"), exactly(colours[i])) > 0, "frame " + i);
        }
    }

    /** Hit, critical, kill and blocked markers in their colours; a marker ages out. */
    @Test
    void hitMarkersShowByKindAndAgeOut() throws Exception {
        GameRun game = new GameRun(dir);
        // Linear ease and 500 ms life, with one colour per kind so each frame shows which marker
        // fired.
        HitMarkerSpec marker = CrosshairSpec.DEFAULT.hitMarker().toBuilder().ease(HitMarkerSpec.EaseMode.LINEAR)
                .durationMs(500).colorNormal(0xFFFF0000).colorCrit(0xFF00FF00).colorKill(0xFF0000FF)
                .colorBlocked(0xFFFFFF00).build();
        game.writeConfig(true, "H", CodeWriter.encode(CrosshairProfile.DEFAULT
                .withBase(CrosshairSpec.DEFAULT.toBuilder().hitMarker(marker).build())));
        // Twelve ticks after the hit the marker must be gone. A target with 1 health gives the
        // kill, and a blocking target gives the blocked marker.
        game.run("join", "tick", "target hostile 20", "attack", "tick", "frame hit.png", "tick 12", "frame gone.png",
                "player field_6017 2", "player onGround false", "attack", "tick", "frame crit.png",
                "player field_6017 0", "player onGround true", "target hostile 1", "tick 6", "attack", "tick",
                "frame kill.png", "target hostile 20 blocking", "attack", "tick 10", "frame blocked.png");
        // tinted and not exactly, because eased markers can blend with the backdrop.
        assertTrue(count(game.image("hit.png"), tinted(RED)) > 0);
        assertEquals(0, count(game.image("gone.png"), tinted(RED)));
        assertTrue(count(game.image("crit.png"), tinted(GREEN)) > 0);
        assertTrue(count(game.image("kill.png"), tinted(BLUE)) > 0);
        assertTrue(count(game.image("blocked.png"), tinted(YELLOW)) > 0);
    }

    /** The spec's ring fills from the attack cooldown or mining; the kept indicator shows under the centre. */
    @Test
    void ringAndIndicatorFollowTheCooldown() throws Exception {
        GameRun game = new GameRun(dir);
        // A ring at radius 20, 2 thick, red while empty and green when full.
        RingSpec ring = CrosshairSpec.DEFAULT.ring().toBuilder().show(true).radius(20f).thickness(2f)
                .colorEmpty(0xFFFF0000).colorFull(0xFF00FF00).build();
        CrosshairSpec spec = CrosshairSpec.DEFAULT.toBuilder().ring(ring).build();
        // Groups 0 and 1 are hidden, so only the ring and the indicator draw colour near the
        // centre.
        spec = spec.withGroup(0, spec.group(0).toBuilder().show(false).build())
                .withGroup(1, spec.group(1).toBuilder().show(false).build());
        game.writeConfig(true, "R", CodeWriter.encode(CrosshairProfile.DEFAULT.withBase(spec)));
        game.run("join", "tick", "frame rest.png", "attack", "tick", "frame swing.png");
        BufferedImage rest = game.image("rest.png");
        BufferedImage swing = game.image("swing.png");
        // Recovered: the whole ring in its full colour and no indicator; after the swing the ring is mostly
        // empty and the indicator fills under the centre.
        assertTrue(count(rest, tinted(GREEN)) > 0);
        assertEquals(0, count(rest, tinted(RED)));
        // No pure white at rest: the indicator only draws while the cooldown is not full.
        assertEquals(0, count(rest, exactly(0xFFFFFF)));
        assertTrue(count(swing, tinted(RED)) > 0);
        int[] indicator = box(swing, exactly(0xFFFFFF));
        // Index 4 is the count and index 1 the top row, so the indicator exists and starts below
        // centre row 240.
        assertTrue(indicator[4] > 0 && indicator[1] > 240);
        // From mining, the ring fills with the targeted block's progress and empties when the crosshair leaves it.
        ring = ring.toBuilder().source(RingSpec.Source.MINING).build();
        game.writeConfig(true, "M", CodeWriter.encode(CrosshairProfile.DEFAULT.withBase(spec.toBuilder().ring(ring)
                .build())));
        // A new start with the mining source; a full mine on the targeted block fills the ring,
        // and losing the target empties it.
        game.run("join", "target block", "mine 1", "tick", "frame mined.png", "target none", "tick", "frame left.png");
        BufferedImage mined = game.image("mined.png");
        BufferedImage left = game.image("left.png");
        assertTrue(count(mined, tinted(GREEN)) > 0 && count(mined, tinted(RED)) == 0);
        assertTrue(count(left, tinted(RED)) > 0 && count(left, tinted(GREEN)) == 0);
    }

    /** Adds top-level entries to the config written by {@link GameRun#writeConfig}. */
    private static void addToConfig(GameRun game, String json) throws Exception {
        // String.replace changes every occurrence, so the entries go in before each "enabled" key
        // in the written JSON.
        game.write(GameRun.CONFIG, game.read(GameRun.CONFIG).replace("\"enabled\"", json + ", \"enabled\""));
    }

    /** A spec drawn in one opaque colour: custom colour, no outline, inner lines opaque. */
    private static CrosshairSpec solid(int argb) {
        CrosshairSpec s = CrosshairSpec.DEFAULT.toBuilder().useCustomColor(true).customColor(argb).outline(false)
                .build();
        return s.withGroup(0, s.group(0).toBuilder().opacity(1f).build());
    }

    /** {minX, minY, maxX, maxY, count} of the matching pixels within 60 px of the centre. */
    private static int[] box(BufferedImage img, IntPredicate match) {
        // Mins start at MAX_VALUE and maxes at -1, so with no match the bounds stay impossible and
        // only the count, 0, is meaningful.
        int[] b = {Integer.MAX_VALUE, Integer.MAX_VALUE, -1, -1, 0};
        // Rows 180 to 299 and columns 367 to 486, 60 pixels on each side of the centre (427, 240).
        for (int y = 180; y < 300; y++) {
            for (int x = 367; x < 487; x++) {
                if (!match.test(img.getRGB(x, y))) continue;
                b[0] = Math.min(b[0], x);
                b[1] = Math.min(b[1], y);
                b[2] = Math.max(b[2], x);
                b[3] = Math.max(b[3], y);
                b[4]++;
            }
        }
        return b;
    }

    private static IntPredicate exactly(int rgb) {
        return c -> (c & 0xFFFFFF) == rgb;
    }

    /** Tinted toward a pure colour: each of its full channels beats each of its empty ones by 80. */
    private static IntPredicate tinted(int rgb) {
        return c -> {
            // f and e step over the blue, green and red bytes. For every full channel of rgb
            // against every empty one, the pixel's difference must exceed 80, e.g. 0xC03020
            // against RED gives 144 and 160.
            for (int f = 0; f < 24; f += 8) {
                for (int e = 0; e < 24; e += 8) {
                    if ((rgb >> f & 255) == 255 && (rgb >> e & 255) == 0
                            && (c >> f & 255) - (c >> e & 255) <= 80) {
                        return false;
                    }
                }
            }
            return true;
        };
    }

    private static int count(BufferedImage img, IntPredicate match) {
        // Reuses box's fifth entry, the count of matches in the window.
        return box(img, match)[4];
    }
}
