/*
 * One immutable record serves both tints: a target tint reads the per-target colours and the team
 * flag, while a health tint reads the high, mid and low colours and pulseBelow. Mode decides
 * whether and how the tint applies. Target names what the crosshair is on and travels as an
 * ordinal, which byIndex turns back into a constant. Edits go through toBuilder, and the Builder
 * returns a new record.
 */
package com.pririvex.core.model;

/**
 * A colour tint over the crosshair's base colour. The same type serves the target tint (colours
 * by what the crosshair is on) and the health tint (high, mid and low health colours, pulsing
 * below pulseBelow of full health).
 */
public record TintSpec(Mode mode, int colorHostile, int colorPassive, int colorPlayer, boolean useTeamColor,
        int colorTeam, int colorBlock, int colorNone, int colorHigh, int colorMid, int colorLow,
        float pulseBelow) {

    /**
     * Only OFF counts as off; SOLID and BLEND both apply the tint.
     */
    public boolean isOff() { return mode == Mode.OFF; }

    public Builder toBuilder() { return new Builder(this); }

    /**
     * OFF leaves the base colour alone. SOLID replaces it with the tint colour (health: the band's
     * colour). BLEND mixes the tint colour over it by the tint's alpha (health: a gradient from
     * low through mid to high).
     */
    public enum Mode {
        OFF, SOLID, BLEND;

        /**
         * Cached so that count and byIndex do not copy values() on each call.
         */
        private static final Mode[] ALL = values();

        public static int count() { return ALL.length; }

        /**
         * A bad stored mode falls back to OFF, so it turns the tint off instead of failing.
         */
        public static Mode byIndex(int i) { return i >= 0 && i < ALL.length ? ALL[i] : ALL[0]; }

        public int index() { return ordinal(); }
    }

    /**
     * What the crosshair is on, carried as ordinal() through snapshots and signals. NONE must stay
     * first, so a cleared value reads as no target.
     */
    public enum Target {
        NONE, BLOCK, TEAM, PLAYER, HOSTILE, PASSIVE;

        /**
         * Cached because values() copies the array on each call.
         */
        private static final Target[] ALL = values();

        public static int count() { return ALL.length; }

        /**
         * Out-of-range indices such as -1 or 6 give NONE, so a corrupt ordinal reads as no target,
         * just as a cleared one does.
         */
        public static Target byIndex(int i) { return i >= 0 && i < ALL.length ? ALL[i] : ALL[0]; }

        /**
         * The ordinal is the value carried around, so new constants belong after PASSIVE to keep
         * the existing indices.
         */
        public int index() { return ordinal(); }
    }

    public static final class Builder {
        private Mode mode;
        private int colorHostile, colorPassive, colorPlayer;
        private boolean useTeamColor;
        private int colorTeam, colorBlock, colorNone, colorHigh, colorMid, colorLow;
        private float pulseBelow;

        private Builder(TintSpec s) {
            mode = s.mode;
            colorHostile = s.colorHostile;
            colorPassive = s.colorPassive;
            colorPlayer = s.colorPlayer;
            useTeamColor = s.useTeamColor;
            colorTeam = s.colorTeam;
            colorBlock = s.colorBlock;
            colorNone = s.colorNone;
            colorHigh = s.colorHigh;
            colorMid = s.colorMid;
            colorLow = s.colorLow;
            pulseBelow = s.pulseBelow;
        }

        public Builder mode(Mode v) { mode = v; return this; }
        public Builder colorHostile(int v) { colorHostile = v; return this; }
        public Builder colorPassive(int v) { colorPassive = v; return this; }
        public Builder colorPlayer(int v) { colorPlayer = v; return this; }
        public Builder useTeamColor(boolean v) { useTeamColor = v; return this; }
        public Builder colorTeam(int v) { colorTeam = v; return this; }
        public Builder colorBlock(int v) { colorBlock = v; return this; }
        public Builder colorNone(int v) { colorNone = v; return this; }
        public Builder colorHigh(int v) { colorHigh = v; return this; }
        public Builder colorMid(int v) { colorMid = v; return this; }
        public Builder colorLow(int v) { colorLow = v; return this; }
        public Builder pulseBelow(float v) { pulseBelow = v; return this; }

        public TintSpec build() {
            // Arguments follow the record's component order; the colours are all ints, so a swap
            // would compile without error.
            return new TintSpec(mode, colorHostile, colorPassive, colorPlayer, useTeamColor, colorTeam,
                    colorBlock, colorNone, colorHigh, colorMid, colorLow, pulseBelow);
        }
    }
}
