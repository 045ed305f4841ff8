// Stand-in of the game (not its code): written from the mod's callers.
package net.minecraft;

/** The keyboard handler; here it holds the clipboard. */
public class class_309 {

    private String clipboard = "";

    public String method_1460() {
        return clipboard;
    }

    public void method_1455(String text) {
        clipboard = text;
    }
}
