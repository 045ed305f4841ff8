/*
 * Tests how ConfigSchema reads a loose tree of maps, lists, strings and Doubles, shaped like what
 * Gson gives for a hand-edited file. Bad values are clamped, replaced or dropped, each with a
 * warning where the test expects one. Further tests cover the cap on profiles, applyTo on a
 * ProfileStore, the lossless toTree round trip and boundSlot.
 */
package com.pririvex.client.config;

import static com.pririvex.client.config.ConfigSchema.boundSlot;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pririvex.client.config.ConfigSchema.Entry;
import com.pririvex.core.model.CrosshairProfile;
import com.pririvex.core.profile.ProfileStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ConfigSchemaTest {
    /**
     * The code that a profile entry without a code receives, as the expected entries below show.
     */
    private static final String CODE = "CCX1;~9419";

    /** Values as a hand-edited file may hold them: wrong types, out of range, duplicated, newer. */
    @Test
    void readsBadValuesWithClampsFallbacksAndWarnings() {
        List<String> warnings = new ArrayList<>();
        // Expected results: " TRUE" reads as true, activeSlot 42 clamps to 9, and 0.0 and "yes"
        // both end up false. "junk" is skipped, the string "2" counts as slot 2 so B replaces A,
        // and C gets list index 3 with its code trimmed. In bindings, "3" is read as 3, 99 clamps
        // to 9, -5 becomes -1, true is dropped, and toursSeen keeps only one "home". migrated then
        // brings version 7 down to 1.
        ConfigSchema read = ConfigSchema.fromTree(Map.of("configVersion", 7.0, "enabled", " TRUE", "activeSlot", 42.0,
                "vanillaAttackIndicator", 0.0, "fixVanillaAlignment", "yes",
                // Not a node; slot 2 twice (the later wins); a missing slot is the list index, a missing code
                // the default's.
                "profiles", List.of("junk", Map.of("slot", 2.0, "name", "A"), Map.of("slot", "2", "name", "B"),
                        Map.of("name", "C", "code", "\tCCX1;x;~0000 ")),
                "bindings", Map.of("bow", "3", "sneaking", 99.0, "riding", -5.0, "jump", 1.0, "elytra", true),
                "toursSeen", List.of("home", 5.0, "home", " ")), warnings).migrated(warnings);
        assertEquals(new ConfigSchema(1, true, 9, false, false,
                List.of(new Entry(2, "B", CODE), new Entry(3, "C", "CCX1;x;~0000")),
                Map.of("bow", 3, "sneaking", 9, "riding", -1, "jump", 1), List.of("home")), read);
        // The warnings are joined and matched as a whole, so slot 2, "jump" and version 7 must be
        // warned about in that order.
        assertTrue(String.join("|", warnings).matches(".*slot 2.*\"jump\".*version 7.*"), warnings::toString);
    }

    /** Past 10 profiles the rest is skipped (an 11th would clamp onto slot 9); none readable gives the default. */
    @Test
    void profilesAreCappedOrRestored() {
        List<Object> eleven = new ArrayList<>();
        // These entries have no slot, so each takes its list index 0..10; index 10 is the
        // eleventh.
        for (int i = 0; i < 11; i++) eleven.add(Map.of("name", "P" + i));
        List<String> warnings = new ArrayList<>();
        List<Entry> read = ConfigSchema.fromTree(Map.of("profiles", eleven), warnings).profiles();
        assertEquals(new Entry(9, "P9", CODE), read.get(read.size() - 1));
        assertEquals(1, warnings.size());
        assertEquals(ConfigSchema.DEFAULTS.profiles(),
                ConfigSchema.fromTree(Map.of("profiles", List.of(1.0)), warnings).profiles());
        assertEquals(2, warnings.size());
        // Without the key the default comes quietly.
        assertEquals(ConfigSchema.DEFAULTS.withEnabled(true), ConfigSchema.fromTree(Map.of("enabled", true), warnings));
        assertEquals(2, warnings.size());
    }

    @Test
    void applyResetsAnUnreadableProfileAndAnEmptyActiveSlot() {
        ProfileStore store = new ProfileStore();
        // The entry in slot 3 fails its check, so it gets the default profile but keeps the name
        // X. Active slot 5 holds no profile, so it falls back to 0. Each of these resets adds one
        // warning.
        List<String> warnings = new ConfigSchema(1, true, 5, true, false,
                List.of(new Entry(3, "X", "CCX1;~0000"), new Entry(1, "Y", CODE)), Map.of(), List.of()).applyTo(store);
        assertEquals(CrosshairProfile.DEFAULT, store.slotAt(3).profile());
        assertEquals("X", store.slotAt(3).name());
        assertEquals(0, store.activeIndex());
        assertEquals(2, warnings.size(), warnings::toString);
    }

    @Test
    void everyNonDefaultSettingSurvivesTheTree() {
        Map<String, Integer> binds = new LinkedHashMap<>(Map.of("jump", 2, "bow", 1));
        // The round trip must keep every setting that differs from the default: bindings, tours,
        // both flags and a slot gap.
        ConfigSchema s = new ConfigSchema(1, true, 2, false, true,
                List.of(new Entry(0, "A", CODE), new Entry(2, "B", CODE)), binds, List.of("home", "editor"));
        assertEquals(s, ConfigSchema.fromTree(s.toTree(), new ArrayList<>()));
    }

    /** The first bound context in list order wins; an inheriting one is passed over; bow and trident share a bit. */
    @Test
    void boundSlotTakesTheFirstBoundContext() {
        Map<String, Integer> bindings = Map.of("trident", 7, "elytra", -1, "underwater", 2, "riding", 4, "sneaking", 5);
        // The flag ints select contexts; each expected value is the binding of the first selected
        // context in list order that is bound.
        assertEquals(2, boundSlot(bindings, 0x20 | 0x10 | 0x80));
        assertEquals(4, boundSlot(bindings, 0x40 | 0x10));
        assertEquals(7, boundSlot(bindings, 4));
        assertEquals(ConfigSchema.BINDING_INHERIT, boundSlot(bindings, 2));
    }
}
