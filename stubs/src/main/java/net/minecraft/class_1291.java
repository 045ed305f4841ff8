// Stand-in of the game (not its code): written from the mod's callers.
package net.minecraft;

/** A status effect. */
public class class_1291 {

    private final String id;

    public class_1291(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
