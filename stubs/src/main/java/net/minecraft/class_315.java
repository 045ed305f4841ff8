// Stand-in of the game (not its code): written from the mod's callers.
package net.minecraft;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The game options: the key mappings, the attack indicator and the perspective. Constructing them
 * loads {@code options.txt} from the game directory through {@link #method_1636}.
 */
public class class_315 {

    public final class_304 attackKey = new class_304("key.attack", class_3675.class_307.MOUSE, 0,
            "key.categories.gameplay");
    public final class_304[] field_1839 = {attackKey};

    private final class_7172<class_4061> attackIndicator = new class_7172<>(class_4061.field_18152);
    private final File optionsFile;
    private class_5498 perspective = class_5498.FIRST_PERSON;

    public class_315(File gameDir) {
        this.optionsFile = new File(gameDir, "options.txt");
        method_1636();
    }

    public class_7172<class_4061> method_42565() {
        return attackIndicator;
    }

    public class_5498 method_31044() {
        return perspective;
    }

    public void setPerspective(class_5498 perspective) {
        this.perspective = perspective;
    }

    /**
     * Reads {@code options.txt} if present: {@code attackIndicator:<0 off|1 crosshair|2 hotbar>}
     * and {@code key_<mapping name>:<key code>} lines; anything else is ignored.
     */
    public void method_1636() {
        Path path = optionsFile.toPath();
        if (!Files.isRegularFile(path)) return;
        try {
            for (String line : Files.readAllLines(path, StandardCharsets.UTF_8)) {
                int colon = line.indexOf(':');
                if (colon < 0) continue;
                String name = line.substring(0, colon);
                String value = line.substring(colon + 1).trim();
                try {
                    if (name.equals("attackIndicator")) {
                        attackIndicator.set(class_4061.values()[Integer.parseInt(value)]);
                    }
                    for (class_304 mapping : field_1839) {
                        // Only the attack mapping is in field_1839 here, where the game lists all
                        // its key mappings; key values are read as integers, but the game writes
                        // them as names such as key.mouse.left, so such a line fails and is
                        // skipped.
                        if (name.equals("key_" + mapping.name())) mapping.setCode(Integer.parseInt(value));
                    }
                } catch (RuntimeException e) {
                    System.err.println("Skipping bad option " + line + ": " + e);
                }
            }
        } catch (IOException e) {
            System.err.println("Could not read " + path + ": " + e);
        }
    }
}
