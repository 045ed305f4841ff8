/*
 * Keeps a fixed array of ten nullable slots together with the active index, a revision counter and
 * a write ordinal. Every write of a profile goes through put, which sanitizes the name, stamps a
 * new ordinal and bumps the revision; deletes, reorders and activation changes bump the revision
 * themselves. Resolvers compare revisions for equality to tell whether their cached view is stale.
 * Anything that empties a slot has to keep slot 0 filled and move active off that slot.
 */
package com.pririvex.core.profile;

import com.pririvex.core.model.CrosshairProfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The profile slots the screens show. Indices are stable (empty slots stay where they are), the
 * protected slot 0 is never empty, and the active index always points at an occupied slot.
 * {@link #revision()} moves on every mutation, so readers can tell a stale view.
 */
public final class ProfileStore {
    public static final int MAX_SLOTS = 10;
    public static final int PROTECTED_SLOT = 0;
    /** The name a reset writes into the protected slot, as in the default config. */
    public static final String DEFAULT_NAME = "Default";

    /**
     * A null entry is an empty slot; a non-null entry at i always has index() equal to i, which
     * reorder keeps true by rebuilding the records.
     */
    private final ProfileSlot[] slots = new ProfileSlot[MAX_SLOTS];
    private int active;
    /**
     * Compared only for equality, so wrapping past the int range does no harm.
     */
    private int revision;
    /**
     * Only put increments this; reorder keeps the existing ordinals, because a move is not a
     * write.
     */
    private int ordinal;

    /** Starts in the default state: only the protected slot, active. */
    public ProfileStore() {
        // Starting through the reset makes the invariants hold from the first call.
        resetToDefaults();
    }

    public int revision() {
        return revision;
    }

    public int activeIndex() {
        return active;
    }

    public ProfileSlot active() {
        return slots[active];
    }

    public CrosshairProfile activeProfile() {
        return slots[active].profile();
    }

    /** The slot at {@code index}, or null when it is empty or out of range. */
    public ProfileSlot slotAt(int index) {
        // Out-of-range indices give null instead of an exception, so callers can pass unchecked
        // indices.
        return index >= 0 && index < MAX_SLOTS ? slots[index] : null;
    }

    public boolean isOccupied(int index) {
        return slotAt(index) != null;
    }

    public int usedCount() {
        // Builds a new list on each call, so this costs a scan of all ten slots.
        return slots().size();
    }

    public boolean isFull() {
        return usedCount() >= MAX_SLOTS;
    }

    /** The occupied slots in index order. */
    public List<ProfileSlot> slots() {
        List<ProfileSlot> out = new ArrayList<>(MAX_SLOTS);
        for (ProfileSlot slot : slots) {
            if (slot != null) {
                out.add(slot);
            }
        }
        return out;
    }

    /** Activates an occupied slot; false when it is empty, out of range or already active. */
    public boolean setActive(int index) {
        // An index that is already active is refused, so the revision only moves on a real change.
        if (index == active || !isOccupied(index)) {
            return false;
        }
        active = index;
        revision++;
        return true;
    }

    public int activateNext() {
        return step(1);
    }

    public int activatePrevious() {
        return step(-1);
    }

    /** Moves to the next occupied slot in {@code direction}, wrapping; returns the active index. */
    private int step(int direction) {
        // For example, with 0, 3 and 7 occupied and 3 active, next tries 4, 5, 6, then 7. Previous
        // from 0 tries floorMod(-1, 10) = 9 first. The loop never comes back to the active slot,
        // so with one occupied slot nothing changes.
        for (int i = 1; i < MAX_SLOTS; i++) {
            if (setActive(Math.floorMod(active + direction * i, MAX_SLOTS))) {
                break;
            }
        }
        return active;
    }

    /** Empties every slot but the protected one, which gets the default profile and is active. */
    public void resetToDefaults() {
        // active is set before put, so the store is never left pointing at an emptied slot; the
        // ordinal keeps counting on.
        Arrays.fill(slots, null);
        active = PROTECTED_SLOT;
        put(PROTECTED_SLOT, CrosshairProfile.DEFAULT, DEFAULT_NAME);
    }

    /** Writes a profile and name into a slot, empty or not. Does not activate it. */
    public ProfileLimitResult overwrite(int index, CrosshairProfile profile, String name) {
        if (profile == null || index < 0 || index >= MAX_SLOTS) {
            // Refused with capReached false and the name as given, not sanitized.
            return new ProfileLimitResult.Full(MAX_SLOTS, profile, name, false);
        }
        // Overwriting the active slot changes activeProfile without changing the active index.
        put(index, profile, name);
        return new ProfileLimitResult.Stored(index);
    }

    /** Replaces the profile of an occupied slot, keeping its name; an empty slot stays empty. */
    public boolean update(int index, CrosshairProfile profile) {
        ProfileSlot slot = slotAt(index);
        if (slot == null || profile == null) {
            return false;
        }
        // The existing name is kept, and put sanitizes it again.
        put(index, profile, slot.name());
        return true;
    }

    /** Renames an occupied slot with the sanitized name; false when nothing changed. */
    public boolean rename(int index, String name) {
        ProfileSlot slot = slotAt(index);
        // The name is sanitized before the comparison, so a name that sanitizes to the current one
        // returns false and leaves the revision alone.
        String clean = CrosshairProfile.sanitizeName(name);
        if (slot == null || clean.equals(slot.name())) {
            return false;
        }
        put(index, slot.profile(), clean);
        return true;
    }

    /** Stores into the lowest empty slot, or answers {@link ProfileLimitResult.Full} at the cap. */
    public ProfileLimitResult tryAdd(CrosshairProfile profile, String name) {
        for (int i = 0; i < MAX_SLOTS; i++) {
            if (slots[i] == null) {
                // For example, with 0, 1 and 3 occupied the profile lands in slot 2.
                return overwrite(i, profile, name);
            }
        }
        // The name is sanitized here, so Full carries the name the slot would have got.
        return new ProfileLimitResult.Full(MAX_SLOTS, profile, CrosshairProfile.sanitizeName(name), true);
    }

    /** Copies a slot's profile and name into the lowest empty slot; an empty source stores nothing. */
    public ProfileLimitResult duplicate(int index) {
        ProfileSlot slot = slotAt(index);
        // An empty source gives Full with no profile and capReached false.
        return slot == null ? new ProfileLimitResult.Full(MAX_SLOTS, null, "", false)
                : tryAdd(slot.profile(), slot.name());
    }

    /**
     * Empties a slot. The protected slot is reset instead, which is false once it is at its
     * defaults. An emptied active slot hands the active pointer to the nearest occupied slot below.
     */
    public boolean delete(int index) {
        ProfileSlot slot = slotAt(index);
        // && binds tighter than ||, so this refuses an empty slot or a protected slot that is
        // already at its defaults.
        if (slot == null || slot.isProtected() && slot.isAtDefault()) {
            return false;
        }
        if (slot.isProtected()) {
            // Resetting goes through put, which bumps the revision; the active index stays where
            // it is.
            put(index, CrosshairProfile.DEFAULT, DEFAULT_NAME);
            return true;
        }
        slots[index] = null;
        // Slot 0 is never empty, so this stops there at the latest.
        while (slots[active] == null) {
            active--;
        }
        // Emptying a slot bypasses put, so the revision is moved here.
        revision++;
        return true;
    }

    /**
     * Moves the slot at {@code from} to {@code to}, shifting the ones between (remove then
     * insert, empty slots included). The active index follows its profile. Refused when nothing
     * moves or the protected slot would end up empty.
     */
    public boolean reorder(int from, int to) {
        if (from == to || from < 0 || to < 0 || from >= MAX_SLOTS || to >= MAX_SLOTS) {
            return false;
        }
        // Built in a new array, so a refused move leaves the slots untouched.
        ProfileSlot[] moved = new ProfileSlot[MAX_SLOTS];
        for (int i = 0; i < MAX_SLOTS; i++) {
            ProfileSlot s = slots[i];
            int j = movedIndex(i, from, to);
            // A new record keeps index() equal to the new position, and the old ordinal, because
            // moving is not a write.
            moved[j] = s == null ? null : new ProfileSlot(j, s.name(), s.profile(), s.modifiedOrdinal());
        }
        // For example, reorder(0, 3) moves slot 1 into slot 0, so it is refused when slot 1 is
        // empty.
        if (moved[PROTECTED_SLOT] == null) {
            return false;
        }
        System.arraycopy(moved, 0, slots, 0, MAX_SLOTS);
        active = movedIndex(active, from, to);
        revision++;
        return true;
    }

    private static int movedIndex(int i, int from, int to) {
        // For from 2 and to 5: 2 goes to 5, and 3, 4 and 5 shift down to 2, 3 and 4. For from 5
        // and to 2: 5 goes to 2, and 2, 3 and 4 shift up to 3, 4 and 5. All other indices stay.
        if (i == from) {
            return to;
        }
        if (from < to && i > from && i <= to) {
            return i - 1;
        }
        return from > to && i >= to && i < from ? i + 1 : i;
    }

    private void put(int index, CrosshairProfile profile, String name) {
        // Pre-increment, so the first write after construction gets ordinal 1.
        slots[index] = new ProfileSlot(index, CrosshairProfile.sanitizeName(name), profile, ++ordinal);
        revision++;
    }
}
