// Stand-in of the game (not its code): written from the mod's callers.
package net.minecraft;

import java.util.Optional;

/** Text that can be visited as styled runs of plain strings. */
public interface class_5348 {

    /** Visits each styled run, merged onto {@code style}; stops at the first present result. */
    <T> Optional<T> method_27658(class_5246<T> visitor, class_2583 style);

    /** The plain text of all runs, translated. */
    default String getString() {
        StringBuilder out = new StringBuilder();
        method_27658((style, text) -> {
            out.append(text);
            return Optional.empty();
        }, class_2583.field_24360);
        return out.toString();
    }

    /** Receives one styled run; a present result ends the visit. */
    @FunctionalInterface
    interface class_5246<T> {
        Optional<T> accept(class_2583 style, String text);
    }
}
