// Stand-in of the game (not its code): written from the mod's callers.
package net.minecraft;

/** The client level; only its identity matters here (a new one per joined world). */
public class class_638 {
}
