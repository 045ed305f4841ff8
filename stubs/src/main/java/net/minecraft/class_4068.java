// Stand-in of the game (not its code): written from the mod's callers.
package net.minecraft;

/** Something a screen draws. */
public interface class_4068 {

    void method_25394(class_4587 matrices, int mouseX, int mouseY, float partialTick);
}
