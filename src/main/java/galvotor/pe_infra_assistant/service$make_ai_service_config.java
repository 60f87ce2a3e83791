/*
 * Builds the ServiceConfig for the AiService from five inputs: the :llm map, the HTTP client
 * options, the service URL map, the encryption key and the metrics registry. The config starts
 * from the constructor that takes the key. Each of the nine :llm values and the ten URL values is
 * copied in through its setter only when the map holds a non-nil value for it, so an absent key
 * leaves whatever the constructor set. The client options and the registry are set with no check,
 * whatever their value.
 */
package galvotor.pe_infra_assistant;

import clojure.lang.AFunction;
import clojure.lang.Keyword;
import clojure.lang.RT;

import com.codahale.metrics.MetricRegistry;
import com.galvotor.http.client.ClientOptions;
import com.veltenor.ai.ServiceConfig;
import com.veltenor.ai.persist.EncryptionKey;
import com.veltenor.ai.persist.SensitiveString;
import com.veltenor.ai.settings.AiProvider;

import java.util.Map;
import java.util.function.BiConsumer;

/**
 * (make-ai-service-config {:keys [api-key llm-url ai-provider store-completions llm-timeout
 * pdb-timeout-seconds azure-api-version infra-assistant-model-name puppet-db-agent-model-name]}
 * http-client-options service-urls encryption-key metrics-registry): the ServiceConfig of the
 * AiService. A nil key or URL keeps the ServiceConfig default.
 */
public final class service$make_ai_service_config extends AFunction {

   /**
    * Keys of the :llm map. Each is read once with RT.get, which gives nil for a missing key and
    * for a nil map.
    */
   public static final Keyword const__0 = RT.keyword(null, "api-key");
   public static final Keyword const__1 = RT.keyword(null, "llm-url");
   public static final Keyword const__2 = RT.keyword(null, "ai-provider");
   public static final Keyword const__3 = RT.keyword(null, "store-completions");
   public static final Keyword const__4 = RT.keyword(null, "llm-timeout");
   public static final Keyword const__5 = RT.keyword(null, "pdb-timeout-seconds");
   public static final Keyword const__6 = RT.keyword(null, "azure-api-version");
   public static final Keyword const__7 = RT.keyword(null, "infra-assistant-model-name");
   public static final Keyword const__8 = RT.keyword(null, "puppet-db-agent-model-name");

   // Each service URL key and the ServiceConfig setter it goes to.
   static final Map<Keyword, BiConsumer<ServiceConfig, String>> SERVICE_URL_SETTERS = Map.of(
         RT.keyword(null, "server-url"), ServiceConfig::setServerUrl,
         RT.keyword(null, "puppetdb-url"), ServiceConfig::setPuppetDBUrl,
         RT.keyword(null, "classifier-url"), ServiceConfig::setClassifierUrl,
         RT.keyword(null, "rbac-url"), ServiceConfig::setRbacUrl,
         RT.keyword(null, "orchestrator-url"), ServiceConfig::setOrchestratorUrl,
         RT.keyword(null, "code-manager-url"), ServiceConfig::setCodeManagerUrl,
         RT.keyword(null, "patching-url"), ServiceConfig::setPatchingUrl,
         RT.keyword(null, "vrs-url"), ServiceConfig::setVrsUrl,
         RT.keyword(null, "license-url"), ServiceConfig::setLicenseUrl,
         RT.keyword(null, "forge-url"), ServiceConfig::setForgeUrl);

   /**
    * llmConfig and serviceUrls are Clojure maps, and the caller passes an empty map when the
    * config has none. The other arguments are cast to their Java types, so an argument of the
    * wrong type fails with ClassCastException.
    */
   public Object invoke(Object llmConfig, Object httpClientOptions, Object serviceUrls, Object encryptionKey,
                        Object metricsRegistry) {
      ServiceConfig config = new ServiceConfig((EncryptionKey) encryptionKey);
      Object apiKey = RT.get(llmConfig, const__0);
      Object llmUrl = RT.get(llmConfig, const__1);
      Object provider = RT.get(llmConfig, const__2);
      Object storeCompletions = RT.get(llmConfig, const__3);
      Object llmTimeout = RT.get(llmConfig, const__4);
      Object pdbTimeoutSeconds = RT.get(llmConfig, const__5);
      Object azureApiVersion = RT.get(llmConfig, const__6);
      Object infraAssistantModelName = RT.get(llmConfig, const__7);
      Object puppetDbAgentModelName = RT.get(llmConfig, const__8);
      if (apiKey != null) {
         // The key is wrapped in a SensitiveString before it reaches the config. A value that is
         // not a string fails the cast.
         config.setApiKey(new SensitiveString((String) apiKey));
      }
      if (llmUrl != null) {
         config.setLlmUrl((String) llmUrl);
      }
      if (provider != null) {
         // The string must match an AiProvider constant name exactly, case included. Any other
         // value makes valueOf throw IllegalArgumentException, and no config is returned.
         config.setAiProvider(AiProvider.valueOf((String) provider));
      }
      if (storeCompletions != null) {
         // booleanCast gives false only for Boolean false; any other non-nil value counts as true.
         // For example, the string "false" turns storage on.
         config.setStoreCompletions(RT.booleanCast(storeCompletions));
      }
      if (llmTimeout != null) {
         // intCast accepts any Number but throws IllegalArgumentException for a long outside int
         // range, so 3000000000 fails instead of wrapping to a negative timeout.
         config.setTimeout(RT.intCast(llmTimeout));
      }
      if (pdbTimeoutSeconds != null) {
         config.setPdbTimeoutSeconds(RT.intCast(pdbTimeoutSeconds));
      }
      if (azureApiVersion != null) {
         config.setAzureApiVersion((String) azureApiVersion);
      }
      if (infraAssistantModelName != null) {
         config.setInfraAssistantModelName((String) infraAssistantModelName);
      }
      if (puppetDbAgentModelName != null) {
         config.setPuppetDbAgentModelName((String) puppetDbAgentModelName);
      }
      // Unlike the optional :llm values above, this is set without a null check.
      config.setHttpClientOptions((ClientOptions) httpClientOptions);
      // Map.of iterates in no fixed order, which does not matter because each URL goes to its own
      // setter. Keys in serviceUrls that are not in the table are ignored.
      SERVICE_URL_SETTERS.forEach((key, setter) -> {
         Object url = RT.get(serviceUrls, key);
         if (url != null) {
            setter.accept(config, (String) url);
         }
      });
      config.setMetricsRegistry((MetricRegistry) metricsRegistry);
      return config;
   }
}
