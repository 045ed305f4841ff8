/*
 * Checks how ContextResolver picks the crosshair spec for a profile and a game context. Each
 * profile built here has base, scoped and drawn specs whose scales differ by 0.1, so the returned
 * scale shows which variant, and which slot's profile, was chosen. The static resolveIn is tested
 * for variant flags, spectator hiding and rule priority against a ProfileStore. The resolver
 * instance is tested for its cache, which must return the same spec while nothing changes and
 * recompute after any store change.
 */
package com.pririvex.core.profile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pririvex.core.model.ContextRule;
import com.pririvex.core.model.ContextRule.Trigger;
import com.pririvex.core.model.CrosshairProfile;
import com.pririvex.core.model.CrosshairSpec;
import com.pririvex.core.profile.ContextResolver.Context;
import com.pririvex.core.profile.ContextResolver.TagMatcher;

import java.util.List;

import org.junit.jupiter.api.Test;

class ContextResolverTest {
    /** A spec told apart by its scale. */
    private static CrosshairSpec spec(float scale) {
        // Only the scale differs from DEFAULT, so the scale alone shows which spec came back.
        return CrosshairSpec.DEFAULT.toBuilder().scale(scale).build();
    }

    /** Base {@code n}, scoped {@code n + 0.1}, drawn {@code n + 0.2}, no copying. */
    private static CrosshairProfile profile(float n, ContextRule... rules) {
        // Both copy flags are off, or scoped and drawn would resolve to the base scale n, as the
        // drawnCopiesBase case below shows.
        return CrosshairProfile.DEFAULT.withBase(spec(n)).toBuilder()
                .scoped(spec(n + 0.1f)).scopedCopiesBase(false)
                .drawn(spec(n + 0.2f)).drawnCopiesBase(false)
                .rules(List.of(rules)).build();
    }

    /**
     * Wraps resolveIn with a fresh Context (held item id, tag matcher, flag bits, null) and
     * returns only the scale.
     */
    private static float scale(CrosshairProfile p, ProfileStore store, String held, TagMatcher tags, int flags) {
        return ContextResolver.resolveIn(p, store, new Context(held, tags, flags, null)).scale();
    }

    @Test
    void variantsFollowTheFlagsAndCopyFlags() {
        ProfileStore store = new ProfileStore();
        CrosshairProfile p = profile(1);
        // Flag 0x80 alone leaves the base spec, 1.
        assertEquals(1f, scale(p, store, "", TagMatcher.NONE, 0x80));
        // Flags 2 and 4 together give the scoped 1.1, so the scoped variant wins when both are
        // set.
        assertEquals(1.1f, scale(p, store, "", TagMatcher.NONE, 2 | 4));
        assertEquals(1.2f, scale(p, store, "", TagMatcher.NONE, 4));
        CrosshairProfile copying = p.toBuilder().drawnCopiesBase(true).build();
        // With drawnCopiesBase on, flag 4 yields the base scale 1 instead of 1.2.
        assertEquals(1f, scale(copying, store, "", TagMatcher.NONE, 4));
    }

    @Test
    void spectatingHidesSpecsThatAreNotShownToSpectators() {
        ProfileStore store = new ProfileStore();
        // Flag bit 1 is the spectating state in this test.
        Context spectating = new Context("", TagMatcher.NONE, 1, null);
        // The default spec does not set showSpectated, so the resolved spec comes back hidden.
        assertTrue(ContextResolver.resolveIn(profile(1), store, spectating).hidden());
        CrosshairProfile shown = profile(1).withBase(spec(1).toBuilder().showSpectated(true).build());
        assertFalse(ContextResolver.resolveIn(shown, store, spectating).hidden());
    }

    @Test
    void firstMatchingRuleByPriorityPicksTheProfile() {
        ProfileStore store = new ProfileStore();
        store.overwrite(3, profile(3), "three");
        // Slot 4 has its own sneaking rule to slot 3, which must not be followed when slot 4 is
        // reached through a rule.
        store.overwrite(4, profile(4, ContextRule.of(0, Trigger.SNEAKING, "", 3, true)), "four");
        // The rules are listed out of priority order. For "minecraft:bow", priority 1 points at
        // empty slot 6 and priority 2 is disabled. Priority 3 needs the tag, so with no tag
        // matcher the "bow" rule at priority 5 picks slot 3.
        CrosshairProfile p = profile(1,
                ContextRule.of(5, Trigger.HELD_ITEM_ID, "bow", 3, true),
                ContextRule.of(1, Trigger.HELD_ITEM_ID, "minecraft:bow", 6, true),
                ContextRule.of(2, Trigger.HELD_ITEM_ID, "minecraft:bow", 4, false),
                ContextRule.of(3, Trigger.HELD_ITEM_TAG, "#arrows", 4, true),
                ContextRule.of(4, Trigger.SPYGLASS, "", -1, true),
                ContextRule.of(6, Trigger.SPYGLASS, "", 3, true));
        TagMatcher arrows = "minecraft:arrows"::equals;
        // The empty slot 6 and the disabled rule are passed over; the target's own rules are not followed.
        assertEquals(3.2f, scale(p, store, "minecraft:bow", TagMatcher.NONE, 4 | 0x80));
        // Only the tag rule (priority 3) can give slot 4 here, so "#arrows" must have been asked
        // as "minecraft:arrows". It beats the "bow" rule at priority 5, and flag 0x80 keeps the
        // base scale 4.
        assertEquals(4f, scale(p, store, "minecraft:bow", arrows, 0x80));
        // No rule moves away from this profile, so flag 2 gives its own scoped spec, 1.1.
        assertEquals(1.1f, scale(p, store, "", TagMatcher.NONE, 2));
        // Nothing matches the stick and no flags are set, so the base spec of the profile itself
        // applies.
        assertEquals(1f, scale(p, store, "minecraft:stick", TagMatcher.NONE, 0));
        CrosshairProfile overriding = p.toBuilder().baseOverridesRules(true).build();
        // baseOverridesRules skips every rule, so bow and arrows still give this profile's own
        // drawn spec, 1.2.
        assertEquals(1.2f, scale(overriding, store, "minecraft:bow", arrows, 4));
    }

    @Test
    void cacheFollowsEveryStoreChange() {
        ProfileStore store = new ProfileStore();
        // Unlike resolveIn, a resolver instance keeps a cache between calls.
        ContextResolver resolver = new ContextResolver();
        store.update(0, profile(1));
        store.overwrite(2, profile(2), "two");
        assertEquals(1f, resolver.resolve(store, "", TagMatcher.NONE, 0, null).scale());
        CrosshairSpec cached = resolver.resolve(store, "", TagMatcher.NONE, 0, null);
        // Identical inputs with an unchanged store return the very same instance.
        assertSame(cached, resolver.resolve(store, "", TagMatcher.NONE, 0, null));
        // A different flag value is not served from the cache.
        assertEquals(1.2f, resolver.resolve(store, "", TagMatcher.NONE, 4, null).scale());
        store.update(0, profile(5));
        // update changes the active slot's profile and the next resolve must see it.
        assertEquals(5f, resolver.resolve(store, "", TagMatcher.NONE, 0, null).scale());
        store.setActive(2);
        // Changing the active slot also invalidates the cache.
        assertEquals(2f, resolver.resolve(store, "", TagMatcher.NONE, 0, null).scale());
        // Moving slot 2 to 1 carries the active pointer with it, so updating slot 1 changes what
        // resolves.
        store.reorder(2, 1);
        store.update(1, profile(7));
        assertEquals(7f, resolver.resolve(store, "", TagMatcher.NONE, 0, null).scale());
    }
}
