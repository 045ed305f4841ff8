// Stand-in of the game (not its code): written from the mod's callers.
package net.minecraft;

/** Input constants. */
public final class class_3675 {

    /** The "no key" key: the default of an unbound mapping. */
    public static final class_306 field_16237 = new class_306(-1);

    private class_3675() {}

    public enum class_307 {
        /** A keyboard key, by GLFW key code. */
        field_1668,
        /** A mouse button. */
        MOUSE
    }

    public static final class class_306 {
        /**
         * Unlike the game's key, this one keeps no type or translation key.
         */
        private final int code;

        private class_306(int code) {
            this.code = code;
        }

        public int method_1444() {
            return code;
        }
    }
}
