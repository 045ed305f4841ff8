// Stand-in of the game (not its code): written from the mod's callers.
package net.minecraft;

/** The game mode: dispatches attacks and keeps the block-mining progress. */
public class class_636 {

    private final class_310 client;
    /** Mining progress of the block being broken, 0..1: set by the game run's {@code mine}. */
    private float field_3715;

    public class_636(class_310 client) {
        this.client = client;
    }

    /**
     * {@code player} attacks {@code target}: it takes the player's damage scaled by the cooldown
     * progress, and the cooldown restarts. Spectators can't attack.
     */
    public void method_2918(class_1657 player, class_1297 target) {
        if (player.method_7325()) return;
        float strength = player.method_7261(0.5f);
        // Damage lands here at once, scaled only by the cooldown; in the game the server applies
        // it, with enchantment bonus and critical hits.
        target.hurt(player.attackDamage * (0.2f + 0.8f * strength * strength));
        player.resetCooldown();
    }

    /** Sets the mining progress of the block under the crosshair; 0 ends the mining. */
    public void mine(float progress) {
        field_3715 = progress;
    }

    /**
     * Whether attacks have a cooldown, as in the survival-like game modes: not for a spectator.
     * The client asks when a swing hits nothing.
     */
    public boolean method_2924() {
        return !client.field_1724.method_7325();
    }
}
