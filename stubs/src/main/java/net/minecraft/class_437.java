// Stand-in of the game (not its code): written from the mod's callers.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A screen. Opening it ({@link #method_25423}) clears its children and calls {@link #method_25426}.
 * It draws every added child in the order added; clicks go to the first child taking them, which
 * becomes focused; releases and scrolls to the child under the mouse; drags, keys and typed
 * characters to the focused child; Escape closes it.
 */
public class class_437 implements class_364, class_4068 {

    private static final int KEY_ESCAPE = 256;

    public final class_2561 field_22785;
    public int field_22789;
    public int field_22790;
    protected class_310 field_22787;
    protected class_327 field_22793;

    private final List<class_364> children = new ArrayList<>();
    private final List<class_4068> drawables = new ArrayList<>();
    private class_364 focused;
    private boolean dragging;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    /** Opens the screen on {@code client} at the given GUI size. */
    public void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        children.clear();
        drawables.clear();
        focused = null;
        dragging = false;
        method_25426();
    }

    /** Lays out the screen's children. */
    protected void method_25426() {
    }

    public class_2561 method_25440() {
        return field_22785;
    }

    protected <T extends class_364 & class_4068> T method_37063(T child) {
        drawables.add(child);
        children.add(child);
        return child;
    }

    /** The input children, mutable; removing one leaves it drawn. */
    public List<? extends class_364> method_25396() {
        return children;
    }

    /** Everything the screen draws, in drawing order. */
    public List<class_4068> drawables() {
        return Collections.unmodifiableList(drawables);
    }

    @Override
    public void method_25394(class_4587 matrices, int mouseX, int mouseY, float partialTick) {
        for (class_4068 drawable : drawables) {
            drawable.method_25394(matrices, mouseX, mouseY, partialTick);
        }
    }

    /** A dark backdrop: translucent over a world, opaque otherwise. */
    public void method_25420(class_4587 matrices) {
        boolean world = field_22787 != null && field_22787.field_1687 != null;
        // A flat fill, where the game draws other backdrops: over a world, a gradient from this
        // colour down to 0xD0101010, and without one, a tiled dirt texture instead of this grey.
        class_332.method_25294(matrices, 0, 0, field_22789, field_22790, world ? 0xC0101010 : 0xFF2B2B2B);
    }

    public void method_25393() {
    }

    public boolean method_25421() {
        return true;
    }

    /** Closes the screen. */
    public void method_25419() {
        class_310 client = field_22787 != null ? field_22787 : class_310.method_1551();
        if (client != null) client.method_1507(null);
    }

    public class_364 method_25399() {
        return focused;
    }

    public void method_25395(class_364 element) {
        focused = element;
    }

    /** Whether a shift key is held. */
    public static boolean method_25442() {
        class_310 client = class_310.method_1551();
        return client != null && (client.isKeyDown(340) || client.isKeyDown(344));
    }

    /**
     * Handles a click on styled text: with shift held, its insertion goes to {@link #insertText};
     * otherwise its click event runs (a command is sent by the player, a copy goes to the clipboard).
     */
    public boolean method_25430(class_2583 style) {
        if (style == null) return false;
        class_2558 click = style.method_10970();
        if (method_25442()) {
            if (style.method_10955() != null) insertText(style.method_10955(), false);
            return false;
        }
        if (click == null) return false;
        class_310 client = class_310.method_1551();
        if (client == null) return false;
        if (click.method_10845() == class_2558.class_2559.field_11750) {
            String command = click.method_10844();
            if (!command.startsWith("/") || client.field_1724 == null) return false;
            client.field_1724.sendCommand(command.substring(1));
        } else {
            // Every click action other than running a command copies its value to the clipboard
            // here; the game instead opens links (after a confirmation) and files, and puts a
            // suggested command into the text input.
            client.field_1774.method_1455(click.method_10844());
        }
        return true;
    }

    /** Takes text inserted by a shift-click; ignored unless the screen has a text input. */
    protected void insertText(String text, boolean replace) {
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        for (class_364 child : children) {
            if (child.method_25402(mouseX, mouseY, button)) {
                method_25395(child);
                if (button == 0) dragging = true;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        dragging = false;
        class_364 hovered = hovered(mouseX, mouseY);
        return hovered != null && hovered.method_25406(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return focused != null && dragging && button == 0
                && focused.method_25403(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double amount) {
        class_364 hovered = hovered(mouseX, mouseY);
        return hovered != null && hovered.method_25401(mouseX, mouseY, amount);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Escape always closes here, and Tab moves no focus; the game closes only when
        // shouldCloseOnEsc allows it and cycles focus between children on Tab.
        if (keyCode == KEY_ESCAPE) {
            method_25419();
            return true;
        }
        return focused != null && focused.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        return focused != null && focused.method_25400(chr, modifiers);
    }

    private class_364 hovered(double mouseX, double mouseY) {
        for (class_364 child : children) {
            if (child.method_25405(mouseX, mouseY)) return child;
        }
        return null;
    }
}
