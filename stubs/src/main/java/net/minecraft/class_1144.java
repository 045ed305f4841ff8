// Stand-in of the game (not its code): written from the mod's callers.
package net.minecraft;

/** The sound manager; nothing sounds here. */
public class class_1144 {
}
