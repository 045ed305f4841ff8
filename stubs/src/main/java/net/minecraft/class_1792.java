// Stand-in of the game (not its code): written from the mod's callers.
package net.minecraft;

import java.util.Set;

/** An item: its use duration and the ids of the item tags it is in ("minecraft:arrows"). */
public class class_1792 {

    private final int useDuration;
    private final Set<String> tags;

    public class_1792(int useDuration, Set<String> tags) {
        this.useDuration = useDuration;
        this.tags = Set.copyOf(tags);
    }

    /** How many ticks one use lasts at most; 0 when it can't be used. */
    public int useDuration() {
        return useDuration;
    }

    /** The ids of the tags this item is in. */
    public Set<String> tags() {
        return tags;
    }
}
