// Stand-in of the game (not its code): written from the mod's callers.
package net.minecraft;

/** The camera perspective. */
public enum class_5498 {
    FIRST_PERSON,
    THIRD_PERSON_BACK,
    THIRD_PERSON_FRONT;

    public boolean method_31034() {
        return this == FIRST_PERSON;
    }
}
