/*
 * A sealed result with exactly two cases, so a switch over it can cover every case without a
 * default. stored() and slot() let callers branch without pattern matching, and slot() is -1
 * whenever nothing was written.
 */
package com.pririvex.core.profile;

import com.pririvex.core.model.CrosshairProfile;

/**
 * What became of a profile offered to the {@link ProfileStore}: {@link Stored} in a slot, or
 * {@link Full} when nothing was written.
 */
public sealed interface ProfileLimitResult {

    boolean stored();

    /** The slot written, or -1 when nothing was stored. */
    int slot();

    /**
     * slot is the record component, so it is always the index that was written.
     */
    record Stored(int slot) implements ProfileLimitResult {
        @Override
        public boolean stored() {
            return true;
        }
    }

    /**
     * Nothing was stored. With {@code capReached} all {@code max} slots are taken and
     * {@code incoming} waits, under {@code incomingName}, for a slot to be freed or overwritten.
     * Without it there was nothing to store (an empty source) or no such slot.
     */
    record Full(int max, CrosshairProfile incoming, String incomingName, boolean capReached)
            implements ProfileLimitResult {
        /**
         * Full never carries a slot, whichever reason it stands for.
         */
        @Override
        public boolean stored() {
            return false;
        }

        @Override
        public int slot() {
            return -1;
        }
    }
}
