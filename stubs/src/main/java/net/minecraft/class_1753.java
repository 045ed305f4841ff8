// Stand-in of the game (not its code): written from the mod's callers.
package net.minecraft;

/** The bow. */
public final class class_1753 {

    private class_1753() {}

    /** Draw power 0..1 after {@code useTicks} ticks: full after 20. */
    public static float method_7722(int useTicks) {
        // The pull grows linearly here; the game's bow eases in as (t*t + 2t) / 3 with t =
        // useTicks / 20, capped at 1.
        return Math.min(1f, useTicks / 20f);
    }
}
