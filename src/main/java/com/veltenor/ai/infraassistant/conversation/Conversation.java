/*
 * Immutable conversation record built through a Lombok builder, whose validation constraints
 * require an id, a non-blank title and timestamps not in the future, while messages carries no
 * constraint.
 */
package com.veltenor.ai.infraassistant.conversation;

import com.veltenor.ai.infraassistant.message.Message;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.PastOrPresent;

import java.time.Instant;
import java.util.List;
import java.util.UUID;

import lombok.Builder;

@Builder
public record Conversation(
        @NotNull
        UUID id,
        @NotBlank
        String title,
        @PastOrPresent
        Instant createdAt,
        @PastOrPresent
        Instant updatedAt,
        List<Message> messages
) {
}
