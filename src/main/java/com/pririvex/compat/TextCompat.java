package com.pririvex.compat;

import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_5250;
import net.minecraft.class_5251;

/** Factory helpers for building Text components with click / hover events. */
public final class TextCompat {

    private TextCompat() {}

    /** A literal text component. */
    public static class_5250 literal(String s) {
        // A null string becomes an empty literal, so callers can pass an unset value without a
        // separate check.
        return class_2561.method_43470(s == null ? "" : s);
    }

    /** An empty text component (style/children filled via the helpers below). */
    public static class_5250 empty() {
        return class_2561.method_43473();
    }

    /** A translatable text component. */
    public static class_5250 translatable(String key, Object... args) {
        // A null or empty argument array takes the overload without arguments, so a missing array
        // never reaches the formatting call.
        if (args == null || args.length == 0) {
            return class_2561.method_43471(key);
        }
        return class_2561.method_43469(key, args);
    }

    /** Attaches a click-to-run-command event to {@code c}'s style. */
    public static class_5250 withRunCommandClick(class_5250 c, String command) {
        return c.method_27694(s ->
                s.method_10958(new class_2558(class_2558.class_2559.field_11750, command)));
    }

    /** The RUN_COMMAND text from a click event, or {@code null} if the event is not a command click. */
    public static String runCommandOf(class_2558 clickEvent) {
        if (clickEvent == null) {
            return null;
        }
        // Only a run-command action yields text. Copy-to-clipboard and every other action return
        // null, the same as a null event.
        return clickEvent.method_10845() == class_2558.class_2559.field_11750
                ? clickEvent.method_10844() : null;
    }

    /** Attaches a copy-to-clipboard click event to {@code c}'s style. */
    public static class_5250 withCopyToClipboard(class_5250 c, String value) {
        return c.method_27694(s ->
                s.method_10958(new class_2558(class_2558.class_2559.field_21462, value)));
    }

    /** Attaches a show-text hover event to {@code c}'s style. */
    public static class_5250 withHoverText(class_5250 c, class_2561 hover) {
        return c.method_27694(s ->
                s.method_10949(new class_2568(class_2568.class_5247.field_24342, hover)));
    }

    /** Sets the shift-click insertion text on {@code c}'s style. */
    public static class_5250 withInsertion(class_5250 c, String insertion) {
        return c.method_27694(s -> s.method_10975(insertion));
    }

    /** A component with the given RGB color and underline flag applied to its whole style. */
    public static class_5250 styled(class_5250 c, int rgb, boolean underline) {
        // Masking with 0xFFFFFF drops the alpha byte, so only RGB reaches the color. For example,
        // 0x80FF0000 becomes 0xFF0000.
        class_5251 color = class_5251.method_27717(rgb & 0xFFFFFF);
        return c.method_27694(s -> s.method_27703(color).method_30938(underline));
    }

    /** A component with the given RGB color applied (no underline). */
    public static class_5250 colored(class_5250 c, int rgb) {
        // The alpha byte is dropped here as it is in styled.
        class_5251 color = class_5251.method_27717(rgb & 0xFFFFFF);
        return c.method_27694(s -> s.method_27703(color));
    }
}
