/*
 * Holds one chat message in a conversation: who sent it, its start and stop times, its token
 * counts, a link to a parent message, its tool calls and its ordered content parts. The builder
 * assembles it, and toString renders the content parts as text.
 */
package com.veltenor.ai.infraassistant.message;

import java.time.Instant;
import java.util.List;
import java.util.UUID;

import lombok.Builder;

@Builder
public record Message(
        UUID id,
        UUID conversationId,
        MessageSender sender,
        Instant startTimestamp,
        Instant stopTimestamp,
        Integer inputTokenCount,
        Integer outputTokenCount,
        Integer cachedTokenCount,
        Integer reasoningTokenCount,
        UUID parentMessageId,
        List<MessageToolCall> toolCalls,
        List<MessageContent> messageContents) {

    public enum MessageSender {
        USER,
        ASSISTANT
    }

    /**
     * Joins the content parts in list order and ends each with a newline; messageContents must not
     * be null.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        messageContents.forEach(content -> {
            switch (content.kind()) {
                case MARKDOWN, TABLE -> builder.append(content.content());
                // PQL parts are wrapped in a triple-backtick fence, so a part q renders as the
                // fence line, q, then the closing fence.
                case PQL -> builder.append("```\n").append(content.content()).append("\n```");
            }

            builder.append('\n');
        });

        return builder.toString();
    }
}
