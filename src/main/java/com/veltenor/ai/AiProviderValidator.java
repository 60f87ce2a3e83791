/*
 * Checks that a provider accepts the given credentials. It builds a bare test chat model from the
 * ModelConfig, wraps it in a one-method agent proxy through AiServices, and sends a single ping.
 * Any failure is logged and rethrown as a RuntimeException carrying the cause's message.
 */
package com.veltenor.ai;

import dev.langchain4j.model.chat.ChatModel;
import dev.langchain4j.service.AiServices;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class AiProviderValidator {

    public static void validateConnection(ModelConfig config) {
        log.debug("Validating AI provider connection for {}", config.getAiProvider());

        try {
            ChatModel model = ChatModelFactory.createTestModel(config);
            ValidationAgent agent = AiServices.builder(ValidationAgent.class)
                    .chatModel(model)
                    .build();
            agent.ping("test");
            log.debug("AI provider connection validation successful");
        } catch (Exception e) {
            log.error("AI provider connection validation failed", e);
            throw new RuntimeException("Failed to validate AI provider connection: " + e.getMessage(), e);
        }
    }

    /**
     * AiServices builds a proxy of this interface, and the proxy sends the argument to the model
     * as a user message.
     */
    private interface ValidationAgent {
        String ping(String message);
    }
}
