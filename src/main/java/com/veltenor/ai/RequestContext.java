package com.veltenor.ai;

import java.util.UUID;

/**
 * Identifies the caller, the raw token and the conversation for one request.
 */
public record RequestContext(
        UUID subjectId,
        String token, // the original token as string representation
        UUID conversationId) {}
