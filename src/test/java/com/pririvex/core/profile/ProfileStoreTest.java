/*
 * Checks ProfileStore, the fixed array of profile slots with slot 0 protected, an active pointer
 * and a revision counter. Adds and duplicates answer through ProfileLimitResult: Stored with the
 * slot used, or Full carrying the rejected profile and name. Slot 0 is reset instead of emptied,
 * and reorder shifts slots while the active pointer follows its profile. Activation walks only
 * non-empty slots and wraps at both ends.
 */
package com.pririvex.core.profile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pririvex.core.model.CrosshairProfile;

import org.junit.jupiter.api.Test;

class ProfileStoreTest {
    private static CrosshairProfile p(String name) {
        return CrosshairProfile.DEFAULT.withName(name);
    }

    @Test
    void addsUpToTheCapThenAnswersFull() {
        ProfileStore store = new ProfileStore();
        // Duplicating empty slot 4 answers Full with capReached false: the source is missing, not
        // the cap hit.
        ProfileLimitResult.Full empty = (ProfileLimitResult.Full) store.duplicate(4);
        assertFalse(empty.capReached());
        // Slot 0 exists from the start, so slots 1 to MAX_SLOTS - 1 fill the store.
        for (int i = 1; i < ProfileStore.MAX_SLOTS; i++) {
            int revision = store.revision();
            // Each add lands in the next free slot; the padded name " n3 " is stored trimmed as
            // "n3".
            assertEquals(new ProfileLimitResult.Stored(i), store.tryAdd(p("p" + i), " n" + i + " "));
            // Every successful add changes the revision, which the resolver's cache can rely on.
            assertNotEquals(revision, store.revision());
        }
        assertEquals("n3", store.slotAt(3).name());
        // Adding never changes the active slot.
        assertEquals(0, store.activeIndex());
        assertTrue(store.isFull());
        ProfileLimitResult full = store.tryAdd(p("x"), "x");
        // When full, Full returns the cap (10), the rejected profile and its name, and capReached
        // true.
        assertEquals(new ProfileLimitResult.Full(10, p("x"), "x", true), full);
        assertEquals(-1, full.slot());
        // A duplicate when full answers Full with slot 2's profile and name.
        assertEquals(new ProfileLimitResult.Full(10, p("p2"), "n2", true), store.duplicate(2));
        assertTrue(store.delete(5));
        // Once slot 5 is freed, the duplicate lands in slot 5, the one free slot.
        assertEquals(new ProfileLimitResult.Stored(5), store.duplicate(2));
        assertEquals(p("p2"), store.slotAt(5).profile());
    }

    @Test
    void protectedSlotIsResetNotDeleted() {
        ProfileStore store = new ProfileStore();
        assertTrue(store.slotAt(0).isAtDefault());
        // Deleting slot 0 while it is at default does nothing and returns false.
        assertFalse(store.delete(0));
        store.rename(0, "Mine");
        store.update(0, p("changed"));
        // update replaces the profile but keeps the slot's name.
        assertEquals("Mine", store.slotAt(0).name());
        // Deleting a changed slot 0 returns true and resets it to default instead of emptying it.
        assertTrue(store.delete(0));
        assertTrue(store.slotAt(0).isAtDefault());

        store.tryAdd(p("a"), "a");
        store.tryAdd(p("b"), "b");
        assertTrue(store.setActive(2));
        assertTrue(store.delete(2));
        assertNull(store.slotAt(2));
        // Deleting the active slot 2 moves the active pointer to slot 1.
        assertEquals(1, store.activeIndex());
        // update does not fill an empty slot.
        assertFalse(store.update(2, p("c")));
        assertEquals(2, store.usedCount());
    }

    @Test
    void reorderMovesSlotsAndTheActivePointer() {
        ProfileStore store = new ProfileStore();
        store.tryAdd(p("a"), "a");
        store.tryAdd(p("b"), "b");
        store.setActive(2);
        int revision = store.revision();
        // Before the move, a is in 1 and b in 2. Moving slot 1 to 4 shifts slots 2 to 4 down one,
        // so b ends in 1 and a in 4.
        assertTrue(store.reorder(1, 4));
        assertNotEquals(revision, store.revision());
        assertEquals("b", store.slotAt(1).name());
        assertEquals("a", store.slotAt(4).name());
        assertEquals(4, store.slotAt(4).index());
        // The active pointer followed b from 2 to 1.
        assertEquals(1, store.activeIndex());
        assertTrue(store.reorder(4, 0));
        assertEquals("a", store.slotAt(0).name());
        // Protection belongs to position 0, not to the profile, so a becomes protected.
        assertTrue(store.slotAt(0).isProtected());
        // Moving an empty slot into 0 is refused, since it would leave the protected slot empty.
        assertFalse(store.reorder(5, 0), "the protected slot never ends up empty");
        assertFalse(store.reorder(3, 3));
    }

    @Test
    void activationStepsOverEmptySlotsAndWraps() {
        ProfileStore store = new ProfileStore();
        store.overwrite(3, p("a"), "a");
        store.overwrite(7, p("b"), "b");
        // Starting at 0, activation skips the empty slots in between: 3, then 7, then wraps back
        // to 0.
        assertEquals(3, store.activateNext());
        assertEquals(7, store.activateNext());
        assertEquals(0, store.activateNext());
        assertEquals(7, store.activatePrevious());
        // Activating the slot that is already active returns false, as does activating an empty
        // slot.
        assertFalse(store.setActive(7));
        assertFalse(store.setActive(5));
        // "  a " trims to the current name "a", so the rename changes nothing and returns false.
        assertFalse(store.rename(3, "  a "));
        store.resetToDefaults();
        assertEquals(1, store.usedCount());
        assertEquals(0, store.activeIndex());
    }
}
