// Stand-in of the game (not its code): written from the mod's callers.
package net.minecraft;

/** The crossbow. */
public final class class_1764 {

    private class_1764() {}

    public static boolean method_7781(class_1799 stack) {
        return stack.charged;
    }
}
