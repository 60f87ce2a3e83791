/*
 * Immutable settings for one chat model: credentials, provider, model name, endpoint, timeout,
 * telemetry and completion-storage flags, Azure API version and a metrics registry. The
 * constructor validates its inputs and throws IllegalArgumentException before assigning any field.
 * Every instance therefore holds a non-null key and provider, a non-blank model name, an http or
 * https URL and a positive timeout.
 */
package com.veltenor.ai;

import com.codahale.metrics.MetricRegistry;
import com.openai.azure.AzureOpenAIServiceVersion;
import com.veltenor.ai.persist.SensitiveString;
import com.veltenor.ai.settings.AiProvider;

import java.net.MalformedURLException;
import java.net.URL;
import java.time.Duration;

import lombok.AccessLevel;
import lombok.Getter;

import org.apache.commons.lang3.StringUtils;

/**
 * Configuration for Langchain4j AI model providers
 */
@Getter
public class ModelConfig {

    private final SensitiveString apiKey;
    private final AiProvider aiProvider;
    private final String modelName;
    private final String baseUrl;
    private final Duration timeout;
    private final boolean includeGenAiTelemetry;
    private final boolean includeOpenInferenceTelemetry;
    /**
     * No Lombok getter is generated for this field; shouldStoreCompletions exposes the flag
     * instead.
     */
    @Getter(AccessLevel.NONE)
    private final boolean storeCompletions;
    private final AzureOpenAIServiceVersion azureApiVersion;
    private final MetricRegistry metricsRegistry;

    public ModelConfig(final SensitiveString apiKey,
                       final AiProvider aiProvider,
                       final String modelName,
                       final String baseUrl,
                       final Duration timeout,
                       final boolean includeGenAiTelemetry,
                       final boolean includeOpenInferenceTelemetry,
                       final boolean storeCompletions,
                       final AzureOpenAIServiceVersion azureApiVersion,
                       final MetricRegistry metricsRegistry) {

        validateConfiguration(apiKey, aiProvider, modelName, baseUrl, timeout, azureApiVersion);

        this.apiKey = apiKey;
        this.aiProvider = aiProvider;
        this.modelName = modelName;
        this.baseUrl = baseUrl;
        this.timeout = timeout;
        this.includeGenAiTelemetry = includeGenAiTelemetry;
        this.includeOpenInferenceTelemetry = includeOpenInferenceTelemetry;
        this.storeCompletions = storeCompletions;
        this.azureApiVersion = azureApiVersion;
        this.metricsRegistry = metricsRegistry;
    }

    private void validateConfiguration(SensitiveString apiKey, AiProvider aiProvider,
                                       String modelName, String baseUrl, Duration timeout,
                                       AzureOpenAIServiceVersion azureApiVersion) {
        // Checks run in order and the first failure wins; for example, a null key is reported even
        // if the URL is also bad.
        if (apiKey == null) {
            throw new IllegalArgumentException("API key cannot be null");
        }
        if (aiProvider == null) {
            throw new IllegalArgumentException("AI provider cannot be null");
        }
        if (StringUtils.isBlank(modelName)) {
            throw new IllegalArgumentException("Model name cannot be null or blank");
        }
        if (StringUtils.isBlank(baseUrl)) {
            throw new IllegalArgumentException("Base URL cannot be null or blank");
        }
        if (!isValidUrl(baseUrl)) {
            throw new IllegalArgumentException("Invalid base URL format: " + baseUrl);
        }
        // Zero and negative durations are rejected; Duration.ofMillis(1) passes.
        if (timeout == null || timeout.isNegative() || timeout.isZero()) {
            throw new IllegalArgumentException("Timeout must be positive, got: " + timeout);
        }

        // Validate provider-specific configuration
        if ((aiProvider == AiProvider.AZURE_OPEN_AI) && azureApiVersion == null) {
            throw new IllegalArgumentException("Azure API version is required when using Azure OpenAI provider");
        }
    }

    private boolean isValidUrl(String url) {
        try {
            new URL(url);
            return url.startsWith("http://") || url.startsWith("https://");
        } catch (MalformedURLException e) {
            return false;
        }
    }

    public boolean shouldStoreCompletions() {
        return storeCompletions;
    }
}
