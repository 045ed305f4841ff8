// Stand-in of the game (not its code): written from the mod's callers.
package net.minecraft;

/** Where the attack indicator shows. */
public enum class_4061 {
    OFF,
    /** Under the crosshair. */
    field_18152,
    /** Beside the hotbar. */
    field_18153
}
