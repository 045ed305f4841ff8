// Stand-in of the game (not its code): written from the mod's callers.
package net.minecraft;

/** A tag of a registry's entries, named by its id ("minecraft:arrows"). */
public record class_6862<T>(class_2960 comp_327) {}
