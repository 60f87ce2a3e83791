/*
 * Holds the mutable settings shared by the AI services: provider, API key, endpoint URLs,
 * timeouts, telemetry flags and model names. Lombok generates most accessors, but the hand-written
 * setters reject null or empty strings and non-positive integers with an IllegalArgumentException.
 * The two model-config getters combine the shared LLM settings with one purpose-specific model
 * name into a fresh ModelConfig. The encryption key is fixed at construction.
 */
package com.veltenor.ai;

import com.codahale.metrics.MetricRegistry;
import com.openai.azure.AzureOpenAIServiceVersion;
import com.openai.models.ChatModel;
import com.veltenor.ai.persist.EncryptionKey;
import com.veltenor.ai.persist.SensitiveString;
import com.veltenor.ai.settings.AiProvider;
import com.galvotor.http.client.ClientOptions;

import java.time.Duration;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

/**
 * Base configuration for AI services.
 * Contains the encryption key, default settings such as API keys, timeouts,
 * provider-specific configuration and the URLs of the shared services.
 *
 * <p>Essential default settings across all services:</p>
 * <ul>
 *   <li>apiKey - API key for authentication with the LLM provider</li>
 *   <li>aiProvider - The AI provider to use for all services</li>
 *   <li>timeout - Request timeout in seconds</li>
 *   <li>encryptionKey - Key for encrypting/decrypting secrets</li>
 * </ul>
 */
@Getter
@Setter
public class ServiceConfig {
    // Essential settings for all services
    private SensitiveString apiKey;

    private final EncryptionKey encryptionKey;

    private String llmUrl = "https://api.openai.com/v1";
    private AiProvider aiProvider = AiProvider.OPENAI;
    /**
     * Defaults to 60 seconds; the setter below takes whole seconds and converts them to a
     * Duration.
     */
    private Duration timeout = Duration.ofSeconds(60);
    private ClientOptions httpClientOptions = new ClientOptions();
    private MetricRegistry metricsRegistry;

    // Internal PE Service URLs - shared across services
    private String classifierUrl;
    private String rbacUrl;
    private String serverUrl;
    private String orchestratorUrl;
    private String puppetDBUrl;
    private String codeManagerUrl;
    private String patchingUrl;
    private String vrsUrl;
    private String licenseUrl;
    private String forgeUrl = "https://forgeapi.veltenor.com";

    /**
     * Stored as plain seconds rather than a Duration, and not passed into either ModelConfig.
     */
    private int pdbTimeoutSeconds = 120;

    private boolean includeGenAiTelemetry = true;
    private boolean includeOpenInferenceTelemetry = true;
    /**
     * No getter is generated, so this flag reaches callers only through the two ModelConfig
     * builders below.
     */
    @Getter(AccessLevel.NONE)
    private boolean storeCompletions = false;

    // Azure OpenAI API version to use when connecting to Azure OpenAI service.
    private AzureOpenAIServiceVersion azureApiVersion = AzureOpenAIServiceVersion.latestPreviewVersion();

    /**
     * Each agent has its own model name; the defaults are the library enum values rendered as
     * strings.
     */
    private String infraAssistantModelName = ChatModel.O4_MINI.toString();
    private String puppetDbAgentModelName = ChatModel.GPT_4_1.toString();

    public ServiceConfig(EncryptionKey encryptionKey) {
        this.encryptionKey = encryptionKey;
    }

    public void setClassifierUrl(String classifierUrl) {
        assertNonEmptyString("classifierUrl", classifierUrl);
        this.classifierUrl = classifierUrl;
    }

    public void setRbacUrl(String rbacUrl) {
        assertNonEmptyString("rbacUrl", rbacUrl);
        this.rbacUrl = rbacUrl;
    }

    public void setPuppetDBUrl(String puppetDBUrl) {
        assertNonEmptyString("puppetDBUrl", puppetDBUrl);
        this.puppetDBUrl = puppetDBUrl;
    }

    public void setOrchestratorUrl(String orchestratorUrl) {
        assertNonEmptyString("orchestratorUrl", orchestratorUrl);
        this.orchestratorUrl = orchestratorUrl;
    }

    public void setServerUrl(String serverUrl) {
        assertNonEmptyString("serverUrl", serverUrl);
        this.serverUrl = serverUrl;
    }

    public void setCodeManagerUrl(String codeManagerUrl) {
        assertNonEmptyString("codeManagerUrl", codeManagerUrl);
        this.codeManagerUrl = codeManagerUrl;
    }

    public void setPatchingUrl(String patchingUrl) {
        assertNonEmptyString("patchingUrl", patchingUrl);
        this.patchingUrl = patchingUrl;
    }

    public void setVrsUrl(String vrsUrl) {
        assertNonEmptyString("vrsUrl", vrsUrl);
        this.vrsUrl = vrsUrl;
    }

    public void setLicenseUrl(String licenseUrl) {
        assertNonEmptyString("licenseUrl", licenseUrl);
        this.licenseUrl = licenseUrl;
    }

    public void setForgeUrl(String forgeUrl) {
        assertNonEmptyString("forgeUrl", forgeUrl);
        this.forgeUrl = forgeUrl;
    }

    /**
     * For example, 30 becomes a 30-second Duration, while 0 or -5 throws before the field changes.
     */
    public void setTimeout(int timeoutSeconds) {
        assertPositiveNonZeroNumber("timeout", timeoutSeconds);
        this.timeout = Duration.ofSeconds(timeoutSeconds);
    }

    public void setPdbTimeoutSeconds(int pdbTimeoutSeconds) {
        assertPositiveNonZeroNumber("pdbTimeoutSeconds", pdbTimeoutSeconds);
        this.pdbTimeoutSeconds = pdbTimeoutSeconds;
    }

    /**
     * The string is checked for emptiness first, then parsed by the library's fromString.
     */
    public void setAzureApiVersion(String azureApiVersion) {
        assertNonEmptyString("azureApiVersion", azureApiVersion);
        this.azureApiVersion = AzureOpenAIServiceVersion.fromString(azureApiVersion);
    }

    /**
     * For an int, "greater than or equal to 1" in the message is equivalent to the value <= 0
     * check.
     */
    private void assertPositiveNonZeroNumber(String name, int value) {
        if (value <= 0) {
            throw new IllegalArgumentException(name + " must have a value greater than or equal to 1");
        }
    }

    /**
     * Null is tested before isEmpty so a null value gets this message instead of a
     * NullPointerException; a whitespace-only string such as " " passes.
     */
    private void assertNonEmptyString(String name, String value) {
        if (null == value || value.isEmpty()) {
            throw new IllegalArgumentException(name + " must be set to a non-empty string");
        }
    }

    /**
     * Builds a new ModelConfig on every call from the fields' current values, so reassigning a
     * field later does not change a config already built.
     */
    public ModelConfig getInfraAssistantModelConfig() {
        return new ModelConfig(apiKey,
                aiProvider,
                infraAssistantModelName,
                llmUrl,
                timeout,
                includeGenAiTelemetry,
                includeOpenInferenceTelemetry,
                storeCompletions,
                azureApiVersion,
                metricsRegistry);
    }

    /**
     * Identical to the infra assistant builder except for the model name passed in.
     */
    public ModelConfig getPuppetDbAgentModelConfig() {
        return new ModelConfig(apiKey,
                aiProvider,
                puppetDbAgentModelName,
                llmUrl,
                timeout,
                includeGenAiTelemetry,
                includeOpenInferenceTelemetry,
                storeCompletions,
                azureApiVersion,
                metricsRegistry);
    }
}
