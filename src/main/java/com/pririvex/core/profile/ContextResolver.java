/*
 * Chooses the spec to draw each frame. resolve keeps the last inputs and answer and calls
 * resolveIn only when one of them changes, using the store's revision to notice edits. resolveIn
 * walks the profile's rules, asking matches about each trigger, to pick a profile, then chooses
 * its variant from the context flags and applies the spectator hiding. Each instance holds one
 * cached answer, and invalidate clears it.
 */
package com.pririvex.core.profile;

import com.pririvex.core.model.ContextRule;
import com.pririvex.core.model.CrosshairProfile;
import com.pririvex.core.model.CrosshairSpec;

import java.util.Objects;

/**
 * Picks the spec for a frame. A profile's rules are tried by priority unless
 * {@code baseOverridesRules} is set; the first enabled, usable rule whose trigger matches names
 * the profile to use (its own, or another slot's; an empty slot is passed over). That profile's
 * scoped variant applies while scoping (flag 2), its drawn variant while drawing (flag 4), and
 * its base otherwise. A target's own rules are not followed. While spectating, a spec without
 * {@code showSpectated} is hidden.
 */
public final class ContextResolver {
    /** Context flag bits set by the signal sampler. */
    private static final int FLAG_SPECTATOR = 1;
    /**
     * Bit values match the order of the value-less rule triggers, starting from spectator; matches
     * depends on that.
     */
    private static final int FLAG_SCOPING = 2;
    private static final int FLAG_DRAWING = 4;

    /** Answers whether the held item carries a tag. */
    @FunctionalInterface
    public interface TagMatcher {
        /**
         * Matches no tag, for callers that have no tag lookup.
         */
        TagMatcher NONE = tagId -> false;

        /** {@code tagId} is namespaced and without the leading '#', e.g. "minecraft:arrows". */
        boolean matches(String tagId);
    }

    /**
     * What a frame is resolved against: the held item id ("" for none), its tags and the
     * sampler's context flags. {@code extra} is reserved for callers and only takes part in
     * equality; the mod passes null.
     */
    public record Context(String heldItemId, TagMatcher tags, int flags, Object extra) {
        /**
         * No held item, no tags, no flags and no extra value.
         */
        public static final Context NONE = new Context("", TagMatcher.NONE, 0, null);
    }

    /**
     * The inputs of the last resolve and its answer. The tags matcher is compared by identity, so
     * passing a new matcher instance every frame always misses the cache.
     */
    private ProfileStore cachedStore;
    private int cachedRevision;
    private String cachedHeld;
    private TagMatcher cachedTags;
    private int cachedFlags;
    private Object cachedExtra;
    private CrosshairSpec cached;

    /** Resolves the store's active profile, reusing the last answer while nothing changed. */
    public CrosshairSpec resolve(ProfileStore store, String heldItemId, TagMatcher tags, int flags, Object extra) {
        // Every store mutation moves the revision, so store edits never serve a stale spec.
        if (cached == null || store != cachedStore || store.revision() != cachedRevision
                || flags != cachedFlags || tags != cachedTags
                || !Objects.equals(heldItemId, cachedHeld) || !Objects.equals(extra, cachedExtra)) {
            // A miss always resolves from the store's active profile, and then records every input
            // so the next identical call returns the same instance.
            cached = resolveIn(store.activeProfile(), store, new Context(heldItemId, tags, flags, extra));
            cachedStore = store;
            cachedRevision = store.revision();
            cachedHeld = heldItemId;
            cachedTags = tags;
            cachedFlags = flags;
            cachedExtra = extra;
        }
        return cached;
    }

    /** Drops the cached answer. */
    public void invalidate() {
        // Clearing the answer alone already forces a recompute, since resolve checks cached ==
        // null first.
        cached = null;
        cachedStore = null;
    }

    /** Resolves {@code profile} uncached; rule targets are looked up in {@code store}. */
    public static CrosshairSpec resolveIn(CrosshairProfile profile, ProfileStore store, Context c) {
        CrosshairProfile chosen = profile;
        if (!profile.baseOverridesRules()) {
            for (ContextRule rule : profile.sortedRules()) {
                // Rules that are disabled, do not match or are not usable are passed over, and the
                // next one by priority is tried.
                if (!rule.enabled() || !matches(rule, c) || !rule.isUsable()) {
                    continue;
                }
                if (!rule.targetsProfile()) {
                    // A matching rule without a profile target ends the search and keeps the
                    // profile's own spec, so no lower-priority rule can apply.
                    break;
                }
                // An empty or out-of-range slot gives null, and the loop moves on to the next
                // rule.
                ProfileSlot target = store.slotAt(rule.profileSlot());
                if (target != null) {
                    chosen = target.profile();
                    break;
                }
            }
        }
        // Scoping is tested first, so flags 6 (scoping and drawing) give the scoped variant.
        CrosshairSpec spec = (c.flags() & FLAG_SCOPING) != 0 ? chosen.effectiveScoped()
                : (c.flags() & FLAG_DRAWING) != 0 ? chosen.effectiveDrawn() : chosen.base();
        // A spec that is already hidden is returned unchanged, which avoids building a copy.
        boolean hide = (c.flags() & FLAG_SPECTATOR) != 0 && !spec.showSpectated() && !spec.hidden();
        return hide ? spec.toBuilder().hidden(true).build() : spec;
    }

    private static boolean matches(ContextRule rule, Context c) {
        String value = rule.value();
        return switch (rule.trigger()) {
            case HELD_ITEM_ID -> namespaced(value).equals(c.heldItemId());
            // Both "#minecraft:arrows" and "arrows" become "minecraft:arrows" before the matcher
            // is asked.
            case HELD_ITEM_TAG -> c.tags().matches(namespaced(value.startsWith("#") ? value.substring(1) : value));
            // The value-less triggers follow the sampler's bit order from spectator (bit 0) on.
            default -> (c.flags() & (1 << (rule.trigger().index() - ContextRule.Trigger.SPECTATOR.index()))) != 0;
        };
    }

    /** An id without a namespace is a vanilla one. */
    private static String namespaced(String id) {
        // For example, "bow" becomes "minecraft:bow", while "mymod:bow" is left as it is.
        return id.indexOf(':') < 0 ? "minecraft:" + id : id;
    }
}
