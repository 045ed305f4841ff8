/*
 * Bundles the specs and settings of one profile as an immutable record, with helpers that pick the
 * effective scoped and drawn spec and order the rules. Changes go through toBuilder() or the with
 * methods, which copy every component and replace one. The rules list is copied into an
 * unmodifiable list on every construction, so no caller's list can alter a profile.
 */
package com.pririvex.core.model;

import java.util.Comparator;
import java.util.List;

/**
 * A saved profile: the primary spec, the scoped (spyglass) and drawn (bow) variants that copy
 * the primary while their flag is on, the shared spread settings, the context rules and a name.
 * An override is kept while copying, unused.
 */
public record CrosshairProfile(String name, CrosshairSpec base, CrosshairSpec scoped, boolean scopedCopiesBase,
        CrosshairSpec drawn, boolean drawnCopiesBase, SpreadSpec spread, List<ContextRule> rules,
        boolean baseOverridesRules, boolean advanced) {
    /** The name fields' length. */
    private static final int MAX_NAME = 24;

    /**
     * The empty name makes displayName show the slot number. All three specs are the default, with
     * both variants copying the base.
     */
    public static final CrosshairProfile DEFAULT = new CrosshairProfile("", CrosshairSpec.DEFAULT,
            CrosshairSpec.DEFAULT, true, CrosshairSpec.DEFAULT, true, SpreadSpec.DEFAULT, List.of(), false, false);

    public CrosshairProfile {
        // List.copyOf also throws on a null list or null elements.
        rules = List.copyOf(rules);
    }

    /**
     * Drops control characters and the section sign that starts formatting codes, trims, and caps
     * at 24 characters; never null.
     */
    public static String sanitizeName(String name) {
        // null gives an empty name, which displayName turns into "Profile n".
        if (name == null) return "";
        StringBuilder sb = new StringBuilder();
        for (char c : name.toCharArray()) {
            // Both checks are made per character; all other text is kept as it is.
            if (!Character.isISOControl(c) && c != '\u00a7') sb.append(c);
        }
        String s = sb.toString().trim();
        // Trimming again after the cut removes a space left at the end: a 30-character name whose
        // 24th character is a space ends up 23 characters long.
        return s.length() > MAX_NAME ? s.substring(0, MAX_NAME).trim() : s;
    }

    /** The name, or "Profile n" with the one-based slot number when it is empty. */
    public String displayName(int slotIndex) { return name.isEmpty() ? "Profile " + (slotIndex + 1) : name; }

    /**
     * While copying is on, the stored scoped spec is ignored but kept, so turning copying off
     * brings it back.
     */
    public CrosshairSpec effectiveScoped() { return scopedCopiesBase ? base : scoped; }

    public CrosshairSpec effectiveDrawn() { return drawnCopiesBase ? base : drawn; }

    /** The rules by ascending priority; equal priorities keep their list order. */
    public List<ContextRule> sortedRules() {
        // Stream.sorted is stable on this ordered stream, so ties keep their list order; the
        // result is unmodifiable.
        return rules.stream().sorted(Comparator.comparingInt(ContextRule::priority)).toList();
    }

    public CrosshairProfile withBase(CrosshairSpec v) { return toBuilder().base(v).build(); }

    public CrosshairProfile withScoped(CrosshairSpec v) { return toBuilder().scoped(v).build(); }

    public CrosshairProfile withDrawn(CrosshairSpec v) { return toBuilder().drawn(v).build(); }

    public CrosshairProfile withSpread(SpreadSpec v) { return toBuilder().spread(v).build(); }

    /**
     * Stores v as given; sanitizeName is a separate step.
     */
    public CrosshairProfile withName(String v) { return toBuilder().name(v).build(); }

    public Builder toBuilder() { return new Builder(this); }

    public static final class Builder {
        private String name;
        private CrosshairSpec base, scoped, drawn;
        private boolean scopedCopiesBase, drawnCopiesBase, baseOverridesRules, advanced;
        private SpreadSpec spread;
        private List<ContextRule> rules;

        /**
         * Shares the record's rules list, which is already unmodifiable.
         */
        private Builder(CrosshairProfile p) {
            name = p.name;
            base = p.base;
            scoped = p.scoped;
            drawn = p.drawn;
            scopedCopiesBase = p.scopedCopiesBase;
            drawnCopiesBase = p.drawnCopiesBase;
            baseOverridesRules = p.baseOverridesRules;
            advanced = p.advanced;
            spread = p.spread;
            rules = p.rules;
        }

        /**
         * name, base and spread have private setters, reachable only through the with methods.
         */
        private Builder name(String v) { name = v; return this; }
        private Builder base(CrosshairSpec v) { base = v; return this; }
        private Builder spread(SpreadSpec v) { spread = v; return this; }
        public Builder scoped(CrosshairSpec v) { scoped = v; return this; }
        public Builder drawn(CrosshairSpec v) { drawn = v; return this; }
        public Builder scopedCopiesBase(boolean v) { scopedCopiesBase = v; return this; }
        public Builder drawnCopiesBase(boolean v) { drawnCopiesBase = v; return this; }
        public Builder baseOverridesRules(boolean v) { baseOverridesRules = v; return this; }
        public Builder advanced(boolean v) { advanced = v; return this; }

        /** Copies the list, so the caller may keep changing its own. */
        public Builder rules(List<ContextRule> v) { rules = List.copyOf(v); return this; }

        /**
         * The constructor copies rules again, so the builder can keep being used after building.
         */
        public CrosshairProfile build() {
            return new CrosshairProfile(name, base, scoped, scopedCopiesBase, drawn, drawnCopiesBase, spread, rules,
                    baseOverridesRules, advanced);
        }
    }
}
