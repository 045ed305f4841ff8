// Stand-in of the game (not its code): written from the mod's callers.
package net.minecraft;

/** A widget that is pressed: by a click, or by Enter or Space while focused. */
public abstract class class_4264 extends class_339 {

    public class_4264(int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    /** Runs the press. */
    public abstract void method_25306();

    @Override
    public void method_25348(double mouseX, double mouseY) {
        method_25306();
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!field_22763 || !field_22764 || (keyCode != 257 && keyCode != 32 && keyCode != 335)) return false;
        // No click sound plays here, while the game's press by key plays one.
        method_25306();
        return true;
    }

    @Override
    public void method_37020(class_6382 output) {
        output.method_37034(class_6381.field_33788, method_25369());
    }
}
