/*
 * Reports a constant loader name and resolves the mod's config directory on first use: under the
 * client's field_1697 path when a client exists, else a relative config/pririvex path.
 */
package com.pririvex.compat;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import net.minecraft.class_310;

public final class Platform {

    public static final String MOD_ID = "pririvex";

    private static volatile Path configDir;

    private Platform() {}

    public static String loaderName() {
        return "fabric";
    }

    public static Path configDir() {
        Path cached = configDir;
        if (cached != null) return cached;
        class_310 mc = class_310.method_1551();
        Path dir = mc == null
                ? Paths.get("config", MOD_ID)
                : mc.field_1697.toPath().resolve("config").resolve(MOD_ID);
        try {
            Files.createDirectories(dir);
        } catch (IOException ignored) {
        }
        // Cached even when createDirectories failed, so later calls return the same path without
        // retrying.
        configDir = dir;
        return dir;
    }
}
