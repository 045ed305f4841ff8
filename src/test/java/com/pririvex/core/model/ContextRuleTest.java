/*
 * Checks ContextRule's handling of values and targets: sanitizeValue strips spaces and control
 * characters and caps the length at 64, isUsable requires a value that fits the trigger and a slot
 * in range, and targetsProfile is true only for a slot of 0 or more.
 */
package com.pririvex.core.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Rule values, usability and targets. */
class ContextRuleTest {
    /**
     * Slot -1, so this rule targets no profile.
     */
    private static final ContextRule BOW = ContextRule.of(0, ContextRule.Trigger.HELD_ITEM_ID, "minecraft:bow", -1,
            true);

    @Test
    void valuesLoseSpacesAndControlsAndStopAt64() {
        // Spaces are removed inside the value as well as at its ends.
        assertEquals("minecraft:bow", ContextRule.sanitizeValue(" minecraft: bow\t"));
        assertEquals(64, ContextRule.sanitizeValue("a".repeat(80)).length());
        assertEquals("", ContextRule.sanitizeValue(null));
    }

    @Test
    void usableNeedsAWellFormedValueOnlyWhenTheTriggerTakesOne() {
        assertTrue(BOW.isUsable());
        // An item id must be lower case and must not start with '#'; the tag trigger accepts both
        // '#' tags and other namespaces.
        assertFalse(BOW.withValue("Minecraft:Bow").isUsable());
        assertFalse(BOW.withValue("").isUsable());
        assertFalse(BOW.withValue("#minecraft:arrows").isUsable());
        ContextRule tag = BOW.withTrigger(ContextRule.Trigger.HELD_ITEM_TAG);
        assertTrue(tag.withValue("#minecraft:arrows").isUsable());
        assertTrue(tag.withValue("c:bows").isUsable());
        // A flag trigger ignores its value; a disabled rule can still be usable.
        assertTrue(BOW.withTrigger(ContextRule.Trigger.SNEAKING).withValue("").withEnabled(false).isUsable());
        // Slot 10 is out of range, so the rule is unusable.
        assertFalse(BOW.withProfileSlot(10).isUsable());
    }

    @Test
    void onlySlotTargetsPointAtAnotherProfile() {
        assertFalse(BOW.targetsProfile());
        assertTrue(BOW.withProfileSlot(0).targetsProfile());
    }
}
