/*
 * Tests the argument checks in ModelConfig's constructor and in ServiceConfig's setters. Each
 * rejected value must raise an IllegalArgumentException with an exact message, and accepted values
 * must carry through to the model configs derived from a ServiceConfig.
 */
package com.veltenor.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.openai.azure.AzureOpenAIServiceVersion;
import com.veltenor.ai.persist.EncryptionKey;
import com.veltenor.ai.persist.SensitiveString;
import com.veltenor.ai.settings.AiProvider;

import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class ConfigValidationTest {
    private static final SensitiveString KEY = new SensitiveString("key");
    private static final AzureOpenAIServiceVersion VERSION = AzureOpenAIServiceVersion.fromString("2024-10-21");

    /**
     * Fixes the model name and the three boolean flags, so each case varies only the key,
     * provider, URL, timeout and Azure version.
     */
    private static ModelConfig model(SensitiveString key, AiProvider provider, String url, Duration timeout,
                                     AzureOpenAIServiceVersion version) {
        return new ModelConfig(key, provider, "o4-mini", url, timeout, false, false, false, version, null);
    }

    /**
     * Requires exactly an IllegalArgumentException and compares its whole message, so rewording
     * any message breaks these tests.
     */
    private static void assertRejected(String message, Executable executable) {
        assertEquals(message, assertThrows(IllegalArgumentException.class, executable).getMessage());
    }

    @Test
    void modelConfigRejectsIncompleteOrInvalidSettings() {
        Duration second = Duration.ofSeconds(1);
        assertRejected("API key cannot be null", () -> model(null, AiProvider.OPENAI, "http://localhost", second, null));
        // A blank URL is refused with the same message as a null one.
        assertRejected("Base URL cannot be null or blank", () -> model(KEY, AiProvider.OPENAI, " ", second, null));
        // Both a non-HTTP scheme and a URL with no scheme are refused, and the message repeats the
        // input.
        assertRejected("Invalid base URL format: ftp://localhost",
                () -> model(KEY, AiProvider.OPENAI, "ftp://localhost", second, null));
        assertRejected("Invalid base URL format: localhost:8080",
                () -> model(KEY, AiProvider.OPENAI, "localhost:8080", second, null));
        // A zero timeout is refused as not positive; the message prints the Duration in ISO-8601
        // form, PT0S.
        assertRejected("Timeout must be positive, got: PT0S",
                () -> model(KEY, AiProvider.OPENAI, "http://localhost", Duration.ZERO, null));
        // The Azure provider requires a version, while the OPENAI cases above accept null.
        assertRejected("Azure API version is required when using Azure OpenAI provider",
                () -> model(KEY, AiProvider.AZURE_OPEN_AI, "https://localhost", second, null));

        // An https URL with a path is accepted, and an Azure config keeps the version it was
        // given, even over plain http.
        model(KEY, AiProvider.OPENAI, "https://localhost/v1", second, null);
        assertEquals(VERSION, model(KEY, AiProvider.AZURE_OPEN_AI, "http://localhost", second, VERSION).getAzureApiVersion());
    }

    @Test
    void serviceConfigSettersRejectEmptyValuesAndNonPositiveNumbers() {
        // The setters check their value when called, so each bad value throws at assignment
        // instead of when a model config is built.
        var config = new ServiceConfig(new EncryptionKey("key"));
        assertRejected("classifierUrl must be set to a non-empty string", () -> config.setClassifierUrl(""));
        assertRejected("puppetDBUrl must be set to a non-empty string", () -> config.setPuppetDBUrl(null));
        assertRejected("timeout must have a value greater than or equal to 1", () -> config.setTimeout(0));

        config.setTimeout(30);
        config.setAzureApiVersion("2024-10-21");
        config.setAiProvider(AiProvider.AZURE_OPEN_AI);
        config.setApiKey(KEY);
        // The PuppetDB agent's model config is built from the service config's current values,
        // turning the timeout of 30 into Duration.ofSeconds(30).
        ModelConfig modelConfig = config.getPuppetDbAgentModelConfig();
        assertEquals(Duration.ofSeconds(30), modelConfig.getTimeout());
        assertEquals("2024-10-21", modelConfig.getAzureApiVersion().value());
        // setApiKey(null) is itself accepted; the null is refused only when a model config is
        // built from the service config.
        assertRejected("API key cannot be null", () -> {
            config.setApiKey(null);
            config.getInfraAssistantModelConfig();
        });
    }
}
