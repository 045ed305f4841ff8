// Stand-in of the game (not its code): written from the mod's callers.
package net.minecraft;

import java.util.Set;

/** The items, registered under their ids in {@link class_2378#field_11142}. */
public final class class_1802 {

    public static final class_1792 AIR = register("minecraft:air", 0);
    /** The bow. */
    public static final class_1792 field_8102 = register("minecraft:bow", 72000);
    /** The crossbow. */
    public static final class_1792 field_8399 = register("minecraft:crossbow", 28);
    /** The trident. */
    public static final class_1792 field_8547 = register("minecraft:trident", 72000);
    public static final class_1792 SPYGLASS = register("minecraft:spyglass", 1200);
    public static final class_1792 ARROW = register("minecraft:arrow", 0, "minecraft:arrows");

    private class_1802() {}

    /** Registers a new item under {@code id} ("namespace:path") with the given tag ids. */
    public static class_1792 register(String id, int useDuration, String... tags) {
        return class_2378.field_11142.register(new class_2960(id), new class_1792(useDuration, Set.of(tags)));
    }
}
