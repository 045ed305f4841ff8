// Stand-in of the game (not its code): written from the mod's callers.
package net.minecraft;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** A registry of values by id. */
public class class_2348<T> {

    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> ids = new HashMap<>();

    public T register(class_2960 id, T value) {
        byId.put(id, value);
        ids.put(value, id);
        return value;
    }

    /** The id of {@code value}; null when it isn't registered. */
    public class_2960 method_10221(T value) {
        // This stub returns null for an unregistered value; the game's defaulted item registry
        // returns its default id, minecraft:air, instead.
        return ids.get(value);
    }

    /** The value registered under {@code id} ("namespace:path"); null when there is none. */
    public T get(String id) {
        return byId.get(new class_2960(id));
    }
}
