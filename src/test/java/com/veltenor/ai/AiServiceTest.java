package com.veltenor.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.veltenor.ai.persist.SensitiveString;
import com.veltenor.ai.settings.AiProvider;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AiServiceTest {
    private StandIns standIns;
    /**
     * Every service a test creates is kept here, so tearDown can release it even when an assertion
     * fails partway through.
     */
    private final List<AiService> services = new ArrayList<>();

    @BeforeEach
    void setUp() {
        // Truncating conversations and provider settings first stops settings saved by an earlier
        // test from configuring this test's service at init.
        TestDb.clean();
        standIns = new StandIns();
    }

    @AfterEach
    void tearDown() {
        services.forEach(AiService::cleanup);
        standIns.close();
    }

    private AiService service(ServiceConfig config) {
        var aiService = new AiService(TestDb.dataSource(), config);
        services.add(aiService);
        return aiService;
    }

    @Test
    void saveSettingsPingsTheProviderAndConfiguresTheService() {
        var config = standIns.config();
        var aiService = service(config);
        aiService.init();

        var refused = assertThrows(RuntimeException.class, () -> aiService.saveSettings(
                new SensitiveString("wrong-key"), standIns.llmUrl(), AiProvider.OPENAI));
        assertTrue(refused.getMessage().startsWith("Failed to validate AI provider connection: 401"), refused.getMessage());
        assertFalse(aiService.isConfigured());
        assertTrue(aiService.listProviderSettings().isEmpty());
        // An unconfigured service throws NotConfiguredException instead of handing out an
        // assistant.
        assertThrows(NotConfiguredException.class, aiService::getInfraAssistantService);

        aiService.saveSettings(new SensitiveString(StandIns.API_KEY), standIns.llmUrl(), AiProvider.OPENAI);
        assertTrue(aiService.isConfigured());
        assertNotNull(aiService.getInfraAssistantService());

        // The Azure provider needs an API version, so one is set on the config before switching
        // providers.
        config.setAzureApiVersion("2024-10-21");
        aiService.saveSettings(new SensitiveString(StandIns.API_KEY), standIns.llmUrl(), AiProvider.AZURE_OPEN_AI);
        // Saving again replaces the stored row instead of adding one. A single entry remains, now
        // for Azure, and its URL and key read back as their plain values.
        var stored = aiService.listProviderSettings();
        assertEquals(1, stored.size());
        assertEquals(AiProvider.AZURE_OPEN_AI, stored.get(0).getProvider());
        assertEquals(standIns.llmUrl(), stored.get(0).getLlmUrl());
        assertEquals(StandIns.API_KEY, stored.get(0).getApiKey().value());
    }

    @Test
    void initSavesACompleteConfigAndFillsAnIncompleteOneFromTheDatabase() {
        // A config that already has a key and URL is checked and written to the database by init.
        var complete = standIns.config();
        complete.setApiKey(new SensitiveString(StandIns.API_KEY));
        complete.setLlmUrl(standIns.llmUrl());
        service(complete).init();

        // A second service whose config has no provider settings fills that config from the
        // database at init, and can then hold a conversation.
        var incomplete = standIns.config();
        var restarted = service(incomplete);
        restarted.init();
        assertEquals(StandIns.API_KEY, incomplete.getApiKey().value());
        assertEquals(standIns.llmUrl(), incomplete.getLlmUrl());
        var conversation = restarted.getInfraAssistantService().createConversation(StandIns.admin(), "Hello");
        assertEquals("Hello", conversation.title());

        // A config with a wrong key fails init's connection check, and the settings stored earlier
        // are left unchanged.
        var wrongKey = standIns.config();
        wrongKey.setApiKey(new SensitiveString("wrong-key"));
        wrongKey.setLlmUrl(standIns.llmUrl());
        assertThrows(RuntimeException.class, service(wrongKey)::init);
        assertEquals(StandIns.API_KEY, restarted.listProviderSettings().get(0).getApiKey().value());
    }

    @Test
    void listenersRecordEachModelCall() {
        // configuredService does not go through service(), so the service is registered by hand
        // for cleanup.
        var aiService = standIns.configuredService();
        services.add(aiService);
        // The question names a tool, so one model call ends in a tool call and a later one ends
        // with a stop, as the finish-reason meters show.
        aiService.getInfraAssistantService().createConversation(StandIns.admin(), "getCurrentUser");

        var metrics = standIns.metrics;
        assertEquals(1, metrics.meter("newQuestions").getCount());
        assertEquals(1, metrics.meter("toolExecution.getCurrentUser").getCount());
        assertEquals(1, metrics.meter("finishReason.TOOL_EXECUTION").getCount());
        assertEquals(1, metrics.meter("finishReason.STOP").getCount());
        // A new conversation has no earlier history, so the historical depth is 0, while the
        // exchange depth reaches 4.
        assertEquals(0, metrics.histogram("chatDepth.historical").getSnapshot().getMax());
        assertEquals(4, metrics.histogram("chatDepth.exchange").getSnapshot().getMax());
        // Each token-count histogram holds exactly one sample, even though two finish reasons were
        // recorded.
        for (String tokens : List.of("input", "output", "total", "cached", "reasoning")) {
            assertEquals(1, metrics.histogram("tokenCount." + tokens).getCount(), tokens);
        }
        assertTrue(metrics.histogram("tokenCount.output").getSnapshot().getMax() > 0);
    }
}
