/*
 * Holds one immutable profile rule and validates it. sanitizeValue cleans user text, and isUsable
 * checks the slot range and, for held-item triggers, the value's syntax. Edits go through the with
 * methods, each returning a copy with one component changed.
 */
package com.pririvex.core.model;

import com.pririvex.core.util.Clamp;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * A profile rule: while its trigger matches, the spec of profileSlot (-1 = the profile's own,
 * 0..9 another slot) is used. Lower priority values are tried first.
 */
public record ContextRule(int priority, Trigger trigger, String value, int profileSlot, boolean enabled) {
    /** The value field's length. */
    private static final int MAX_VALUE = 64;
    /**
     * An optional lowercase namespace ending in a colon, then a path that may also contain
     * slashes: minecraft:bow and bow both match, while Bow does not.
     */
    private static final Pattern ITEM_ID = Pattern.compile("([a-z0-9_.\\-]+:)?[a-z0-9_.\\-/]+");
    /**
     * Same as the id pattern but with an optional leading #, so #minecraft:logs matches here but
     * not as an id.
     */
    private static final Pattern ITEM_TAG = Pattern.compile("#?([a-z0-9_.\\-]+:)?[a-z0-9_.\\-/]+");

    public static ContextRule of(int priority, Trigger trigger, String value, int profileSlot, boolean enabled) {
        return new ContextRule(priority, trigger, value, profileSlot, enabled);
    }

    /** Drops whitespace and control characters and caps the value at the field's 64 characters. */
    public static String sanitizeValue(String value) {
        // null becomes an empty value rather than an exception.
        if (value == null) return "";
        StringBuilder sb = new StringBuilder();
        for (char c : value.toCharArray()) {
            // The cap counts only kept characters, so "a b" becomes "ab", and a long value keeps
            // its first 64 characters that are neither whitespace nor control characters.
            if (!Character.isWhitespace(c) && !Character.isISOControl(c) && sb.length() < MAX_VALUE) sb.append(c);
        }
        return sb.toString();
    }

    /** A target slot of 0..9 rather than the profile's own spec. */
    public boolean targetsProfile() { return profileSlot >= 0; }

    /** The target is -1..9 and a value the trigger needs is a well-formed item id or tag. */
    public boolean isUsable() {
        // -1 selects the profile's own spec, and Clamp.MAX_SLOT is the upper bound.
        if (profileSlot < -1 || profileSlot > Clamp.MAX_SLOT) return false;
        if (!trigger.requiresValue()) return true;
        // matches() requires the whole value to fit the pattern, not just part of it.
        return (trigger == Trigger.HELD_ITEM_TAG ? ITEM_TAG : ITEM_ID).matcher(value).matches();
    }

    public ContextRule withPriority(int v) { return new ContextRule(v, trigger, value, profileSlot, enabled); }

    public ContextRule withTrigger(Trigger v) { return new ContextRule(priority, v, value, profileSlot, enabled); }

    public ContextRule withValue(String v) { return new ContextRule(priority, trigger, v, profileSlot, enabled); }

    public ContextRule withProfileSlot(int v) { return new ContextRule(priority, trigger, value, v, enabled); }

    public ContextRule withEnabled(boolean v) { return new ContextRule(priority, trigger, value, profileSlot, v); }

    /**
     * The two held-item triggers take a value. The others match a context flag, in the bit order
     * of the sampler's context flags: from SPECTATOR (bit 0) on, the flag is 1 << (index() - 2).
     */
    public enum Trigger {
        /**
         * Declaration order maps to the flag bits: SPECTATOR at index 2 is bit 0 and SNEAKING at
         * index 9 is bit 7, so new triggers belong at the end.
         */
        HELD_ITEM_ID, HELD_ITEM_TAG, SPECTATOR, SPYGLASS, DRAWING, CROSSBOW_CHARGED, RIDING, UNDERWATER,
        ELYTRA, SNEAKING;

        /**
         * Cached so that lookups do not copy values() on every call.
         */
        private static final Trigger[] ALL = values();

        public static int count() { return ALL.length; }

        /**
         * Out-of-range indices fall back to HELD_ITEM_ID.
         */
        public static Trigger byIndex(int i) { return i >= 0 && i < ALL.length ? ALL[i] : ALL[0]; }

        public int index() { return ordinal(); }

        /** Label key segment: {@code pririvex.rules.trigger.<id>}. */
        public String id() { return name().toLowerCase(Locale.ROOT); }

        public boolean requiresValue() { return this == HELD_ITEM_ID || this == HELD_ITEM_TAG; }
    }
}
