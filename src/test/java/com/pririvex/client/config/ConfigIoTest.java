/*
 * Tests ConfigIo with the file in a temporary folder and a clock read from the field now, so each
 * test moves time forward by hand. They cover the round trip through the file, save debouncing
 * with a supplier that is called only when a write happens, and recovery from an unreadable file.
 */
package com.pririvex.client.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigIoTest {
    @TempDir
    Path dir;
    /**
     * Milliseconds on the fake clock; it starts at 0 and changes only when a test changes it.
     */
    long now;

    private ConfigIo io() {
        // Each call makes a new ConfigIo over the same file and clock, so a second instance reads
        // what the first one wrote.
        return new ConfigIo(() -> dir.resolve(ConfigSchema.FILE_NAME), () -> now);
    }

    @Test
    void roundTripsThroughTheFile() throws Exception {
        ConfigIo io = io();
        // A missing file loads as the defaults.
        assertEquals(ConfigSchema.DEFAULTS, io.load());
        ConfigSchema schema = ConfigSchema.DEFAULTS.withEnabled(true)
                .withBindings(Map.of(ConfigSchema.BIND_BOW, 3)).withToursSeen(List.of("home"));
        assertTrue(io.saveNow(schema));
        // The binding is written as the integer 3, not 3.0, with a space after the colon.
        assertTrue(Files.readString(dir.resolve(ConfigSchema.FILE_NAME)).contains("\"bow\": 3"));
        assertEquals(schema, io().load());
    }

    @Test
    void debouncesAndCallsTheSupplierWhenWriting() {
        ConfigIo io = io();
        AtomicInteger calls = new AtomicInteger();
        Supplier<ConfigSchema> snapshot = () -> {
            calls.incrementAndGet();
            return ConfigSchema.DEFAULTS.withEnabled(true);
        };
        io.requestSave(snapshot);
        // A second request D - 1 ms after the first one restarts the wait, where D is
        // SAVE_DELAY_MS. At 2D - 2 only D - 1 ms have passed since that request, so nothing is
        // due; one more ms makes the save due.
        now += ConfigIo.SAVE_DELAY_MS - 1;
        io.requestSave(snapshot);
        now += ConfigIo.SAVE_DELAY_MS - 1;
        io.flushIfDue();
        assertTrue(io.isSavePending());
        // The supplier is not called when a save is requested, only when the file is written.
        assertEquals(0, calls.get());
        now++;
        io.flushIfDue();
        assertFalse(io.isSavePending());
        assertEquals(1, calls.get());
        assertTrue(io.load().enabled());

        io.requestSave(snapshot);
        io.requestSave(null);
        // After a null request the earlier supplier is never called, and flushNow answers false.
        assertFalse(io.flushNow());
        assertEquals(1, calls.get());
    }

    @Test
    void corruptFileIsKeptAsideAndDefaultsUsed() throws Exception {
        Path file = dir.resolve(ConfigSchema.FILE_NAME);
        Files.writeString(file, "{\"enabled\": tru");
        assertEquals(ConfigSchema.DEFAULTS, io().load());
        // The unreadable file is moved, not copied: its original text is now in the .bad file
        // beside it.
        assertFalse(Files.exists(file));
        assertEquals("{\"enabled\": tru", Files.readString(dir.resolve(ConfigSchema.FILE_NAME + ".bad")));
    }
}
