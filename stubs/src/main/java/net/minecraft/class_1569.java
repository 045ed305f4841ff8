// Stand-in of the game (not its code): written from the mod's callers.
package net.minecraft;

/** Marks hostile mobs. */
public interface class_1569 {
}
