// Stand-in of the game (not its code): written from the mod's callers.
package net.minecraft;

/** A named key mapping (its category is not kept); counts presses until they are consumed. */
public class class_304 {

    private final String name;
    private final class_3675.class_307 type;
    private int code;
    private int presses;

    public class_304(String name, class_3675.class_307 type, int code, String category) {
        this.name = name;
        this.type = type;
        this.code = code;
    }

    /** Consumes one queued press; false when none is left. */
    public boolean method_1436() {
        if (presses == 0) return false;
        presses--;
        return true;
    }

    public void press() {
        presses++;
    }

    public String name() {
        return name;
    }

    public class_3675.class_307 type() {
        return type;
    }

    /** The bound key or mouse button code; -1 when unbound. */
    public int code() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
