// Stand-in of the game (not its code): written from the mod's callers.
package net.minecraft;

/** A GUI element taking input; every callback is ignored by default. */
public interface class_364 {

    default boolean method_25402(double mouseX, double mouseY, int button) {
        return false;
    }

    default boolean method_25406(double mouseX, double mouseY, int button) {
        return false;
    }

    default boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return false;
    }

    default boolean method_25401(double mouseX, double mouseY, double amount) {
        return false;
    }

    default boolean method_25404(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    default boolean method_25400(char chr, int modifiers) {
        return false;
    }

    default boolean method_25405(double mouseX, double mouseY) {
        return false;
    }
}
