/*
 * Tests ChatSender's verdicts on the length of a chat message and on whether a chat exists to send
 * to.
 */
package com.pririvex.client.share;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pririvex.client.share.ChatSender.Verdict;
import com.pririvex.core.model.CrosshairProfile;

import org.junit.jupiter.api.Test;

class ChatSenderTest {
    /** 240 characters may still be sent, 241 not; with no client in this JVM there is no chat to send to. */
    @Test
    void refusesPastTheBudgetAndWithoutChat() {
        // 240 characters gets LONG, not TOO_LONG, so it is still within the budget.
        assertEquals(Verdict.LONG, ChatSender.assessLength("x".repeat(240)));
        assertEquals(Verdict.TOO_LONG, ChatSender.assessLength("x".repeat(241)));
        // The test JVM has no client running, so even the default profile gets NOT_CONNECTED.
        assertEquals(Verdict.NOT_CONNECTED, ChatSender.assess(CrosshairProfile.DEFAULT));
    }
}
