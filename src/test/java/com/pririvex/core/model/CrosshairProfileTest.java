/*
 * Checks CrosshairProfile: the scoped and drawn specs start at the default spec and replace the
 * base only when their copy flag is off, names are trimmed, cleaned and capped, and the builder
 * copies the rule list it is given, which sortedRules orders by priority with ties kept in list
 * order.
 */
package com.pririvex.core.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Copy flags, name sanitizing and the rule list a profile keeps. */
class CrosshairProfileTest {

    @Test
    void effectiveVariantsFollowTheirCopyFlags() {
        CrosshairProfile d = CrosshairProfile.DEFAULT;
        assertEquals(CrosshairSpec.DEFAULT, d.scoped());
        assertEquals(CrosshairSpec.DEFAULT, d.drawn());
        CrosshairSpec red = d.base().toBuilder().colorIndex(7).build();
        CrosshairSpec big = d.base().toBuilder().scale(2f).build();
        // An override is kept, unused, while copying is on.
        CrosshairProfile p = d.withBase(red).withScoped(big).withDrawn(big);
        // While copying is on, the effective spec is the base instance itself.
        assertSame(red, p.effectiveScoped());
        assertSame(red, p.effectiveDrawn());
        p = p.toBuilder().scopedCopiesBase(false).build();
        assertSame(big, p.effectiveScoped());
        // Turning off the scoped copy leaves the drawn spec still copying the base.
        assertSame(red, p.effectiveDrawn());
    }

    @Test
    void namesAreTrimmedCleanedAndCapped() {
        // The § character (U+00A7) and the newline are removed, and the ends are trimmed.
        assertEquals("Sniper", CrosshairProfile.sanitizeName("  Sni\u00a7per\n "));
        // Names are cut to 24 characters.
        assertEquals("abcdefghijklmnopqrstuvwx", CrosshairProfile.sanitizeName("abcdefghijklmnopqrstuvwxyz"));
        // The cut can leave a trailing space, which goes too.
        assertEquals("abcdefghijklmnopqrstuv", CrosshairProfile.sanitizeName("abcdefghijklmnopqrstuv  yz"));
        assertEquals("", CrosshairProfile.sanitizeName(null));
    }

    @Test
    void rulesAreCopiedAndSortedStablyByPriority() {
        ContextRule a = ContextRule.of(2, ContextRule.Trigger.HELD_ITEM_ID, "minecraft:bow", -1, true);
        ContextRule b = ContextRule.of(0, ContextRule.Trigger.SPYGLASS, "", 3, true);
        ContextRule c = ContextRule.of(2, ContextRule.Trigger.RIDING, "", 4, false);
        List<ContextRule> mine = new ArrayList<>(List.of(a, b, c));
        // The rule editor keeps changing its own list after handing it over.
        CrosshairProfile.Builder pb = CrosshairProfile.DEFAULT.toBuilder().rules(mine);
        // Clearing the caller's list after handing it over does not touch the builder's rules.
        mine.clear();
        CrosshairProfile p = pb.build();
        assertEquals(List.of(a, b, c), p.rules());
        // Priority 0 comes first; the two rules of priority 2 keep their order, a before c.
        assertEquals(List.of(b, a, c), p.sortedRules());
    }
}
