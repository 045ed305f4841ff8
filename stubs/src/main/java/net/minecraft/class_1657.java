// Stand-in of the game (not its code): written from the mod's callers.
package net.minecraft;

/**
 * A player: spectator flag, attack cooldown (attack speed in attacks per second; the cooldown
 * lasts 20 / speed ticks) and scoping.
 */
public class class_1657 extends class_1309 {

    public boolean spectator;
    public float attackSpeed = 4f;
    public float attackDamage = 1f;
    /** Ticks since the last attack. */
    public int attackTicks = 100;

    public boolean method_7325() {
        return spectator;
    }

    /** Cooldown length in ticks. */
    public float method_7279() {
        return 20f / attackSpeed;
    }

    /** Cooldown progress 0..1. */
    public float method_7261(float partialTick) {
        return Math.max(0f, Math.min(1f, (attackTicks + partialTick) / method_7279()));
    }

    /** Looking through a spyglass: using one. */
    public boolean method_31550() {
        return method_6115() && method_6030().method_7909() == class_1802.SPYGLASS;
    }

    public void resetCooldown() {
        attackTicks = 0;
    }

    @Override
    public void tick() {
        super.tick();
        attackTicks++;
    }
}
