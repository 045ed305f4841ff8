// Stand-in of the game (not its code): written from the mod's callers.
package net.minecraft;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The game client. The constructor makes it the singleton; {@link #method_1574} ticks it,
 * {@link #render()} draws the HUD (in a world) and the open screen into a new frame, and the
 * input methods take GUI coordinates and GLFW key codes.
 */
public class class_310 {

    private static class_310 instance;

    public final File field_1697;
    public final class_309 field_1774 = new class_309();
    public final class_327 field_1772 = new class_327();
    public final class_329 field_1705;
    public class_315 field_1690;
    public class_437 field_1755;
    public class_746 field_1724;
    public class_636 field_1761;
    public class_1297 field_1692;
    public class_239 field_1765;
    public class_638 field_1687;

    /** Every chat message and command the player sent, in order. */
    public final List<String> sentChat = new ArrayList<>();
    /** The frame partial tick that {@link #method_1488} reports. */
    public float partialTick;
    /** The last frame {@link #render()} drew; drawing calls paint into it. */
    public BufferedImage frame;
    /** The last mouse position, in GUI coordinates. */
    public double mouseX;
    public double mouseY;

    private final class_1041 window;
    private final class_1144 sounds = new class_1144();
    private final Set<Integer> heldKeys = new HashSet<>();
    private class_634 connection;
    private int heldButton = -1;

    /** Opens a client on {@code gameDir} with a framebuffer of the given pixels and GUI scale. */
    public class_310(File gameDir, int width, int height, double guiScale) {
        instance = this;
        this.field_1697 = gameDir;
        this.window = new class_1041(width, height, guiScale);
        this.field_1705 = new class_329(this);
        this.field_1690 = new class_315(gameDir);
    }

    public static class_310 method_1551() {
        return instance;
    }

    public float method_1488() {
        return partialTick;
    }

    public class_1041 method_22683() {
        return window;
    }

    public class_1144 method_1483() {
        return sounds;
    }

    public class_634 method_1562() {
        return connection;
    }

    /** Opens {@code screen} (null closes the current one), sized to the GUI. */
    public void method_1507(class_437 screen) {
        // Here the old screen gets no removal call, and null just leaves no screen; the game calls
        // the old screen's removal hook and, outside a world, opens the title screen instead.
        field_1755 = screen;
        heldButton = -1;
        if (screen != null) screen.method_25423(this, window.method_4486(), window.method_4502());
    }

    /**
     * One client tick: the open screen, then in a world queued attack presses, the player and the
     * picked entity. It always runs to its end, in a world or not.
     */
    public void method_1574() {
        if (field_1755 != null) field_1755.method_25393();
        if (field_1724 != null && field_1687 != null) {
            while (field_1690.attackKey.method_1436()) {
                if (field_1755 == null) attack();
            }
            field_1724.tick();
            if (field_1692 != null) field_1692.tick();
        }
    }

    /** Draws a new frame of the framebuffer's size: the world backdrop and HUD when in a world, then the screen. */
    public BufferedImage render() {
        frame = new BufferedImage(window.method_4489(), window.method_4506(), BufferedImage.TYPE_INT_RGB);
        field_1772.drawn.clear();
        Graphics2D g = frame.createGraphics();
        // The world is only a flat fill here; the game renders the level and its entities before
        // the HUD.
        g.setColor(new Color(field_1687 != null ? 0x58708A : 0x101010));
        g.fillRect(0, 0, frame.getWidth(), frame.getHeight());
        g.dispose();
        if (field_1687 != null && field_1724 != null) field_1705.method_1753(new class_4587(), partialTick);
        if (field_1755 != null) field_1755.method_25394(new class_4587(), (int) mouseX, (int) mouseY, partialTick);
        return frame;
    }

    /** Changes the framebuffer size and GUI scale; an open screen is laid out again. */
    public void resize(int width, int height, double guiScale) {
        window.resize(width, height, guiScale);
        if (field_1755 != null) field_1755.method_25423(this, window.method_4486(), window.method_4502());
    }

    // ---- world ----

    /** Enters a new world: a level, a connection, a player and a game mode; closes the screen. */
    public void joinWorld() {
        field_1687 = new class_638();
        connection = new class_634();
        field_1724 = new class_746(this);
        field_1761 = new class_636(this);
        pick(null);
        method_1507(null);
    }

    /** Leaves the world: all of it is dropped, the chat is cleared and the screen closed. */
    public void leaveWorld() {
        field_1687 = null;
        connection = null;
        field_1724 = null;
        field_1761 = null;
        field_1692 = null;
        field_1765 = null;
        field_1705.method_1743().clear();
        method_1507(null);
    }

    /** Puts {@code entity} under the crosshair, or nothing (a miss) when null. */
    public void pick(class_1297 entity) {
        // The crosshair left the block, so its mining ends.
        if (field_1761 != null) field_1761.mine(0f);
        field_1692 = entity;
        field_1765 = entity == null ? new class_239(class_239.class_240.MISS) : new class_3966(entity);
    }

    /** Puts a block under the crosshair. */
    public void pickBlock() {
        field_1692 = null;
        field_1765 = new class_239(class_239.class_240.field_1332);
    }

    /** The attack input: hits the entity under the crosshair, or swings at the air on a miss. */
    public void attack() {
        // Here a block under the crosshair takes no hit and no hand swings; the game's attack
        // starts breaking the block and swings the main hand.
        if (field_1724 == null || field_1761 == null) return;
        if (field_1765 instanceof class_3966 hit) {
            field_1761.method_2918(field_1724, hit.method_17782());
        } else if (field_1765.method_17783() == class_239.class_240.MISS) {
            if (field_1761.method_2924()) field_1724.resetCooldown();
        }
    }

    /** An incoming chat message, as the server would send it. */
    public void receiveChat(class_2561 message) {
        field_1705.method_1743().method_1812(message);
    }

    // ---- input ----

    public boolean isKeyDown(int key) {
        return heldKeys.contains(key);
    }

    /** Queues a press on the key mapping of that name; false when there is none. */
    public boolean pressKeyMapping(String name) {
        for (class_304 mapping : field_1690.field_1839) {
            if (mapping.name().equals(name)) {
                mapping.press();
                return true;
            }
        }
        return false;
    }

    public boolean mouseClick(double x, double y, int button) {
        mouseX = x;
        mouseY = y;
        heldButton = button;
        if (field_1755 != null) return field_1755.method_25402(x, y, button);
        return pressBound(class_3675.class_307.MOUSE, button);
    }

    public boolean mouseRelease(double x, double y, int button) {
        mouseX = x;
        mouseY = y;
        heldButton = -1;
        return field_1755 != null && field_1755.method_25406(x, y, button);
    }

    /** Moves the mouse; while a button is held, the screen gets a drag by the distance moved. */
    public boolean mouseMove(double x, double y) {
        double dx = x - mouseX;
        double dy = y - mouseY;
        mouseX = x;
        mouseY = y;
        return field_1755 != null && heldButton >= 0 && field_1755.method_25403(x, y, heldButton, dx, dy);
    }

    public boolean mouseScroll(double x, double y, double amount) {
        mouseX = x;
        mouseY = y;
        return field_1755 != null && field_1755.method_25401(x, y, amount);
    }

    public boolean keyPress(int key, int scancode, int modifiers) {
        heldKeys.add(key);
        if (field_1755 != null) return field_1755.method_25404(key, scancode, modifiers);
        return pressBound(class_3675.class_307.field_1668, key);
    }

    public void keyRelease(int key) {
        heldKeys.remove(key);
    }

    public boolean charTyped(char chr, int modifiers) {
        return field_1755 != null && field_1755.method_25400(chr, modifiers);
    }

    private boolean pressBound(class_3675.class_307 type, int code) {
        boolean any = false;
        for (class_304 mapping : field_1690.field_1839) {
            if (mapping.type() == type && mapping.code() == code) {
                mapping.press();
                any = true;
            }
        }
        return any;
    }
}
