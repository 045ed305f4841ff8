/*
 * A read-only view of one occupied slot that ProfileStore creates on each write, with the index
 * matching the slot's position in the store. Its helpers derive a display name, the profile
 * renamed for sharing, and the checks that delete uses.
 */
package com.pririvex.core.profile;

import com.pririvex.core.model.CrosshairProfile;

/**
 * An immutable snapshot of one occupied store slot. {@code name} is the stored slot name and may
 * be empty; {@code modifiedOrdinal} grows with every write to the store, so the highest one marks
 * the slot written last.
 */
public record ProfileSlot(int index, String name, CrosshairProfile profile, int modifiedOrdinal) {

    /** The slot name, or the profile's own label for this slot when the name is empty. */
    public String displayName() {
        // For example, an empty name at index 3 shows profile.displayName(3).
        return name.isEmpty() ? profile.displayName(index) : name;
    }

    /** The profile carrying this slot's name, as written into share codes. */
    public CrosshairProfile namedProfile() {
        return profile.withName(name);
    }

    /** The protected slot may be reset or overwritten but never emptied. */
    public boolean isProtected() {
        return index == ProfileStore.PROTECTED_SLOT;
    }

    /** Whether the slot already holds what a reset writes. */
    public boolean isAtDefault() {
        // Both the name and the profile must match; a default profile under any other name still
        // counts as changed, so delete resets it.
        return name.equals(ProfileStore.DEFAULT_NAME) && profile.equals(CrosshairProfile.DEFAULT);
    }
}
