// Stand-in of the game (not its code): written from the mod's callers.
package net.minecraft;

/** The window: framebuffer pixels and the GUI scale; GUI sizes are the pixels over the scale, rounded up. */
public class class_1041 {

    private int width;
    private int height;
    private double scale;

    public class_1041(int width, int height, double scale) {
        resize(width, height, scale);
    }

    public void resize(int width, int height, double scale) {
        this.width = width;
        this.height = height;
        this.scale = scale;
    }

    public double method_4495() {
        return scale;
    }

    public int method_4486() {
        return (int) Math.ceil(width / scale);
    }

    public int method_4502() {
        return (int) Math.ceil(height / scale);
    }

    public int method_4489() {
        return width;
    }

    public int method_4506() {
        return height;
    }
}
