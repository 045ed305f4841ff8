/*
 * A test helper that runs the whole game with the mod in a child JVM and works with files in one
 * game directory. run writes the commands to a script, starts the loader with that script, waits
 * for the game to exit and checks the outcome. The read, write, image and config methods inspect
 * or prepare files around a run. writeConfig builds a minimal config JSON by hand, so a test can
 * start the game from a known state.
 */
package com.pririvex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.pririvex.client.config.ConfigSchema;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * Starts the game as {@code ./start} does, in a child JVM on this test class path: the loader
 * stand-in weaves the mod's mixins into the game stand-in, whose main runs a script of commands
 * on the game directory {@link #dir}. Files named here are taken in that directory.
 */
public final class GameRun {

    /** The mod's config file in the game directory. */
    public static final String CONFIG = "config/pririvex/pririvex.json";

    /**
     * All relative file names are resolved against this directory, which is usually a JUnit
     * temporary directory.
     */
    public final Path dir;

    public GameRun(Path dir) {
        this.dir = dir;
    }

    /** Runs the commands, one a line, to the game's exit, none failing; answers its standard output lines. */
    public List<String> run(String... commands) throws IOException, InterruptedException {
        // Each run overwrites the script from the previous run.
        Path script = Files.write(dir.resolve("script.txt"), List.of(commands));
        Path out = dir.resolve("out.txt");
        // The child uses this JVM's java binary and class path and runs headless. Standard output
        // goes to a file, so a full pipe can never block the child, and standard error is shown in
        // the test log.
        Process game = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"),
                "net.fabricmc.loader.launch.Launcher", "--gameDir", dir.toString(), "--script", script.toString())
                .redirectOutput(out.toFile()).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // After 60 seconds the child is killed, but its output is still read below, so the failure
        // message shows how far it got.
        boolean exited = game.waitFor(60, TimeUnit.SECONDS);
        if (!exited) game.destroyForcibly();
        List<String> lines = Files.readAllLines(out, StandardCharsets.UTF_8);
        assertTrue(exited, "the game did not exit: " + lines);
        // This is reached only after a real exit, because a timeout has already failed on the
        // assertion above.
        assertEquals(0, game.exitValue(), "exit code; output: " + lines);
        // A line starting with "error: " fails the run even if the exit code is 0.
        assertTrue(lines.stream().noneMatch(l -> l.startsWith("error: ")), lines::toString);
        return lines;
    }

    public String read(String file) throws IOException {
        return Files.readString(dir.resolve(file));
    }

    public void write(String file, String text) throws IOException {
        Path path = dir.resolve(file);
        // Parent folders such as config/pririvex are created on demand.
        Files.createDirectories(path.getParent());
        Files.writeString(path, text);
    }

    public BufferedImage image(String file) throws IOException {
        // ImageIO.read answers null when no reader accepts the file.
        return ImageIO.read(dir.resolve(file).toFile());
    }

    /** The config file as the mod reads it. */
    @SuppressWarnings("unchecked")
    public ConfigSchema config() throws IOException {
        // Gson reads every JSON number as a Double, which is the shape fromTree expects. Any
        // warnings go into a list that is thrown away.
        return ConfigSchema.fromTree(new Gson().fromJson(read(CONFIG), Map.class), new ArrayList<>());
    }

    /** A config holding {@code enabled}, the home tour seen and a profile of that name and code per pair. */
    public void writeConfig(boolean enabled, String... namesAndCodes) throws IOException {
        // Arguments must come in pairs; an odd count throws at namesAndCodes[i + 1]. Names and
        // codes are inserted without escaping, so they must not contain quotes or backslashes.
        StringBuilder profiles = new StringBuilder();
        for (int i = 0; i < namesAndCodes.length; i += 2) {
            profiles.append(i == 0 ? "" : ", ").append("{\"slot\": ").append(i / 2).append(", \"name\": \"")
                    .append(namesAndCodes[i]).append("\", \"code\": \"").append(namesAndCodes[i + 1]).append("\"}");
        }
        // Example: (true, "A", c) writes {"configVersion": 1, "enabled": true, "toursSeen":
        // ["home"], "profiles": [{"slot": 0, "name": "A", "code": c}]}.
        write(CONFIG, "{\"configVersion\": 1, \"enabled\": " + enabled + ", \"toursSeen\": [\"home\"], \"profiles\": ["
                + profiles + "]}");
    }
}
