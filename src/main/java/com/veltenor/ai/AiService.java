/*
 * Owns the persistence, the HTTP client and the assistant wiring for the LLM integration. The
 * constructor builds a TLS context into the shared ClientOptions, creates the HTTP client and a
 * Hibernate EntityManagerFactory, and hands that factory to the settings repository. init then
 * picks the settings source, copies stored settings into ServiceConfig when it lacks them, and
 * builds the InfraAssistantService. saveSettings follows the same path at runtime: ping the
 * provider, update ServiceConfig, rebuild the assistant, then persist. ServiceConfig is changed in
 * place and shared with the tools and the assistant built from it, and cleanup closes the factory
 * and the client.
 */
package com.veltenor.ai;

import com.veltenor.ai.infraassistant.InfraAssistantService;
import com.veltenor.ai.infraassistant.InfraAssistantTools;
import com.veltenor.ai.infraassistant.conversation.ConversationService;
import com.veltenor.ai.persist.PersistUnit;
import com.veltenor.ai.persist.SensitiveString;
import com.veltenor.ai.settings.AiProvider;
import com.veltenor.ai.settings.AiProviderSettingsEntity;
import com.veltenor.ai.settings.AiProviderSettingsRepository;
import com.galvotor.http.client.ClientOptions;
import com.galvotor.http.client.Sync;
import com.galvotor.http.client.SyncHttpClient;
import com.galvotor.ssl_utils.SSLUtils;

import jakarta.persistence.EntityManagerFactory;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.sql.DataSource;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.jpa.HibernatePersistenceProvider;

/**
 * Manages interactions with different LLM providers
 */
@Slf4j
public class AiService {
    private AiProviderSettingsRepository aiProviderSettingsRepository;
    private InfraAssistantService infraAssistantService;
    @Getter
    private SyncHttpClient syncHttpClient;
    private EntityManagerFactory entityManagerFactory;
    private ServiceConfig serviceConfig;
    private InfraAssistantTools infraAssistantTools;

    public AiService(DataSource dataSource,
                     ServiceConfig serviceConfig) {
        Objects.requireNonNull(dataSource, "Datasource must not be null");
        Objects.requireNonNull(serviceConfig, "ServiceConfig must not be null");

        this.serviceConfig = serviceConfig;

        // Build SSL context with default trust store
        SSLContext sslContext = buildSslContextWithDefaultTrustStore(this.serviceConfig.getHttpClientOptions());
        // The context must be set on the options before Sync.createClient reads them, or the
        // client would be built without it.
        this.serviceConfig.getHttpClientOptions().setSslContext(sslContext);

        this.syncHttpClient = Sync.createClient(this.serviceConfig.getHttpClientOptions());

        // This one factory serves both the settings repository and every ConversationService built
        // by initInfraAssistant, and cleanup closes it.
        entityManagerFactory = new HibernatePersistenceProvider()
                .createContainerEntityManagerFactory(new PersistUnit(dataSource), Collections.emptyMap());
        aiProviderSettingsRepository = new AiProviderSettingsRepository(entityManagerFactory, this.serviceConfig.getEncryptionKey());
    }

    /**
     * Must run after construction and before getInfraAssistantService. With no usable settings it
     * returns early and leaves the assistant unset, so getInfraAssistantService throws
     * NotConfiguredException. It throws a RuntimeException when ServiceConfig is complete and the
     * ping fails.
     */
    public void init() {
        AiProviderSettingsEntity settings = resolveAuthoritativeSettings();
        if(settings == null) {
            log.warn("No AI provider settings found. Service starting unconfigured.");
            return;
        }
        syncServiceConfigWithSettings(settings);
        // The field is still null on a first call unless initInfraAssistant already ran, so new
        // tools are built from the ServiceConfig that was just synced.
        initInfraAssistant(infraAssistantTools);
    }

    /**
     * Initializes the Ai Services
     *
     */
    public void initInfraAssistant(InfraAssistantTools infraAssistantTools) {
        // Null means tools are built from the current ServiceConfig and HTTP client; a caller may
        // pass its own tools instead.
        if (infraAssistantTools == null) {
            infraAssistantTools = new InfraAssistantTools(serviceConfig, syncHttpClient);
        }
        log.info("Initializing {}", this.getClass().getName());

        // Stored so that later rebuilds from saveSettings reuse these tools instead of creating
        // new ones.
        this.infraAssistantTools = infraAssistantTools;
        infraAssistantService = new InfraAssistantService(new ConversationService(entityManagerFactory), serviceConfig,
                infraAssistantTools);
    }

    /**
     * Return the infra assistant service - active when an llm has been configured
     * @return {@link InfraAssistantService}
     * @throws {@link NotConfiguredException} Exception is thrown if this has not yet been configured
     */
    public InfraAssistantService getInfraAssistantService()
    {
        // The repository is read on every call, so the service counts as configured only while
        // settings are stored and the assistant has been built.
        if(!isConfigured() || null == infraAssistantService) {
            throw new NotConfiguredException();
        }
        return infraAssistantService;
    }


    public void cleanup()
    {
        log.info("Begin closing AiService");
        if (null != entityManagerFactory && entityManagerFactory.isOpen()) {
            entityManagerFactory.close();
        }

        try {
            // A failure to close the client is swallowed so that cleanup still finishes; the
            // factory is already closed by this point.
            syncHttpClient.close();
        } catch (IOException ignored) {}
        log.info("Finished closing AiService");
    }

    /**
     * Validate the settings with the llm provider calling ping
     */
    private void validateSettings(AiProviderSettingsEntity entity) {
        log.debug("Validating AI provider settings for connectivity");
        // Builds a test ModelConfig with telemetry and completion storage turned off. For
        // AZURE_OPEN_AI with no Azure version in ServiceConfig, the ModelConfig constructor throws
        // IllegalArgumentException before any ping is sent.
        AiProviderValidator.validateConnection(
                new ModelConfig(entity.getApiKey(),
                        entity.getProvider(),
                        serviceConfig.getInfraAssistantModelName(),
                        entity.getLlmUrl(),
                        serviceConfig.getTimeout(),
                        false,
                        false,
                        false,
                        serviceConfig.getAzureApiVersion(),
                        serviceConfig.getMetricsRegistry()
                )
        );
    }

    private void updateServiceConfig(SensitiveString apiKey, String url, AiProvider provider) {
        log.debug("Updating the service config with AI provider settings for {}", provider);
        // Changes the shared ServiceConfig, so tools and assistants holding it see the new key,
        // URL and provider.
        serviceConfig.setApiKey(apiKey);
        serviceConfig.setLlmUrl(url);
        serviceConfig.setAiProvider(provider);
    }

    /**
     * Save settings to the database and init
     */
    public AiProviderSettingsEntity saveSettings(SensitiveString apiKey, String llmUrl, AiProvider provider) {
        AiProviderSettingsEntity settings = new AiProviderSettingsEntity();
        settings.setProvider(provider);
        settings.setApiKey(apiKey);
        settings.setLlmUrl(llmUrl);
        // Validation runs first, so a failed ping leaves ServiceConfig, the assistant and the
        // database untouched.
        validateSettings(settings);
        updateServiceConfig(apiKey, llmUrl, provider);
        initInfraAssistant(infraAssistantTools);
        // Persisting is the last step, after ServiceConfig and the assistant already carry the new
        // settings.
        return aiProviderSettingsRepository.save(settings);
    }

    /**
     * Lists saved settings
     */
    public List<AiProviderSettingsEntity> listProviderSettings() {
        // The repository returns an Optional, so this list holds zero or one entry.
        return aiProviderSettingsRepository.getSettings().map(List::of).orElse(Collections.emptyList());
    }

    /**
     * Query if the AiService is configured
     *
     * @return true if AI provider settings are stored
     */
    public boolean isConfigured() {
        log.debug("Checking if AI provider settings are configured");
        // Reads the repository rather than ServiceConfig, so settings given only in ServiceConfig
        // count as configured once init has persisted them.
        return aiProviderSettingsRepository.getSettings().isPresent();
    }

    /**
     * Determines which settings source is authoritative and resolves all configuration consistency issues
     *
     * @return The AiProviderSettingsEntity to be initialized, or null if no valid config exists
     */
    private AiProviderSettingsEntity resolveAuthoritativeSettings() {

        // ServiceConfig is complete
        if (hasCompleteConfigSettings()) {
           // Config values win over stored ones: they are pinged and saved, and the saved entity
           // is returned.
           return persistConfigToDatabase();
        }

        log.debug("Using database as authoritative source");
        // Null when nothing is stored, which init treats as unconfigured.
        return aiProviderSettingsRepository.getSettings().orElse(null);
    }

    private boolean hasCompleteConfigSettings() {
        // All four parts are required. For example, a key of only spaces or a blank URL makes the
        // config incomplete and sends init to the database.
        return serviceConfig.getApiKey() != null &&
                StringUtils.isNotBlank(serviceConfig.getApiKey().value()) &&
                serviceConfig.getAiProvider() != null &&
                StringUtils.isNotBlank(serviceConfig.getLlmUrl());
    }

    private AiProviderSettingsEntity persistConfigToDatabase() {
        log.debug("Using ServiceConfig as authoritative source - persisting to database");
        AiProviderSettingsEntity configSettings = new AiProviderSettingsEntity();
        configSettings.setProvider(serviceConfig.getAiProvider());
        configSettings.setApiKey(serviceConfig.getApiKey());
        configSettings.setLlmUrl(serviceConfig.getLlmUrl());

        validateSettings(configSettings);
        return aiProviderSettingsRepository.save(configSettings);
    }

    private void syncServiceConfigWithSettings(AiProviderSettingsEntity settings) {
        // Fills ServiceConfig only when it is incomplete, so complete config values are never
        // overwritten by stored ones.
        if (!hasCompleteConfigSettings() && settings != null) {
            log.debug("Updating ServiceConfig with database settings");
            updateServiceConfig(settings.getApiKey(), settings.getLlmUrl(), settings.getProvider());
        }
    }

    private SSLContext buildSslContextWithDefaultTrustStore(ClientOptions clientOptions) {
        try {
            String sslCaCert = clientOptions.getSslCaCert();
            // Without a CA file path, only the JVM default trust store is used.
            if (StringUtils.isEmpty(sslCaCert)) {
                // Create SSL context with default trust manager (system trust store)
                SSLContext sslContext = SSLContext.getInstance("TLS");
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(
                        TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory load the JVM default trust anchors.
                trustManagerFactory.init((KeyStore) null); // Load default trust store
                sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
                return sslContext;
            }

            // With a CA file, a new trust store receives that file's certificates plus each
            // default issuer, so both the given CA and the default CAs are trusted.
            KeyStore trustStore = SSLUtils.createKeyStore();

            // try-with-resources closes the file even when parsing fails.
            try (Reader reader = new FileReader(sslCaCert)) {
                SSLUtils.associateCertsFromReader(trustStore, "CA Certificate", reader);
            }

            // Get default trust manager and add its certificates
            TrustManagerFactory defaultTrustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            defaultTrustManagerFactory.init((KeyStore) null); // Load default CA certs

            // Add default certificates to our trust store
            for (TrustManager tm : defaultTrustManagerFactory.getTrustManagers()) {
                if (tm instanceof X509TrustManager x509TrustManager) {
                    X509Certificate[] certs = x509TrustManager.getAcceptedIssuers();
                    if (certs != null) {
                        for (int i = 0; i < certs.length; i++) {
                            // Use a unique alias for each certificate
                            String alias = "default-" + certs[i].getSerialNumber().toString(16);
                            trustStore.setCertificateEntry(alias, certs[i]);
                        }
                    }
                }
            }

            return SSLUtils.managerFactoriesToSSLContext(
                    null,
                    SSLUtils.getTrustManagerFactory(trustStore)
            );
        } catch (Exception e) {
            // Any failure, such as an unreadable CA file, is wrapped so that the constructor
            // fails.
            throw new RuntimeException("Failed to build SSL context", e);
        }
    }
}
