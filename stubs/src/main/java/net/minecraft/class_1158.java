// Stand-in of the game (not its code): written from the mod's callers.
package net.minecraft;

/** A rotation quaternion. */
public class class_1158 {

    public final float x;
    public final float y;
    public final float z;
    public final float w;

    public class_1158(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }
}
