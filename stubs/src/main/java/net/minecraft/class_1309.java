// Stand-in of the game (not its code): written from the mod's callers.
package net.minecraft;

import java.util.HashSet;
import java.util.Set;

/**
 * A living entity: health, hurt time, blocking, status effects, held items and item use.
 * A hit takes plain damage and sets the hurt time to 10 ticks; it is ignored while the entity is
 * dead, blocking or still hurt.
 */
public class class_1309 extends class_1297 {

    public float health = 20f;
    public float maxHealth = 20f;
    /** Ticks left of the hurt animation. */
    public int field_6235;
    public boolean blocking;
    public boolean fallFlying;
    public boolean climbing;
    public final Set<class_1291> effects = new HashSet<>();
    public class_1799 mainHand = class_1799.EMPTY;
    public class_1799 offHand = class_1799.EMPTY;
    private class_1799 using = class_1799.EMPTY;
    private int useLeft;

    @Override
    public boolean method_5805() {
        return super.method_5805() && health > 0f;
    }

    public float method_6032() {
        return health;
    }

    public float method_6063() {
        return maxHealth;
    }

    public boolean method_6039() {
        return blocking;
    }

    public boolean method_6128() {
        return fallFlying;
    }

    public boolean method_6101() {
        return climbing;
    }

    public boolean method_6059(class_1291 effect) {
        return effects.contains(effect);
    }

    public class_1799 method_6047() {
        return mainHand;
    }

    public class_1799 method_6079() {
        return offHand;
    }

    public boolean method_6115() {
        return !using.method_7960();
    }

    public class_1799 method_6030() {
        return using;
    }

    /** Ticks the current use has run. */
    public int method_6048() {
        return method_6115() ? using.method_7935() - useLeft : 0;
    }

    /** Ticks left of the current use. */
    public int method_6014() {
        return useLeft;
    }

    /** Starts using {@code stack} for its full use duration. */
    public void startUsing(class_1799 stack) {
        using = stack;
        useLeft = stack.method_7935();
    }

    public void stopUsing() {
        using = class_1799.EMPTY;
        useLeft = 0;
    }

    @Override
    public boolean hurt(float amount) {
        // A hit here is dropped while blocking or hurt, and otherwise lands in full; in the game,
        // a shield stops only the hits it faces, armor and effects cut damage, and a stronger hit
        // during invulnerability ticks deals its excess.
        if (!method_5805() || blocking || field_6235 > 0) return false;
        health = Math.max(0f, health - amount);
        field_6235 = 10;
        return true;
    }

    @Override
    public void tick() {
        if (field_6235 > 0) field_6235--;
        if (method_6115() && --useLeft <= 0) stopUsing();
    }
}
