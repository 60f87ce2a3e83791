/*
 * Maps the AI provider settings row and keeps the readable API key apart from the stored one. Only
 * encryptedApiKey reaches the database. Its accessors are package-private, so the repository in
 * this package is what moves the key between the two fields.
 */
package com.veltenor.ai.settings;

import com.veltenor.ai.persist.SensitiveString;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import jakarta.persistence.Transient;

import java.time.Instant;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.CreationTimestamp;

/**
 * The stored AI provider settings. The API key is held in memory as a SensitiveString and stored
 * only in encrypted form, which AiProviderSettingsRepository writes and reads.
 */
@Entity
@Getter
@Setter
@ToString
@Table(name = "ai_provider_settings")
public class AiProviderSettingsEntity {
    /**
     * The id stays null until persist, which is what sends a new entity to persist in
     * GenericRepository.save.
     */
    @Id
    @GeneratedValue
    @Setter(AccessLevel.NONE)
    private UUID id;

    @Enumerated(EnumType.STRING)
    @Column(nullable = false)
    private AiProvider provider;

    @Column(name = "llm_url", nullable = false)
    private String llmUrl;

    /**
     * After loading, this is null until the repository sets it, and toString prints it masked
     * through SensitiveString.
     */
    @Transient
    private SensitiveString apiKey;

    @Column(name = "api_key", nullable = false)
    @Getter(AccessLevel.PACKAGE)
    @Setter(AccessLevel.PACKAGE)
    @ToString.Exclude
    private String encryptedApiKey;

    /**
     * Hibernate sets this at insert and never updates it; getSettings orders by it to pick the
     * newest row.
     */
    @CreationTimestamp
    @Column(name = "created_at", nullable = false, updatable = false)
    @Setter(AccessLevel.NONE)
    private Instant createdAt;
}
