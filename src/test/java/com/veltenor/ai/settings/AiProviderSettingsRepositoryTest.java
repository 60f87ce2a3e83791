package com.veltenor.ai.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.veltenor.ai.AiService;
import com.veltenor.ai.NotConfiguredException;
import com.veltenor.ai.ServiceConfig;
import com.veltenor.ai.TestDb;
import com.veltenor.ai.persist.EncryptionKey;
import com.veltenor.ai.persist.PersistUnit;
import com.veltenor.ai.persist.SensitiveString;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Map;

import org.hibernate.jpa.HibernatePersistenceProvider;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AiProviderSettingsRepositoryTest {

    @BeforeEach
    void clean() {
        TestDb.clean();
    }

    @Test
    void savesTheKeyEncryptedAndKeepsOneRow() throws Exception {
        var emf = new HibernatePersistenceProvider()
                .createContainerEntityManagerFactory(new PersistUnit(TestDb.dataSource()), Map.of());
        var repository = new AiProviderSettingsRepository(emf, new EncryptionKey("service-key"));
        repository.save(settings("first-secret", "http://localhost:1/v1"));
        repository.save(settings("second-secret", "http://localhost:2/v1"));

        var stored = repository.getSettings().orElseThrow();
        assertEquals("second-secret", stored.getApiKey().value());
        assertEquals("http://localhost:2/v1", stored.getLlmUrl());
        assertEquals(AiProvider.OPENAI, stored.getProvider());
        try (Connection connection = TestDb.dataSource().getConnection();
             ResultSet rows = connection.createStatement().executeQuery("SELECT api_key FROM ai_provider_settings")) {
            rows.next();
            assertFalse(rows.getString(1).contains("second-secret"));
            assertFalse(rows.next());
        }
        var otherKey = new AiProviderSettingsRepository(emf, new EncryptionKey("another-key"));
        assertThrows(IllegalStateException.class, otherKey::getSettings);
        emf.close();
    }

    @Test
    void aiServiceStartsUnconfiguredWithoutSettings() {
        var aiService = new AiService(TestDb.dataSource(), new ServiceConfig(new EncryptionKey("service-key")));
        aiService.init();
        assertFalse(aiService.isConfigured());
        assertThrows(NotConfiguredException.class, aiService::getInfraAssistantService);
        aiService.cleanup();
    }

    private static AiProviderSettingsEntity settings(String apiKey, String url) {
        var settings = new AiProviderSettingsEntity();
        settings.setApiKey(new SensitiveString(apiKey));
        settings.setLlmUrl(url);
        settings.setProvider(AiProvider.OPENAI);
        return settings;
    }
}
