package com.pririvex.compat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The mod's logger, handed on to the game's slf4j. Formats take {@code {}} placeholders; a
 * trailing Throwable that no placeholder takes is logged as the exception.
 */
public final class ModLog {

    private final Logger logger;

    private ModLog(Logger logger) {
        this.logger = logger;
    }

    public static ModLog get(String name) {
        return new ModLog(LoggerFactory.getLogger(name));
    }

    public void debug(String format, Object... args) {
        logger.debug(format, args);
    }

    public void info(String format, Object... args) {
        logger.info(format, args);
    }

    public void warn(String format, Object... args) {
        logger.warn(format, args);
    }

    public void error(String format, Object... args) {
        logger.error(format, args);
    }
}
