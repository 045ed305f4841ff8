// Stand-in of the game (not its code): written from the mod's callers.
package net.minecraft;

/** A float vector, used as a rotation axis. */
public class class_1160 {

    /** +Z, the axis of 2-D GUI rotation. */
    public static final class_1160 field_20707 = new class_1160(0f, 0f, 1f);

    private final float x;
    private final float y;
    private final float z;

    public class_1160(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** The rotation by {@code degrees} about this (unit) axis. */
    public class_1158 method_23214(float degrees) {
        double half = Math.toRadians(degrees) / 2;
        float s = (float) Math.sin(half);
        return new class_1158(x * s, y * s, z * s, (float) Math.cos(half));
    }
}
