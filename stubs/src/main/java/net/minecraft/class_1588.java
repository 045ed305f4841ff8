// Stand-in of the game (not its code): written from the mod's callers.
package net.minecraft;

/** A hostile mob. */
public class class_1588 extends class_1309 implements class_1569 {
}
