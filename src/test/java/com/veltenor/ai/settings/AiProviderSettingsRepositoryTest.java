/*
 * Checks that AiProviderSettingsRepository stores the API key encrypted under the key the
 * repository was built with. The saved key reads back in clear through the repository, but the raw
 * api_key column does not contain it. A repository built with a different EncryptionKey fails to
 * read the settings with IllegalStateException. The test opens and closes its own factory over the
 * cleaned database.
 */
package com.veltenor.ai.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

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
    void savesTheKeyEncryptedUnderTheServiceKey() throws Exception {
        var emf = new HibernatePersistenceProvider()
                .createContainerEntityManagerFactory(new PersistUnit(TestDb.dataSource()), Map.of());
        var repository = new AiProviderSettingsRepository(emf, new EncryptionKey("service-key"));
        repository.save(settings("the-secret", "http://localhost/v1"));

        assertEquals("the-secret", repository.getSettings().orElseThrow().getApiKey().value());
        // Plain JDBC shows the column exactly as stored, without the repository's decryption.
        try (Connection connection = TestDb.dataSource().getConnection();
             ResultSet rows = connection.createStatement().executeQuery("SELECT api_key FROM ai_provider_settings")) {
            rows.next();
            assertFalse(rows.getString(1).contains("the-secret"));
        }
        var otherKey = new AiProviderSettingsRepository(emf, new EncryptionKey("another-key"));
        assertThrows(IllegalStateException.class, otherKey::getSettings);
        emf.close();
    }

    /**
     * Builds an OPENAI settings entity with the given key and URL.
     */
    private static AiProviderSettingsEntity settings(String apiKey, String url) {
        var settings = new AiProviderSettingsEntity();
        settings.setApiKey(new SensitiveString(apiKey));
        settings.setLlmUrl(url);
        settings.setProvider(AiProvider.OPENAI);
        return settings;
    }
}
