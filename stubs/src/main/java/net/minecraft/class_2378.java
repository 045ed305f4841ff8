// Stand-in of the game (not its code): written from the mod's callers.
package net.minecraft;

/** The registries. */
public final class class_2378 {

    /** The item registry. */
    public static final class_2348<class_1792> field_11142 = new class_2348<>();

    private class_2378() {}
}
