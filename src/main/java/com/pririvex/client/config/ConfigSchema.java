/*
 * Defines the immutable shape of the client's config file and converts it to and from a plain map
 * tree and a ProfileStore. Loading runs fromTree (lenient reads with warnings), then migrated and
 * applyTo. Saving runs fromStore, then toTree. The compact constructors clamp and sanitize every
 * field, so each way of building an instance, including the with* copies, yields the same
 * normalized values. Bindings map context keys to profile slots, and boundSlot resolves them
 * against a bit set of context flags.
 */
package com.pririvex.client.config;

import com.pririvex.core.codec.CodeReader;
import com.pririvex.core.codec.CodeWriter;
import com.pririvex.core.codec.CodecResult;
import com.pririvex.core.model.CrosshairProfile;
import com.pririvex.core.profile.ProfileSlot;
import com.pririvex.core.profile.ProfileStore;
import com.pririvex.core.util.Clamp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public record ConfigSchema(int configVersion, boolean enabled, int activeSlot,
	boolean vanillaAttackIndicator, boolean fixVanillaAlignment,
	List<Entry> profiles,
	Map<String, Integer> bindings, List<String> toursSeen) {

	/**
	 * Both are 1, so migrated only has real work for files that declare a version above 1;
	 * anything lower is raised to MIN_VERSION by the constructor.
	 */
	public static final int CURRENT_VERSION = 1;
	public static final int MIN_VERSION = 1;

	public static final String FILE_NAME = "pririvex.json";

	/**
	 * Caps both how many entries readEntries accepts and how many applyTo writes into the store;
	 * readEntries also sizes its used-slot array from it.
	 */
	public static final int MAX_ENTRIES = 10;

	public static final int MAX_CODE_LENGTH = 16_384;

	public static final String KEY_CONFIG_VERSION = "configVersion";
	public static final String KEY_ENABLED = "enabled";
	public static final String KEY_ACTIVE_SLOT = "activeSlot";
	public static final String KEY_VANILLA_ATTACK_INDICATOR = "vanillaAttackIndicator";
	public static final String KEY_FIX_VANILLA_ALIGNMENT = "fixVanillaAlignment";
	public static final String KEY_PROFILES = "profiles";
	public static final String KEY_BINDINGS = "bindings";
	public static final String KEY_TOURS_SEEN = "toursSeen";

	public static final int MAX_TOURS = 32;
	public static final int MAX_TOUR_ID_LENGTH = 64;
	public static final String KEY_ENTRY_SLOT = "slot";
	public static final String KEY_ENTRY_NAME = "name";
	public static final String KEY_ENTRY_CODE = "code";

	public static final String BIND_DEFAULT = "default";
	public static final String BIND_SPYGLASS = "spyglass";
	public static final String BIND_BOW = "bow";
	public static final String BIND_TRIDENT = "trident";
	public static final String BIND_CROSSBOW_CHARGED = "crossbow_charged";
	public static final String BIND_RIDING = "riding";
	public static final String BIND_UNDERWATER = "underwater";
	public static final String BIND_ELYTRA = "elytra";
	public static final String BIND_SNEAKING = "sneaking";

	public static final List<String> BINDING_KEYS = List.of(
		BIND_DEFAULT, BIND_SPYGLASS, BIND_BOW, BIND_TRIDENT, BIND_CROSSBOW_CHARGED,
		BIND_RIDING, BIND_UNDERWATER, BIND_ELYTRA, BIND_SNEAKING);

	/**
	 * The order here is the lookup priority in boundSlot, and it differs from BINDING_KEYS; the
	 * default key is left out, so boundSlot never returns it.
	 */
	public static final List<String> CONTEXT_BINDING_KEYS = List.of(
		BIND_SPYGLASS, BIND_BOW, BIND_TRIDENT, BIND_CROSSBOW_CHARGED,
		BIND_ELYTRA, BIND_UNDERWATER, BIND_RIDING, BIND_SNEAKING);

	/**
	 * Stored as a slot value to mean no override for that context; boundSlot skips any negative
	 * slot.
	 */
	public static final int BINDING_INHERIT = -1;

	public static final ConfigSchema DEFAULTS = new ConfigSchema(
		CURRENT_VERSION,
		false,
		0,
		true,
		false,
		List.of(new Entry(0, "Default", "CCX1;~9419")),
		Map.of(),
		List.of());

	/**
	 * Every instance passes through here, so a raw version of 0 or -3 becomes 1, and the lists and
	 * map become unmodifiable filtered copies.
	 */
	public ConfigSchema {

		configVersion = configVersion < MIN_VERSION ? MIN_VERSION : configVersion;
		activeSlot = Clamp.profileSlot(activeSlot);
		profiles = freezeEntries(profiles);
		bindings = freezeBindings(bindings);
		toursSeen = freezeTours(toursSeen);
	}

	/**
	 * Drops null, blank or over-64-character ids and later duplicates, keeping first-seen order,
	 * and stops once 32 ids are kept.
	 */
	private static List<String> freezeTours(List<String> raw) {
		if (raw == null || raw.isEmpty()) {
			return List.of();
		}
		List<String> out = new ArrayList<>();
		for (int i = 0; i < raw.size() && out.size() < MAX_TOURS; i++) {
			String id = raw.get(i);
			if (id == null || id.isBlank() || id.length() > MAX_TOUR_ID_LENGTH) {
				continue;
			}
			if (!out.contains(id)) {
				out.add(id);
			}
		}
		return Collections.unmodifiableList(out);
	}

	/**
	 * Removes nulls only; duplicate slots survive here, since readEntries is where duplicates are
	 * resolved.
	 */
	private static List<Entry> freezeEntries(List<Entry> raw) {
		if (raw == null || raw.isEmpty()) {
			return List.of();
		}
		List<Entry> out = new ArrayList<>(raw.size());
		for (int i = 0; i < raw.size(); i++) {
			Entry entry = raw.get(i);
			if (entry != null) {
				out.add(entry);
			}
		}
		return Collections.unmodifiableList(out);
	}

	/**
	 * Drops any pair with a null key or value; sanitizeBindings instead turns a null value into
	 * BINDING_INHERIT.
	 */
	private static Map<String, Integer> freezeBindings(Map<String, Integer> raw) {
		if (raw == null || raw.isEmpty()) {
			return Map.of();
		}
		Map<String, Integer> out = new LinkedHashMap<>();
		for (Map.Entry<String, Integer> e : raw.entrySet()) {
			if (e.getKey() != null && e.getValue() != null) {
				out.put(e.getKey(), e.getValue());
			}
		}
		return Collections.unmodifiableMap(out);
	}

	public record Entry(int slot, String name, String code) {
		/**
		 * Codes are normalized before truncation, so the 16,384-character cap applies to the
		 * normalized text.
		 */
		public Entry {
			slot = Clamp.profileSlot(slot);
			name = CrosshairProfile.sanitizeName(name);
			code = CodeReader.normalize(code);
			if (code.length() > MAX_CODE_LENGTH) {
				code = code.substring(0, MAX_CODE_LENGTH);
			}
		}

		public static Entry of(ProfileSlot slot) {
			return new Entry(slot.index(), slot.name(), CodeWriter.encode(slot.profile()));
		}
	}

	// Context flag bit for a binding key; bow and trident share the same bit.
	public static int bindingFlag(String key) {
		if (key == null) {
			return 0;
		}
		switch (key) {
			case BIND_SPYGLASS:
				return 2;
			case BIND_BOW:
			case BIND_TRIDENT:
				return 4;
			case BIND_CROSSBOW_CHARGED:
				return 8;
			case BIND_RIDING:
				return 16;
			case BIND_UNDERWATER:
				return 32;
			case BIND_ELYTRA:
				return 64;
			case BIND_SNEAKING:
				return 128;
			default:
				return 0;
		}
	}

	/**
	 * Unknown keys still load and save; this check only decides whether a warning is raised.
	 */
	public static boolean isKnownBinding(String key) {
		return key != null && BINDING_KEYS.contains(key);
	}

	/**
	 * Returns the first bound slot whose flag is set in flags, walking CONTEXT_BINDING_KEYS in
	 * order. With flags 16|128 and bindings riding=3, sneaking=5, riding comes first and 3 is
	 * returned. With flag 4, a bow binding shadows a trident binding, and trident only applies
	 * when bow is unbound or negative.
	 */
	public static int boundSlot(Map<String, Integer> bindings, int flags) {
		if (bindings == null || bindings.isEmpty()) {
			return BINDING_INHERIT;
		}
		for (int i = 0; i < CONTEXT_BINDING_KEYS.size(); i++) {
			String key = CONTEXT_BINDING_KEYS.get(i);
			Integer slot = bindings.get(key);
			if (slot == null || slot < 0) {
				continue;
			}
			int flag = bindingFlag(key);
			if (flag != 0 && (flags & flag) != 0) {
				return slot;
			}
		}
		return BINDING_INHERIT;
	}

	/**
	 * A null store yields DEFAULTS and ignores every other argument. Bindings are sanitized
	 * without warnings; tour ids are filtered by the constructor.
	 */
	public static ConfigSchema fromStore(ProfileStore store, boolean enabled,
			boolean vanillaAttackIndicator, boolean fixVanillaAlignment,
			Map<String, Integer> bindings, List<String> toursSeen) {
		if (store == null) {
			return DEFAULTS;
		}
		List<ProfileSlot> slots = store.slots();
		List<Entry> entries = new ArrayList<>(slots.size());
		for (int i = 0; i < slots.size(); i++) {
			entries.add(Entry.of(slots.get(i)));
		}
		return new ConfigSchema(CURRENT_VERSION, enabled, store.activeIndex(),
			vanillaAttackIndicator, fixVanillaAlignment, entries, sanitizeBindings(bindings, null),
			toursSeen);
	}

	/**
	 * Replaces the store's contents, so resetToDefaults must run first, or slots missing from the
	 * file would keep their old profiles.
	 */
	public List<String> applyTo(ProfileStore store) {
		List<String> warnings = new ArrayList<>();
		if (store == null) {
			return warnings;
		}

		store.resetToDefaults();

		// Works on a sorted copy because profiles is unmodifiable; entries are written in
		// ascending slot order, and at most MAX_ENTRIES are written.
		List<Entry> ordered = new ArrayList<>(profiles);
		ordered.sort((a, b) -> Integer.compare(a.slot(), b.slot()));

		for (int i = 0; i < ordered.size() && i < MAX_ENTRIES; i++) {
			Entry entry = ordered.get(i);
			CodecResult result = CodeReader.decodeAny(entry.code());
			// An unreadable code does not abort the load; that slot gets the default crosshair and
			// a warning, and the name is still applied.
			CrosshairProfile profile = result.profileOr(CrosshairProfile.DEFAULT);
			if (!result.isOk()) {
				warnings.add("Profile in slot " + entry.slot() + " could not be read ("
					+ result.reasonOrNull() + "); it has been reset to the default crosshair.");
			}

			store.overwrite(entry.slot(), profile, entry.name());
		}

		if (!store.setActive(activeSlot)) {
			// If setActive refuses but the store already sits on the requested slot, nothing is
			// reported.
			if (activeSlot != store.activeIndex()) {
				warnings.add("Active profile slot " + activeSlot
					+ " is empty; slot " + store.activeIndex() + " is active instead.");
			}
		}

		return warnings;
	}

	/**
	 * Rebuilding with CURRENT_VERSION means a file from a newer version is rewritten as the
	 * current version on its next save, losing any keys this class does not read.
	 */
	public ConfigSchema migrated(List<String> warnings) {
		if (configVersion == CURRENT_VERSION) {
			return this;
		}
		if (configVersion > CURRENT_VERSION && warnings != null) {
			warnings.add("Config file version " + configVersion
				+ " was written by a newer build of Valorant Crosshair Mod; settings this"
				+ " build does not understand will be dropped when it saves.");
		}

		return new ConfigSchema(CURRENT_VERSION, enabled, activeSlot,
			vanillaAttackIndicator, fixVanillaAlignment, profiles, bindings, toursSeen);
	}

	public ConfigSchema withEnabled(boolean value) {
		return new ConfigSchema(configVersion, value, activeSlot,
			vanillaAttackIndicator, fixVanillaAlignment, profiles, bindings, toursSeen);
	}

	public ConfigSchema withActiveSlot(int value) {
		return new ConfigSchema(configVersion, enabled, value,
			vanillaAttackIndicator, fixVanillaAlignment, profiles, bindings, toursSeen);
	}

	public ConfigSchema withVanillaAttackIndicator(boolean value) {
		return new ConfigSchema(configVersion, enabled, activeSlot,
			value, fixVanillaAlignment, profiles, bindings, toursSeen);
	}

	public ConfigSchema withFixVanillaAlignment(boolean value) {
		return new ConfigSchema(configVersion, enabled, activeSlot,
			vanillaAttackIndicator, value, profiles, bindings, toursSeen);
	}

	/**
	 * Unlike the other copies, this sanitizes first, so a null value becomes BINDING_INHERIT
	 * instead of being dropped.
	 */
	public ConfigSchema withBindings(Map<String, Integer> value) {
		return new ConfigSchema(configVersion, enabled, activeSlot,
			vanillaAttackIndicator, fixVanillaAlignment, profiles, sanitizeBindings(value, null), toursSeen);
	}

	public ConfigSchema withToursSeen(List<String> value) {
		return new ConfigSchema(configVersion, enabled, activeSlot,
			vanillaAttackIndicator, fixVanillaAlignment, profiles, bindings, value);
	}

	/**
	 * The result holds only maps, lists, strings, numbers and booleans, ready for a generic JSON
	 * writer.
	 */
	public Map<String, Object> toTree() {
		Map<String, Object> root = new LinkedHashMap<>();
		root.put(KEY_CONFIG_VERSION, configVersion);
		root.put(KEY_ENABLED, enabled);
		root.put(KEY_ACTIVE_SLOT, activeSlot);
		root.put(KEY_VANILLA_ATTACK_INDICATOR, vanillaAttackIndicator);
		root.put(KEY_FIX_VANILLA_ALIGNMENT, fixVanillaAlignment);

		List<Object> entries = new ArrayList<>(profiles.size());
		for (int i = 0; i < profiles.size(); i++) {
			Entry entry = profiles.get(i);
			Map<String, Object> node = new LinkedHashMap<>();
			node.put(KEY_ENTRY_SLOT, entry.slot());
			node.put(KEY_ENTRY_NAME, entry.name());
			node.put(KEY_ENTRY_CODE, entry.code());
			entries.add(node);
		}
		root.put(KEY_PROFILES, entries);

		// Known binding keys are written first in BINDING_KEYS order, then unknown ones in their
		// stored order, so the file keeps a stable layout.
		Map<String, Object> binds = new LinkedHashMap<>();
		for (int i = 0; i < BINDING_KEYS.size(); i++) {
			String key = BINDING_KEYS.get(i);
			Integer slot = bindings.get(key);
			if (slot != null) {
				binds.put(key, slot);
			}
		}

		for (Map.Entry<String, Integer> e : bindings.entrySet()) {
			if (!binds.containsKey(e.getKey())) {
				binds.put(e.getKey(), e.getValue());
			}
		}
		root.put(KEY_BINDINGS, binds);
		// Copied into a fresh mutable list so the caller can change the tree without affecting
		// this record.
		root.put(KEY_TOURS_SEEN, new ArrayList<Object>(toursSeen));
		return root;
	}

	/**
	 * A null or empty tree returns DEFAULTS with no warnings. Missing fields fall back per field,
	 * and the version falls back to MIN_VERSION. Migration is not applied here.
	 */
	public static ConfigSchema fromTree(Map<String, Object> tree, List<String> warnings) {
		if (tree == null || tree.isEmpty()) {
			return DEFAULTS;
		}
		int version = intOr(tree.get(KEY_CONFIG_VERSION), MIN_VERSION);
		boolean enabled = boolOr(tree.get(KEY_ENABLED), DEFAULTS.enabled());
		int activeSlot = intOr(tree.get(KEY_ACTIVE_SLOT), 0);
		boolean indicator = boolOr(tree.get(KEY_VANILLA_ATTACK_INDICATOR), DEFAULTS.vanillaAttackIndicator());
		boolean fixAlignment = boolOr(tree.get(KEY_FIX_VANILLA_ALIGNMENT), DEFAULTS.fixVanillaAlignment());

		List<Entry> entries = readEntries(tree.get(KEY_PROFILES), warnings);
		if (entries.isEmpty()) {

			// The warning is raised only when the profiles key was present; a file with no
			// profiles key at all restores the default silently.
			entries = DEFAULTS.profiles();
			if (warnings != null && tree.containsKey(KEY_PROFILES)) {
				warnings.add("No readable profiles in the config file; the default crosshair has been restored.");
			}
		}

		Map<String, Integer> binds = readBindings(tree.get(KEY_BINDINGS), warnings);

		return new ConfigSchema(version, enabled, activeSlot, indicator, fixAlignment, entries, binds,
			readTours(tree.get(KEY_TOURS_SEEN)));
	}

	/**
	 * Keeps only string elements; blank, long and duplicate ids are removed later by the
	 * constructor.
	 */
	private static List<String> readTours(Object raw) {
		if (!(raw instanceof List)) {
			return List.of();
		}
		List<String> out = new ArrayList<>();
		for (Object o : (List<?>) raw) {
			if (o instanceof String) {
				out.add((String) o);
			}
		}
		return out;
	}

	private static List<Entry> readEntries(Object raw, List<String> warnings) {
		List<Entry> out = new ArrayList<>(MAX_ENTRIES);
		// A non-list value yields an empty list, which fromTree replaces with the default profile.
		if (!(raw instanceof List<?> list)) {
			return out;
		}
		boolean[] used = new boolean[MAX_ENTRIES];
		for (int i = 0; i < list.size(); i++) {
			Object element = list.get(i);
			if (!(element instanceof Map<?, ?> node)) {
				continue;
			}
			// A missing slot falls back to the element's list position, counting skipped non-map
			// elements too, and is clamped before it indexes used.
			int slot = Clamp.profileSlot(intOr(node.get(KEY_ENTRY_SLOT), i));
			String code = strOr(node.get(KEY_ENTRY_CODE), "CCX1;~9419");
			String name = strOr(node.get(KEY_ENTRY_NAME), "");

			// A duplicate slot removes the earlier entry and appends the later one. Slots [2, 5,
			// 2] end as entries for 5 then 2.
			if (used[slot]) {
				if (warnings != null) {
					warnings.add("Two profiles claim slot " + slot + "; the later one wins.");
				}

				for (int j = 0; j < out.size(); j++) {
					if (out.get(j).slot() == slot) {
						out.remove(j);
						break;
					}
				}
			}
			used[slot] = true;
			out.add(new Entry(slot, name, code));
			if (out.size() >= MAX_ENTRIES) {
				// The warning is raised only if list elements remain after the tenth entry, even
				// if those elements would have been skipped.
				if (warnings != null && i + 1 < list.size()) {
					warnings.add("The config file holds more than " + MAX_ENTRIES
						+ " profiles; the extra ones were ignored.");
				}
				break;
			}
		}
		return out;
	}

	private static Map<String, Integer> readBindings(Object raw, List<String> warnings) {
		if (!(raw instanceof Map)) {
			return Map.of();
		}
		Map<String, Integer> out = new LinkedHashMap<>();
		for (Map.Entry<?, ?> e : ((Map<?, ?>) raw).entrySet()) {
			if (!(e.getKey() instanceof String)) {
				continue;
			}
			String key = (String) e.getKey();
			// A String value passes this test, but if it does not parse as an integer it becomes
			// BINDING_INHERIT.
			if (!(e.getValue() instanceof Number) && !(e.getValue() instanceof String)) {
				continue;
			}
			int slot = Clamp.profileSlotOrInherit(intOr(e.getValue(), BINDING_INHERIT));
			if (!isKnownBinding(key) && warnings != null) {
				warnings.add("Unknown context binding \"" + key + "\" was kept but will have no effect.");
			}

			out.put(key, slot);
		}
		return Collections.unmodifiableMap(out);
	}

	private static Map<String, Integer> sanitizeBindings(Map<String, Integer> raw, List<String> warnings) {
		if (raw == null || raw.isEmpty()) {
			return Map.of();
		}
		Map<String, Integer> out = new LinkedHashMap<>();
		for (Map.Entry<String, Integer> e : raw.entrySet()) {
			if (e.getKey() == null) {
				continue;
			}
			int slot = e.getValue() == null ? BINDING_INHERIT : Clamp.profileSlotOrInherit(e.getValue());
			if (!isKnownBinding(e.getKey()) && warnings != null) {
				warnings.add("Unknown context binding \"" + e.getKey() + "\" was kept but will have no effect.");
			}
			out.put(e.getKey(), slot);
		}
		return Collections.unmodifiableMap(out);
	}

	/**
	 * Numbers are rounded half-to-even and saturated to the int range: 2.5 gives 2, 3.5 gives 4,
	 * and 1e12 gives Integer.MAX_VALUE. NaN and infinities give fallback.
	 */
	public static int intOr(Object raw, int fallback) {
		if (raw instanceof Number) {
			double d = ((Number) raw).doubleValue();
			if (Double.isNaN(d) || Double.isInfinite(d)) {
				return fallback;
			}
			return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, Math.rint(d)));
		}
		if (raw instanceof String) {
			try {
				// Integer.parseInt accepts only whole numbers, so " 7 " gives 7 but "7.0" gives
				// fallback.
				return Integer.parseInt(((String) raw).trim());
			} catch (NumberFormatException ignored) {
				return fallback;
			}
		}
		return fallback;
	}

	/**
	 * Any nonzero number is true, NaN included. Only the strings "true" and "false", in any case,
	 * are recognized; "yes" or "1" as text give fallback.
	 */
	public static boolean boolOr(Object raw, boolean fallback) {
		if (raw instanceof Boolean) {
			return (Boolean) raw;
		}
		if (raw instanceof Number) {
			return ((Number) raw).doubleValue() != 0.0;
		}
		if (raw instanceof String) {
			String s = ((String) raw).trim();
			if (s.equalsIgnoreCase("true")) {
				return true;
			}
			if (s.equalsIgnoreCase("false")) {
				return false;
			}
		}
		return fallback;
	}

	/**
	 * Numbers and booleans are turned into text, so 42 gives "42" and 1.0 gives "1.0". Nulls, maps
	 * and lists give fallback.
	 */
	public static String strOr(Object raw, String fallback) {
		if (raw instanceof String) {
			return (String) raw;
		}
		if (raw instanceof Number || raw instanceof Boolean) {
			return String.valueOf(raw);
		}
		return fallback;
	}
}
