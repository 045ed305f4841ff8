// Stand-in of the game (not its code): written from the mod's callers.
package net.minecraft;

import java.awt.geom.AffineTransform;
import java.util.ArrayDeque;
import java.util.Deque;

/** The pose stack of GUI drawing, kept as 2-D transforms (z is ignored). */
public class class_4587 {

    private final Deque<AffineTransform> stack = new ArrayDeque<>();

    public class_4587() {
        stack.push(new AffineTransform());
    }

    public void method_22903() {
        stack.push(new AffineTransform(stack.peek()));
    }

    public void method_22909() {
        stack.pop();
    }

    public void method_22904(double x, double y, double z) {
        stack.peek().translate(x, y);
    }

    /** Rotates by the quaternion's turn about +Z (x right, y down: clockwise on screen). */
    public void method_22907(class_1158 rotation) {
        // The quaternion's X and Y parts are dropped, while the game applies the full 3-D
        // rotation.
        stack.peek().rotate(2 * Math.atan2(rotation.z, rotation.w));
    }

    public void method_22905(float x, float y, float z) {
        stack.peek().scale(x, y);
    }

    /** The current pose. */
    public AffineTransform pose() {
        return stack.peek();
    }
}
