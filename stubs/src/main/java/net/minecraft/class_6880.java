// Stand-in of the game (not its code): written from the mod's callers.
package net.minecraft;

import java.util.Set;
import java.util.stream.Stream;

/** A registry entry and the tags it is in. */
public interface class_6880<T> {

    Stream<class_6862<T>> method_40228();

    /** An entry registered under its id. */
    final class class_6883<T> implements class_6880<T> {

        private final Set<String> tags;

        class_6883(Set<String> tags) {
            this.tags = Set.copyOf(tags);
        }

        @Override
        public Stream<class_6862<T>> method_40228() {
            return tags.stream().map(id -> new class_6862<>(new class_2960(id)));
        }
    }
}
