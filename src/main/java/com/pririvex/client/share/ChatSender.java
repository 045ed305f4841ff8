package com.pririvex.client.share;

import com.pririvex.client.PririVex;
import com.pririvex.compat.McCompat;
import com.pririvex.compat.ModLog;
import com.pririvex.compat.Platform;
import com.pririvex.compat.TextCompat;
import com.pririvex.core.codec.CodeWriter;
import com.pririvex.core.model.CrosshairProfile;

import net.minecraft.class_2561;

/**
 * Shares a crosshair to chat by sending its code through {@link McCompat}, after checking that
 * chat is available and the code fits the length budget.
 */
public final class ChatSender {

    private static final ModLog LOG = ModLog.get(Platform.MOD_ID);

    /** Above this length the code is still sent, with a warning. */
    public static final int WARN_LENGTH = 180;

    /** Above this length the code is not sent. */
    public static final int MAX_LENGTH = 240;

    /** How sharing a crosshair currently stands. */
    public enum Verdict {OK, LONG, TOO_LONG, NOT_CONNECTED}

    private ChatSender() {}

    /** The shareable code for {@code profile} (or the active profile when {@code null}). */
    public static String codeFor(CrosshairProfile profile) {
        // A null profile resolves to the active profile, then to the default, so the encoder
        // always receives a profile.
        return CodeWriter.encode(resolve(profile));
    }

    /** Assesses sharing {@code profile}; {@link Verdict#NOT_CONNECTED} wins over the length budgets. */
    public static Verdict assess(CrosshairProfile profile) {
        // Connection is checked first, so nothing is encoded while chat is unavailable.
        if (!McCompat.canSendChat()) return Verdict.NOT_CONNECTED;
        return assessLength(codeFor(profile));
    }

    /** Checks the length of {@code code} against {@link #WARN_LENGTH} and {@link #MAX_LENGTH}. */
    public static Verdict assessLength(String code) {
        // A null code counts as length 0 and rates OK.
        int len = code == null ? 0 : code.length();
        // Both limits are exclusive: 180 characters is OK, 181 is LONG, 240 is still LONG and 241
        // is TOO_LONG.
        if (len > MAX_LENGTH) return Verdict.TOO_LONG;
        if (len > WARN_LENGTH) return Verdict.LONG;
        return Verdict.OK;
    }

    /** Localized description of a verdict for a status surface, or {@code null} for {@code OK}. */
    public static class_2561 describe(Verdict verdict) {
        if (verdict == null) return null;
        return switch (verdict) {
            case OK -> null;
            case LONG -> TextCompat.translatable("pririvex.chat.long_warning");
            case TOO_LONG -> TextCompat.translatable("pririvex.code.too_long");
            case NOT_CONNECTED -> TextCompat.translatable("pririvex.chat.not_connected");
        };
    }

    /**
     * Sends the code for {@code profile} to chat. Returns {@code false} when the code is too long
     * or chat is not available; otherwise returns the result of the send.
     */
    public static boolean send(CrosshairProfile profile) {
        String code = codeFor(profile);
        Verdict verdict = assessLength(code);
        // Unlike assess, length is checked before connection here, so an oversized code is refused
        // and logged even while offline.
        if (verdict == Verdict.TOO_LONG) {
            LOG.info("Not sharing crosshair code: {} characters exceeds the {}-character chat budget",
                    code.length(), MAX_LENGTH);
            return false;
        }
        if (!McCompat.canSendChat()) return false;
        if (verdict == Verdict.LONG) {
            LOG.info("Sharing a long crosshair code ({} characters); some servers may reject it", code.length());
        }
        return McCompat.sendChat(code);
    }

    private static CrosshairProfile resolve(CrosshairProfile profile) {
        if (profile != null) return profile;
        // The active profile is only looked up when no profile was passed.
        CrosshairProfile active = PririVex.get().activeProfile();
        return active != null ? active : CrosshairProfile.DEFAULT;
    }
}
