package com.pririvex.core.codec;

import com.pririvex.core.model.CrosshairProfile;

import java.util.List;

/** What decoding a code gave: a profile with its warnings, or a short English reason. */
public final class CodecResult {
    private final CrosshairProfile profile;
    private final String reason;
    private final List<Warning> warnings;

    private CodecResult(CrosshairProfile profile, String reason, List<Warning> warnings) {
        this.profile = profile;
        this.reason = reason;
        this.warnings = List.copyOf(warnings);
    }

    static CodecResult ok(CrosshairProfile profile, List<Warning> warnings) {
        return new CodecResult(profile, null, warnings);
    }

    static CodecResult fail(String reason) {
        return new CodecResult(null, reason, List.of());
    }

    public boolean isOk() { return profile != null; }

    /** The decoded profile, or {@code fallback} when decoding failed. */
    public CrosshairProfile profileOr(CrosshairProfile fallback) { return profile != null ? profile : fallback; }

    /** Why decoding failed; null when it succeeded. */
    public String reasonOrNull() { return reason; }

    /** Never null. */
    public List<Warning> warningsOrEmpty() { return warnings; }

    /**
     * Something a code could not carry exactly. {@code subject} names the setting (or the field)
     * and {@code detail} is the value involved, "" when there is none. Each kind is shown through
     * the {@code pririvex.warning.<kind>} label.
     */
    public record Warning(Kind kind, String subject, String detail) {
        public Warning {
            subject = subject == null ? "" : subject;
            detail = detail == null ? "" : detail;
        }

        public enum Kind {
            /** A setting the other format has no place for. */
            DROPPED,
            /** A value rounded or clamped to what the other format allows; detail is what was kept. */
            APPROXIMATED,
            /** A field this build does not know, skipped. */
            UNKNOWN_FIELD,
            /** A known field whose value could not be read, skipped. */
            INVALID_VALUE
        }
    }
}
