// Stand-in of the game (not its code): written from the mod's callers.
package net.minecraft;

/** One option's current value. */
public class class_7172<T> {

    private T value;

    public class_7172(T value) {
        this.value = value;
    }

    public T method_41753() {
        return value;
    }

    /**
     * No check or change callback runs here, unlike the game's setter.
     */
    public void set(T value) {
        this.value = value;
    }
}
