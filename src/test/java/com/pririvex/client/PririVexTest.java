/*
 * Checks the PririVex singleton's session import tokens, first through direct calls and then
 * through a full game run, where a new connection must drop the pending chat imports.
 */
package com.pririvex.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pririvex.GameRun;
import com.pririvex.core.codec.CodeWriter;
import com.pririvex.core.model.CrosshairProfile;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PririVexTest {
    @TempDir
    Path dir;

    /**
     * Giving each profile its own name T<i> makes each code different, so each one gets its own
     * token.
     */
    private static String code(int i) {
        return CodeWriter.encode(CrosshairProfile.DEFAULT.withName("T" + i));
    }

    /** A chat code keeps its token until taken; an unreadable one gets none; past 64 the oldest is dropped. */
    @Test
    void importTokensAreReusedTakenAndEvicted() {
        PririVex cc = PririVex.get();
        // The singleton is shared across tests, so clearing it first makes the count below start
        // from zero.
        cc.clearSessionTokens();
        int first = cc.offerImport(code(0));
        // Surrounding whitespace is ignored, and a code still pending gets its old token back.
        assertEquals(first, cc.offerImport(" " + code(0) + "\n"));
        assertEquals(-1, cc.offerImport("CCX1;~0000"));
        assertEquals("T0", cc.takeImport(first).name());
        // Once a token is taken, offering the same code again issues a fresh token.
        int second = cc.offerImport(code(0));
        assertNotEquals(first, second);
        // With second still pending, 64 new codes make 65 pending in total; the cap keeps 64 and
        // drops second, the oldest.
        for (int i = 1; i <= PririVex.MAX_SESSION_TOKENS; i++) cc.offerImport(code(i));
        assertEquals(PririVex.MAX_SESSION_TOKENS, cc.sessionTokenCount());
        assertNull(cc.pendingImport(second));
    }

    /** Through the start: a new connection drops the pending imports, so an old chat link opens a notice. */
    @Test
    void aNewConnectionEndsTheChatLinks() throws Exception {
        // The script joins, receives a chat line with a code, joins again, ticks, clicks the link
        // starting with CCX1 and reports the open screen.
        List<String> out = new GameRun(dir).run("join", "chat <Ann> " + code(0), "join", "tick", "chatclick CCX1",
                "screen");
        assertTrue(out.stream().anyMatch(l -> l.startsWith("screen GuiBootstrap$NoticeScreen ")), out::toString);
    }
}
