// Stand-in of the game (not its code): written from the mod's callers.
package net.minecraft;

/** Receives the parts of a widget's narration. */
public interface class_6382 {

    void method_37034(class_6381 part, class_2561 text);
}
