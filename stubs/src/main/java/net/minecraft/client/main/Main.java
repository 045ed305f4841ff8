// Stand-in of the game's main (not its code): it runs the client from commands instead of a window.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.class_1309;
import net.minecraft.class_1588;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2378;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_408;
import net.minecraft.class_4068;
import net.minecraft.class_429;
import net.minecraft.class_437;
import net.minecraft.class_5498;
import net.minecraft.class_746;

/**
 * Starts the client on {@code --gameDir DIR} (default {@code run}) with a {@code --width} x
 * {@code --height} framebuffer (854 x 480) at GUI scale 2, then runs commands, one a line, from
 * {@code --script FILE} or standard input; a script's lines are echoed as {@code > line}. Blank
 * lines and {@code #} comments are skipped. A command with a result prints it in lines of its own
 * ({@code screen}, {@code widget}, {@code text}, {@code pixel}, {@code saved}, {@code clipboard}, {@code sent});
 * a failing one prints {@code error: ...} and the run goes on. Coordinates are GUI pixels; file
 * names are taken in the game directory, as the game keeps its screenshots there. Like the game,
 * every input comes after a drawn frame, a tick takes 50 ms and is followed by a frame. At the end
 * of the input, or on {@code quit}, the JVM exits as the game does, so shutdown hooks run.
 */
public final class Main {

    private static final long TICK_MS = 50;
    private static final Map<String, Integer> KEYS = Map.ofEntries(Map.entry("escape", 256),
            Map.entry("enter", 257), Map.entry("tab", 258), Map.entry("backspace", 259), Map.entry("delete", 261),
            Map.entry("right", 262), Map.entry("left", 263), Map.entry("down", 264), Map.entry("up", 265),
            Map.entry("home", 268), Map.entry("end", 269), Map.entry("space", 32), Map.entry("shift", 340),
            Map.entry("control", 341));

    private static class_310 mc;

    private Main() {}

    public static void main(String[] args) throws IOException, IllegalAccessException {
        // The game's default game directory is the working directory, not this one.
        String dir = "run";
        String script = null;
        int width = 854;
        int height = 480;
        // Every option here takes a value, read in pairs, so a lone flag such as the game's --demo
        // would take the next word as its value; the game also ignores options it does not know
        // instead of reporting them.
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--gameDir" -> dir = args[i + 1];
                case "--script" -> script = args[i + 1];
                case "--width" -> width = Integer.parseInt(args[i + 1]);
                case "--height" -> height = Integer.parseInt(args[i + 1]);
                default -> System.out.println("error: unknown option " + args[i]);
            }
        }
        // The game's bootstrap: the items are registered before the client starts.
        MethodHandles.lookup().ensureInitialized(class_1802.class);
        File gameDir = new File(dir);
        gameDir.mkdirs();
        mc = new class_310(gameDir, width, height, 2);
        try (BufferedReader in = script != null ? Files.newBufferedReader(Path.of(script), StandardCharsets.UTF_8)
                : new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                line = line.strip();
                if (line.isEmpty() || line.startsWith("#")) continue;
                if (script != null) System.out.println("> " + line);
                try {
                    run(line);
                } catch (Usage e) {
                    System.out.println("error: " + e.getMessage());
                } catch (Exception e) {
                    System.out.println("error: " + e);
                    e.printStackTrace();
                }
            }
        }
        System.exit(0);
    }

    private static void run(String line) throws Exception {
        String[] words = line.split("\\s+");
        String rest = line.substring(words[0].length()).strip();
        switch (words[0]) {
            case "tick" -> {
                for (int n = words.length > 1 ? Integer.parseInt(words[1]) : 1; n > 0; n--) {
                    Thread.sleep(TICK_MS);
                    mc.method_1574();
                    mc.render();
                }
            }
            case "frame" -> {
                mc.render();
                if (words.length > 1) {
                    File file = mc.field_1697.toPath().resolve(rest).toFile();
                    file.getAbsoluteFile().getParentFile().mkdirs();
                    ImageIO.write(mc.frame, "png", file);
                    System.out.println("saved " + file.getPath());
                }
            }
            case "pixel" -> {
                if (mc.frame == null) throw new Usage("no frame drawn yet");
                double scale = mc.method_22683().method_4495();
                int x = (int) ((num(words, 1) + 0.5) * scale);
                int y = (int) ((num(words, 2) + 0.5) * scale);
                System.out.printf("pixel %s %s #%06X%n", words[1], words[2], mc.frame.getRGB(x, y) & 0xFFFFFF);
            }
            case "screen" -> System.out.println(mc.field_1755 == null ? "screen none"
                    : "screen " + name(mc.field_1755) + " " + quote(mc.field_1755.method_25440().getString()));
            case "widgets" -> {
                mc.render();
                for (class_4068 d : screen().drawables()) {
                    if (!(d instanceof class_339 w) || !w.field_22764) continue;
                    System.out.println("widget " + name(w) + " " + w.field_22760 + " " + w.field_22761 + " "
                            + w.method_25368() + " " + w.method_25364() + " " + quote(w.method_25369().getString())
                            + (w.field_22763 ? "" : " inactive"));
                }
            }
            case "text" -> {
                mc.render();
                mc.field_1772.drawn.forEach(t -> System.out.println("text " + quote(t)));
            }
            case "options" -> mc.method_1507(new class_429(mc.field_1755, mc.field_1690));
            case "resize" -> mc.resize((int) num(words, 1), (int) num(words, 2), num(words, 3));
            case "click" -> {
                pointAt(num(words, 1), num(words, 2));
                mc.mouseClick(num(words, 1), num(words, 2), button(words, 3));
                mc.render();
                mc.mouseRelease(num(words, 1), num(words, 2), button(words, 3));
            }
            case "press" -> {
                pointAt(num(words, 1), num(words, 2));
                mc.mouseClick(num(words, 1), num(words, 2), button(words, 3));
            }
            case "release" -> {
                pointAt(num(words, 1), num(words, 2));
                mc.mouseRelease(num(words, 1), num(words, 2), button(words, 3));
            }
            case "drag" -> {
                double x = num(words, 1);
                double y = num(words, 2);
                pointAt(x, y);
                mc.mouseClick(x, y, 0);
                for (int i = 1; i <= 10; i++) {
                    mc.render();
                    mc.mouseMove(x + (num(words, 3) - x) * i / 10, y + (num(words, 4) - y) * i / 10);
                }
                mc.render();
                mc.mouseRelease(num(words, 3), num(words, 4), 0);
            }
            case "scroll" -> {
                pointAt(num(words, 1), num(words, 2));
                mc.mouseScroll(num(words, 1), num(words, 2), num(words, 3));
            }
            case "key" -> {
                mc.render();
                mc.keyPress(key(words[1]), 0, words.length > 2 ? Integer.parseInt(words[2]) : 0);
                mc.keyRelease(key(words[1]));
            }
            case "keydown" -> {
                mc.render();
                mc.keyPress(key(words[1]), 0, 0);
            }
            case "keyup" -> mc.keyRelease(key(words[1]));
            case "escape" -> {
                mc.render();
                mc.keyPress(256, 0, 0);
                mc.keyRelease(256);
            }
            case "type" -> {
                mc.render();
                for (char c : rest.toCharArray()) mc.charTyped(c, 0);
            }
            case "keymap" -> {
                if (!mc.pressKeyMapping(words[1])) throw new Usage("no key mapping " + words[1]);
            }
            case "player" -> set(player(), words[1], Arrays.copyOfRange(words, 2, words.length));
            case "perspective" -> mc.field_1690.setPerspective(class_5498.valueOf(words[1].toUpperCase()));
            case "hold" -> {
                class_1799 stack = new class_1799(item(words[1]));
                stack.charged = Arrays.asList(words).contains("charged");
                if (Arrays.asList(words).contains("offhand")) player().offHand = stack;
                else player().mainHand = stack;
            }
            case "use" -> {
                class_746 p = player();
                class_1799 stack = p.mainHand.method_7935() > 0 ? p.mainHand : p.offHand;
                if (stack.method_7935() <= 0) throw new Usage("nothing usable in hand");
                p.startUsing(stack);
            }
            case "stopuse" -> player().stopUsing();
            case "target" -> target(words);
            case "mine" -> {
                player();
                if (mc.field_1765.method_17783() != class_239.class_240.field_1332) throw new Usage("no block targeted");
                float progress = (float) num(words, 1);
                if (!(progress >= 0 && progress <= 1)) throw new Usage("progress not in 0..1");
                mc.field_1761.mine(progress);
            }
            case "join" -> mc.joinWorld();
            case "leave" -> mc.leaveWorld();
            case "drawfault" -> class_332.failNextDraw = true;
            case "attack" -> {
                player();
                mc.attack();
            }
            case "chat" -> mc.receiveChat(class_2561.method_43470(rest));
            case "chatclick" -> {
                mc.method_1507(new class_408(""));
                mc.render();
                double[] at = mc.field_1705.method_1743().locate(rest);
                if (at == null) throw new Usage("no chat text " + quote(rest));
                run("click " + at[0] + " " + at[1]);
            }
            case "tap" -> {
                mc.render();
                for (class_4068 d : screen().drawables()) {
                    if (d instanceof class_339 w && w.field_22764 && w.field_22763
                            && w.method_25369().getString().contains(rest)) {
                        run("click " + (w.field_22760 + w.method_25368() / 2.0) + " "
                                + (w.field_22761 + w.method_25364() / 2.0));
                        return;
                    }
                }
                throw new Usage("no widget " + quote(rest));
            }
            case "clipboard" -> {
                if (words.length > 1 && words[1].equals("set")) mc.field_1774.method_1455(rest.substring(3).strip());
                else System.out.println("clipboard " + quote(mc.field_1774.method_1460()));
            }
            case "sent" -> mc.sentChat.forEach(m -> System.out.println("sent " + quote(m)));
            case "quit" -> System.exit(0);
            default -> throw new Usage("unknown command " + words[0]);
        }
    }

    /** Moves the mouse to a GUI point and draws a frame there, as the game draws before it takes input. */
    private static void pointAt(double x, double y) {
        mc.mouseMove(x, y);
        mc.render();
    }

    private static void target(String[] words) {
        player();
        class_1309 entity;
        switch (words[1]) {
            case "none" -> {
                mc.pick(null);
                return;
            }
            case "block" -> {
                mc.pickBlock();
                return;
            }
            case "hostile" -> entity = new class_1588();
            case "passive" -> entity = new class_1309();
            case "player" -> entity = new class_1657();
            default -> throw new Usage("unknown target " + words[1]);
        }
        if (words.length > 2) entity.health = (float) num(words, 2);
        entity.blocking = words.length > 3 && words[3].equals("blocking");
        mc.pick(entity);
    }

    /** Sets a public field of {@code target} by name, its value parsed for the field's type. */
    private static void set(Object target, String name, String[] values) throws ReflectiveOperationException {
        Field f;
        try {
            f = target.getClass().getField(name);
        } catch (NoSuchFieldException e) {
            throw new Usage("no field " + name);
        }
        Class<?> type = f.getType();
        f.set(target, type == boolean.class ? Boolean.parseBoolean(values[0])
                : type == float.class ? Float.parseFloat(values[0])
                : type == int.class ? Integer.parseInt(values[0])
                : type == double.class ? Double.parseDouble(values[0])
                : type == class_243.class ? new class_243(Double.parseDouble(values[0]),
                Double.parseDouble(values[1]), Double.parseDouble(values[2])) : values[0]);
    }

    private static class_746 player() {
        if (mc.field_1724 == null) throw new Usage("not in a world");
        return mc.field_1724;
    }

    private static class_437 screen() {
        if (mc.field_1755 == null) throw new Usage("no screen open");
        return mc.field_1755;
    }

    private static class_1792 item(String id) {
        class_1792 item = class_2378.field_11142.get(id.contains(":") ? id : "minecraft:" + id);
        if (item == null) throw new Usage("unknown item " + id);
        return item;
    }

    /** A GLFW key code, a name from {@link #KEYS}, or a single letter or digit. */
    private static int key(String k) {
        if (k.matches("\\d{2,}")) return Integer.parseInt(k);
        if (k.length() == 1) return Character.toUpperCase(k.charAt(0));
        Integer code = KEYS.get(k.toLowerCase());
        if (code == null) throw new Usage("unknown key " + k);
        return code;
    }

    private static int button(String[] words, int i) {
        return words.length > i ? Integer.parseInt(words[i]) : 0;
    }

    private static double num(String[] words, int i) {
        return Double.parseDouble(words[i]);
    }

    private static String name(Object o) {
        String n = o.getClass().getName();
        return n.substring(n.lastIndexOf('.') + 1);
    }

    /** A command that can't run as given. */
    private static final class Usage extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Usage(String message) {
            super(message);
        }
    }

    private static String quote(String s) {
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + '"';
    }
}
