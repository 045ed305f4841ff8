// Stand-in of the game (not its code): written from the mod's callers.
package net.minecraft;

/** A text component. */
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
}
