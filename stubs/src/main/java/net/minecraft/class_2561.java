// Stand-in of the game (not its code): written from the mod's callers.
package net.minecraft;

import java.util.List;

/** A text component: its own content and style, followed by its siblings. */
public interface class_2561 extends class_5348 {

    static class_5250 method_43470(String text) {
        return new class_5250(text, null, null);
    }

    static class_5250 method_43473() {
        return new class_5250("", null, null);
    }

    static class_5250 method_43471(String key) {
        return new class_5250(null, key, new Object[0]);
    }

    static class_5250 method_43469(String key, Object... args) {
        return new class_5250(null, key, args);
    }

    /** This component's own style. */
    class_2583 method_10866();

    /** The components appended after this one's content. */
    List<class_2561> method_10855();
}
