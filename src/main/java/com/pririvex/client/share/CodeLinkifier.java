package com.pririvex.client.share;

import com.pririvex.client.PririVex;
import com.pririvex.compat.ModLog;
import com.pririvex.compat.Platform;
import com.pririvex.compat.TextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_5250;

/**
 * Turns crosshair codes inside arriving chat messages into clickable import links.
 *
 * <p>The message is flattened into styled leaf runs; runs without an existing hover or click event
 * are scanned for codes, and each code that {@link PririVex#offerImport(String)} registers
 * becomes a link that runs the import command. Other text keeps its original style. Messages
 * longer than {@link #MAX_MESSAGE_CHARS} are left alone, at most {@link #MAX_MATCHES} matches are
 * handled per message, and any exception returns the original component.
 */
public final class CodeLinkifier {

    private static final ModLog LOG = ModLog.get(Platform.MOD_ID);

    /**
     * Messages whose flattened text exceeds this many characters are returned unchanged.
     */
    public static final int MAX_MESSAGE_CHARS = 2000;

    /**
     * Every match found uses one unit, including matches whose registration is refused.
     */
    public static final int MAX_MATCHES = 8;

    /** The command run by a link ({@code /ccximport <token>}). */
    public static final String IMPORT_COMMAND = "/ccximport";
    /**
     * Nine digits cap a token at 999,999,999, below Integer.MAX_VALUE, so parsing cannot overflow.
     */
    private static final int MAX_TOKEN_DIGITS = 9;

    /**
     * There are two code forms. One is CCX plus a digit 1 to 9, up to 160 semicolon fields and a
     * ";~" with four hex digits. The other is "0;" and a field starting with a letter, plus 1 to
     * 159 more fields. Possessive quantifiers and 12-character field caps bound backtracking. The
     * lookarounds stop a match from starting or ending inside a longer run of code characters.
     */
    private static final Pattern CODE = Pattern.compile(
            """
            (?<![A-Za-z0-9;~])CCX[1-9](?:;[0-9A-Za-z.\\-]{1,12}+){0,160}+;~[0-9A-F]{4}(?![A-Za-z0-9])\
            |(?<![A-Za-z0-9;~.\\-])0;[A-Za-z][0-9A-Za-z.\\-]{0,11}+\
            (?:;[0-9A-Za-z.\\-]{1,12}+){1,159}+(?![A-Za-z0-9;~.\\-])""");

    /**
     * A present value ends the visit early; only its presence is read.
     */
    private static final Optional<Boolean> STOP = Optional.of(Boolean.TRUE);

    private CodeLinkifier() {}

    /** Rewrites codes in {@code incoming}, or returns it unchanged. */
    public static class_2561 linkify(class_2561 incoming) {
        if (incoming == null) return null;
        try {
            return linkifyUnchecked(incoming);
        } catch (RuntimeException e) {
            LOG.warn("Crosshair code linkifier skipped a chat message", e);
            return incoming;
        }
    }

    /**
     * Parses {@code /ccximport <token>}. Returns the token, or {@code -1} for anything else.
     */
    public static int parseImportCommand(String command) {
        if (command == null) return -1;
        String prefix = IMPORT_COMMAND + " ";
        if (!command.startsWith(prefix)) return -1;
        int start = prefix.length();
        int length = command.length() - start;
        if (length < 1 || length > MAX_TOKEN_DIGITS) return -1;
        int value = 0;
        for (int i = start; i < command.length(); i++) {
            char c = command.charAt(i);
            if (c < '0' || c > '9') return -1;  // signs, spaces, extra words: all rejected
            value = value * 10 + (c - '0');     // <= 999_999_999 by the length cap: no overflow
        }
        return value > 0 ? value : -1;          // tokens are positive
    }

    /** A flattened leaf run: the style to carry, and the text the code pattern scans. */
    private static final class Leaf {
        final class_2583 style;
        final String text;

        Leaf(class_2583 style, String text) {
            this.style = style;
            this.text = text;
        }
    }

    private static class_2561 linkifyUnchecked(class_2561 incoming) {
        List<Leaf> leaves = new ArrayList<>();
        // A one-element array lets the visiting lambda update the running total.
        int[] total = new int[1];
        Optional<Boolean> stopped = incoming.method_27658((style, text) -> {
            total[0] += text.length();
            // The first run that pushes the total past the cap stops the visit, so a partial
            // message is never rewritten.
            if (total[0] > MAX_MESSAGE_CHARS) return STOP;
            if (!text.isEmpty()) leaves.add(new Leaf(style, text));
            return Optional.empty();
        }, class_2583.field_24360);
        // Returning early keeps the original component whenever nothing can be rewritten.
        if (stopped.isPresent() || !mayContainCode(leaves)) return incoming;

        class_5250 out = TextCompat.empty();
        int matchBudget = MAX_MATCHES;
        boolean linked = false;
        for (Leaf leaf : leaves) {
            // Once the budget is spent, the remaining leaves are copied through unscanned.
            if (matchBudget <= 0 || !isRewritable(leaf.style)) {
                out.method_10852(TextCompat.literal(leaf.text).method_10862(leaf.style));
                continue;
            }
            Matcher matcher = CODE.matcher(leaf.text);
            int copied = 0;
            while (matchBudget > 0 && matcher.find()) {
                matchBudget--;
                String code = matcher.group();
                int token = PririVex.get().offerImport(code);
                if (token <= 0) continue;   // registration refused: copy the text verbatim
                // Text between the previous link and this match keeps the leaf's style. Refused
                // matches fall into this span and are copied as plain text.
                if (matcher.start() > copied) {
                    out.method_10852(TextCompat.literal(leaf.text.substring(copied, matcher.start()))
                            .method_10862(leaf.style));
                }
                out.method_10852(link(code, token, leaf.style));
                copied = matcher.end();
                linked = true;
            }
            if (copied < leaf.text.length()) {
                out.method_10852(TextCompat.literal(leaf.text.substring(copied)).method_10862(leaf.style));
            }
        }
        // If no link was made, the rebuilt copy is dropped and the original component returned.
        return linked ? out : incoming;
    }

    /** Cheap substring check before any pattern matching. */
    private static boolean mayContainCode(List<Leaf> leaves) {
        for (Leaf leaf : leaves) {
            // Every pattern match contains one of these substrings, so this filter never skips a
            // message that holds a code.
            if (leaf.text.contains("CCX") || leaf.text.contains("0;")) return true;
        }
        return false;
    }

    /** Only runs without an existing hover or click event are rewritten. */
    private static boolean isRewritable(class_2583 style) {
        // Runs that already carry a hover or click event are left alone, so a link never replaces
        // them.
        return style.method_10970() == null && style.method_10969() == null;
    }

    private static class_5250 link(String code, int token, class_2583 base) {
        class_5250 link = TextCompat.literal(code).method_10862(base);
        link = TextCompat.styled(link, 0xFFFF4655, true);
        link = TextCompat.withHoverText(link, hover(token));
        link = TextCompat.withRunCommandClick(link, IMPORT_COMMAND + " " + token);
        // The click runs the import by token, while the insertion carries the full code text.
        return TextCompat.withInsertion(link, code);
    }

    private static class_2561 hover(int token) {
        class_5250 text = TextCompat.empty();
        PririVex.PendingImport pending = PririVex.get().pendingImport(token);
        // The name line is shown only for a pending import with a non-empty name.
        if (pending != null && !pending.name().isEmpty()) {
            text.method_10852(TextCompat.translatable("pririvex.chat.hover_name",
                    TextCompat.literal(pending.name())));
            text.method_10852(TextCompat.literal("\n"));
        }
        text.method_10852(TextCompat.translatable("pririvex.chat.hover_import"));
        text.method_10852(TextCompat.literal("\n"));
        text.method_10852(TextCompat.translatable("pririvex.chat.hover_insert"));
        return text;
    }

}
