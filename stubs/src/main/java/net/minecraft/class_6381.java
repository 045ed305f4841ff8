// Stand-in of the game (not its code): written from the mod's callers.
package net.minecraft;

/** A part of a narration. */
public enum class_6381 {
    /** The title. */
    field_33788
}
