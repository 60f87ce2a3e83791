package com.veltenor.ai;

import com.veltenor.ai.settings.AiProvider;

import dev.langchain4j.model.chat.Capability;
import dev.langchain4j.model.chat.ChatModel;
import dev.langchain4j.model.openaiofficial.OpenAiOfficialChatModel;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

/**
 * Factory for creating Langchain4j ChatModels based on provider configuration
 */
@Slf4j
public class ChatModelFactory {

    /**
     * Creates a ChatModel for production use with listeners and structured output features
     *
     * @param config The model configuration
     * @return A configured ChatModel instance
     */
    public static ChatModel createModel(ModelConfig config) {
        return createModel(config, false);
    }

    /**
     * Creates a ChatModel for testing without the additional features, used for connectivity checks
     *
     * @param config The model configuration
     * @return A configured ChatModel instance
     */
    public static ChatModel createTestModel(ModelConfig config) {
        return createModel(config, true);
    }

    /**
     * Every provider goes through the OpenAI official client, and the base URL selects the
     * endpoint. The null checks repeat what ModelConfig already enforces.
     */
    private static ChatModel createModel(ModelConfig config, boolean forTesting) {
        Objects.requireNonNull(config, "ModelConfig cannot be null");
        Objects.requireNonNull(config.getAiProvider(), "AI provider must be configured");
        Objects.requireNonNull(config.getApiKey(), "API key must be configured");
        Objects.requireNonNull(config.getModelName(), "Model name must be configured");

        log.debug("Creating model {} for provider: {} (test: {})",
            config.getModelName(), config.getAiProvider(), forTesting);

        return createOpenAiModel(config, forTesting);
    }

    private static ChatModel createOpenAiModel(ModelConfig config, boolean forTesting) {
        var builder = OpenAiOfficialChatModel.builder()
                .modelName(config.getModelName())
                .apiKey(config.getApiKey().value())
                .baseUrl(config.getBaseUrl())
                .timeout(config.getTimeout());

        // Azure needs a service version, and ModelConfig rejects an Azure config without one.
        if (config.getAiProvider() == AiProvider.AZURE_OPEN_AI) {
            builder.azureOpenAIServiceVersion(config.getAzureApiVersion());
        }

        // Test models skip listeners, strict tools, JSON schema output and completion storing, so
        // connectivity checks stay minimal.
        if (!forTesting) {
            addFeatures(builder, config);
        }

        return builder.build();
    }

    private static void addFeatures(OpenAiOfficialChatModel.Builder builder, ModelConfig config) {
        // Either telemetry flag adds both listeners together.
        if(config.isIncludeGenAiTelemetry() || config.isIncludeOpenInferenceTelemetry()) {
            builder.listeners(List.of(new OtelChatModelListener(config),
                    new TkMetricsListener(config)));
        }
        // Structured replies are requested as a strict JSON schema, and tool arguments are strict
        // too.
        builder.strictTools(true)
                .store(config.shouldStoreCompletions())
                .supportedCapabilities(Set.of(Capability.RESPONSE_FORMAT_JSON_SCHEMA))
                .strictJsonSchema(true);
    }

}
