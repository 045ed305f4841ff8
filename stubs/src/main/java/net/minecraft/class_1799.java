// Stand-in of the game (not its code): written from the mod's callers.
package net.minecraft;

/** A stack of an item; a crossbow stack may be charged. */
public class class_1799 {

    public static final class_1799 EMPTY = new class_1799(null);

    private final class_1792 item;
    public boolean charged;

    public class_1799(class_1792 item) {
        this.item = item;
    }

    public boolean method_7960() {
        // No count is kept here, so only a missing or air item makes a stack empty; the game also
        // counts a stack of zero or fewer as empty.
        return item == null || item == class_1802.AIR;
    }

    public class_1792 method_7909() {
        return method_7960() ? class_1802.AIR : item;
    }

    /** The item's use duration in ticks. */
    public int method_7935() {
        return method_7909().useDuration();
    }
}
