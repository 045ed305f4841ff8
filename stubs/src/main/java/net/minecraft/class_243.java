// Stand-in of the game (not its code): written from the mod's callers.
package net.minecraft;

/** A 3-component vector. */
public class class_243 {

    public final double x;
    public final double y;
    public final double z;

    public class_243(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Length in the horizontal (x, z) plane. */
    public double method_37267() {
        return Math.sqrt(x * x + z * z);
    }
}
