/*
 * Each call runs in one transaction, and the key stays in plain form only in memory.
 */
package com.veltenor.ai.settings;

import com.veltenor.ai.persist.EncryptionKey;
import com.veltenor.ai.persist.GenericRepository;
import com.veltenor.ai.persist.SensitiveString;

import jakarta.persistence.EntityManagerFactory;

import java.util.Optional;
import java.util.UUID;

/**
 * Holds at most one settings row. The API key is encrypted with the service's key on save and
 * decrypted on read.
 */
public class AiProviderSettingsRepository extends GenericRepository<AiProviderSettingsEntity, UUID> {
    private final EncryptionKey encryptionKey;

    public AiProviderSettingsRepository(EntityManagerFactory emf, EncryptionKey encryptionKey) {
        super(emf, AiProviderSettingsEntity.class);
        this.encryptionKey = encryptionKey;
    }

    /**
     * An empty table gives Optional.empty. A row encrypted under another key throws
     * IllegalStateException from decrypt.
     */
    public Optional<AiProviderSettingsEntity> getSettings() {
        return withTransaction(em -> em
                .createQuery("SELECT s FROM AiProviderSettingsEntity s ORDER BY s.createdAt DESC",
                        AiProviderSettingsEntity.class)
                .setMaxResults(1)
                .getResultStream()
                .findFirst()
                .map(settings -> {
                    settings.setApiKey(new SensitiveString(encryptionKey.decrypt(settings.getEncryptedApiKey())));
                    return settings;
                }));
    }

    /**
     * Replaces any stored settings with these.
     */
    @Override
    public AiProviderSettingsEntity save(AiProviderSettingsEntity settings) {
        // This runs before the transaction opens, so a null apiKey throws NullPointerException
        // here and nothing is deleted.
        settings.setEncryptedApiKey(encryptionKey.encrypt(settings.getApiKey().value()));
        return withTransaction(em -> {
            // The delete and the insert commit together, so if persist fails the delete rolls back
            // and the old row stays.
            em.createQuery("DELETE FROM AiProviderSettingsEntity").executeUpdate();
            em.persist(settings);
            return settings;
        });
    }
}
