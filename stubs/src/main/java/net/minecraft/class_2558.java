// Stand-in of the game (not its code): written from the mod's callers.
package net.minecraft;

/** What clicking a text run does. */
public class class_2558 {

    private final class_2559 action;
    private final String value;

    public class_2558(class_2559 action, String value) {
        this.action = action;
        this.value = value;
    }

    public class_2559 method_10845() {
        return action;
    }

    public String method_10844() {
        return value;
    }

    /**
     * Only two actions exist here; the game's click event can also open a link or a file, suggest
     * a command or change a book page.
     */
    public enum class_2559 {
        /** Runs the value as a command. */
        field_11750,
        /** Copies the value to the clipboard. */
        field_21462
    }
}
