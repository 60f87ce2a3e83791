package com.veltenor.ai.infraassistant.message;

import java.time.Instant;
import java.util.UUID;

import lombok.Builder;

/**
 * A tool call of a message. A nested call names its parent by the parent's message id and index.
 */
@Builder
public record MessageToolCall(
        UUID messageId,
        int toolCallIndex,
        UUID parentMessageId,
        Integer parentToolCallIndex,
        String requestId,
        String name,
        String input,
        String output,
        Instant startTimestamp,
        Instant stopTimestamp) {
}
