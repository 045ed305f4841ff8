// Stand-in of the game (not its code): written from the mod's callers.
package net.minecraft;

import java.util.Set;

/** An item: its use duration and the ids of the item tags it is in ("minecraft:arrows"). */
public class class_1792 {

    private final int useDuration;
    private final class_6880.class_6883<class_1792> entry;

    public class_1792(int useDuration, Set<String> tags) {
        this.useDuration = useDuration;
        this.entry = new class_6880.class_6883<>(tags);
    }

    /** How many ticks one use lasts at most; 0 when it can't be used. */
    public int useDuration() {
        return useDuration;
    }

    /** The item's registry entry, which knows its tags. */
    public class_6880.class_6883<class_1792> method_40131() {
        return entry;
    }
}
