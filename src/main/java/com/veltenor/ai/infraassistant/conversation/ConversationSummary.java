/*
 * Immutable conversation list row with ID, title, creation and update instants, plus a builder.
 */
package com.veltenor.ai.infraassistant.conversation;

import java.time.Instant;
import java.util.UUID;

import lombok.Builder;

@Builder
public record ConversationSummary(UUID id, String title, Instant createdAt, Instant updatedAt) {}
