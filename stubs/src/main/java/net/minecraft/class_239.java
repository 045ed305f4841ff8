// Stand-in of the game (not its code): written from the mod's callers.
package net.minecraft;

/** What the crosshair points at. */
public class class_239 {

    private final class_240 type;

    public class_239(class_240 type) {
        this.type = type;
    }

    public class_240 method_17783() {
        return type;
    }

    public enum class_240 {
        MISS,
        /** A block. */
        field_1332,
        /** An entity ({@link class_3966}). */
        field_1331
    }
}
