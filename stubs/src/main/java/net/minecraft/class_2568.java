// Stand-in of the game (not its code): written from the mod's callers.
package net.minecraft;

/** What hovering a text run shows; nothing hovers here, so it keeps nothing. */
public class class_2568 {

    /**
     * Both arguments are dropped here; the game's hover event keeps its action and value.
     */
    public <T> class_2568(class_5247<T> action, T value) {
    }

    public static final class class_5247<T> {
        /** Shows a text component. */
        public static final class_5247<class_2561> field_24342 = new class_5247<>();

        private class_5247() {}
    }
}
