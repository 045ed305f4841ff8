// Stand-in of the game (not its code): written from the mod's callers.
package net.minecraft;

/** A text colour (RGB, no alpha). */
public final class class_5251 {

    private final int rgb;

    private class_5251(int rgb) {
        this.rgb = rgb;
    }

    public static class_5251 method_27717(int rgb) {
        return new class_5251(rgb & 0xFFFFFF);
    }

    public int rgb() {
        return rgb;
    }
}
