// Stand-in of the game (not its code): written from the mod's callers.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** The sound manager; it records the ids of the sounds played. */
public class class_1144 {

    public final List<String> played = new ArrayList<>();

    public void play(String sound) {
        played.add(sound);
    }
}
