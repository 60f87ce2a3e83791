package com.veltenor.ai.settings;

/**
 * The LLM providers the service can use; both are reached through the OpenAI client.
 */
public enum AiProvider {
    OPENAI,
    AZURE_OPEN_AI
}
