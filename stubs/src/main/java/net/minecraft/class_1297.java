// Stand-in of the game (not its code): written from the mod's callers.
package net.minecraft;

/** An entity: plain public state, read through the game's getters. */
public class class_1297 {

    public boolean sneaking;
    public boolean sprinting;
    public boolean swimming;
    public boolean underwater;
    public boolean inWater;
    public boolean riding;
    public boolean onGround = true;
    public boolean removed;
    public class_243 velocity = new class_243(0, 0, 0);
    /** Fall distance. */
    public float field_6017;
    /** The team's colour (RGB); white without a team. */
    public int teamColor = 0xFFFFFF;
    /** The team's name; null without a team. */
    public String team;

    public boolean method_5805() {
        return !removed;
    }

    public int method_22861() {
        return teamColor;
    }

    public boolean method_5722(class_1297 other) {
        return team != null && other != null && team.equals(other.team);
    }

    public boolean method_18276() {
        return sneaking;
    }

    public boolean method_5624() {
        return sprinting;
    }

    public boolean method_5681() {
        return swimming;
    }

    public boolean method_5869() {
        return underwater;
    }

    public boolean method_5799() {
        return inWater;
    }

    public boolean method_5765() {
        return riding;
    }

    @Deprecated
    public boolean method_24828() {
        return onGround;
    }

    public class_243 method_18798() {
        return velocity;
    }

    /** Takes {@code amount} damage; a plain entity takes none. */
    public boolean hurt(float amount) {
        return false;
    }

    /**
     * Ticking does nothing in this stub; the game's entity tick updates the entity's state every
     * tick.
     */
    public void tick() {
    }
}
