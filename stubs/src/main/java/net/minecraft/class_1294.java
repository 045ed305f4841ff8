// Stand-in of the game (not its code): written from the mod's callers.
package net.minecraft;

/** Status effects. */
public final class class_1294 {

    /** Blindness. */
    public static final class_1291 field_5919 = new class_1291("minecraft:blindness");

    private class_1294() {}
}
