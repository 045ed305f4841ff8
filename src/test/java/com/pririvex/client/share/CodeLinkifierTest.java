/*
 * Tests CodeLinkifier: which runs of a chat Text it turns into import links, and how many. It also
 * tests the size cap on messages and parsing of the /ccximport command. The tokens come from the
 * shared PririVex singleton, so a test can compute the command it expects.
 */
package com.pririvex.client.share;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.pririvex.client.PririVex;
import com.pririvex.compat.TextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.class_2561;
import net.minecraft.class_2583;

import org.junit.jupiter.api.Test;

class CodeLinkifierTest {
    private static final String CODE = "CCX1;~9419";
    /** Shaped like a code, but its check fails, so its import is refused. */
    private static final String BAD = "CCX1;~0000";

    /**
     * One styled segment of visited text, with the style it was visited with.
     */
    private record Run(class_2583 style, String text) { }

    private static List<Run> clickRuns(class_2561 text) {
        List<Run> runs = new ArrayList<>();
        text.method_27658((style, s) -> {
            // Only runs whose style answers non-null from method_10970 are kept; that is the value
            // runCommandOf reads the command from.
            if (style.method_10970() != null) runs.add(new Run(style, s));
            return Optional.empty();
        }, class_2583.field_24360);
        return runs;
    }

    /**
     * A run with its own click or hover is left whole; the refused code uses one of the 8 matches, so 7 codes become
     * links.
     */
    @Test
    void linksCodesOfPlainRunsWithinTheMatchBudget() {
        // The first run already has a copy action and stays one run. The second holds BAD and
        // eight CODEs: BAD uses one of the eight matches, so seven CODEs are linked and the last
        // stays plain. That gives 1 + 7 = 8 runs.
        class_2561 in = TextCompat.empty()
                .method_10852(TextCompat.withCopyToClipboard(TextCompat.literal("see " + CODE), "x"))
                .method_10852(TextCompat.literal(" " + BAD + (" " + CODE).repeat(8)));
        class_2561 out = CodeLinkifier.linkify(in);
        // Only styles change; the text stays the same.
        assertEquals(in.getString(), out.getString());
        List<Run> clicks = clickRuns(out);
        assertEquals(8, clicks.size());
        assertEquals("see " + CODE, clicks.get(0).text());
        // The code is still pending, so offering it again answers the same token the linkifier
        // got.
        String command = "/ccximport " + PririVex.get().offerImport(CODE);
        for (Run link : clicks.subList(1, 8)) {
            assertEquals(List.of(CODE, command),
                    List.of(link.text(), TextCompat.runCommandOf(link.style().method_10970())));
            assertNotNull(link.style().method_10955());
        }
        class_2561 hovered = TextCompat.withHoverText(TextCompat.literal(CODE), TextCompat.literal("x"));
        // The same instance comes back.
        assertSame(hovered, CodeLinkifier.linkify(hovered));
    }

    @Test
    void leavesMessagesOverTheCapAlone() {
        class_2561 atCap = TextCompat.literal(CODE + " ".repeat(CodeLinkifier.MAX_MESSAGE_CHARS - CODE.length()));
        // A message of exactly MAX_MESSAGE_CHARS is still processed, so a new Text comes back; one
        // more character and it is returned as it is.
        assertNotSame(atCap, CodeLinkifier.linkify(atCap));
        class_2561 over = TextCompat.literal(atCap.getString() + " ");
        assertSame(over, CodeLinkifier.linkify(over));
    }

    @Test
    void parsesOnlyPositiveTokensOfUpToNineDigits() {
        // Nine digits is the longest accepted token. Ten digits, a trailing letter, zero, another
        // command and null all answer -1.
        assertEquals(999_999_999, CodeLinkifier.parseImportCommand("/ccximport 999999999"));
        for (String bad : new String[] {null, "/trigger x 12", "/ccximport 1234567890", "/ccximport 5x",
                "/ccximport 0"}) {
            assertEquals(-1, CodeLinkifier.parseImportCommand(bad), bad);
        }
    }
}
