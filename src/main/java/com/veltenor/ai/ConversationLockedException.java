/*
 * Signals that a conversation is already busy processing another message.
 */
package com.veltenor.ai;

import java.time.Duration;
import java.util.UUID;

public class ConversationLockedException extends RuntimeException {

    public ConversationLockedException(UUID conversationId, Duration maxLockDuration) {
        // toMinutes truncates, so 90 seconds shows as 1 minute(s) and 30 seconds as 0.
        super(String.format(
                "A message for conversation '%s' is currently being processed. This may take up to %d minute(s).",
                conversationId,
                maxLockDuration.toMinutes()));
    }
}
