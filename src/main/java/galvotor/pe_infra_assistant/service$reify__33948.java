/*
 * Implements the lifecycle that wires the assistant into its host. init reads the
 * :pe-infra-assistant section and builds everything in dependency order: the pool, the encryption
 * key, the HTTP client options with their own registry, the ServiceConfig and the AiService, then
 * the status callback. start and stop rely on init having run first, since they read :db and
 * :ai-service back from the context that init returned. Metadata lives in an immutable field, and
 * withMeta returns a new instance rather than changing this one.
 */
package galvotor.pe_infra_assistant;

import clojure.lang.IFn;
import clojure.lang.IObj;
import clojure.lang.IPersistentMap;
import clojure.lang.Keyword;
import clojure.lang.PersistentArrayMap;
import clojure.lang.RT;
import clojure.lang.Var;

import com.codahale.metrics.MetricRegistry;
import com.galvotor.http.client.ClientOptions;
import com.veltenor.ai.AiService;
import com.veltenor.ai.ServiceConfig;
import com.veltenor.ai.persist.EncryptionKey;
import com.zaxxer.hikari.HikariDataSource;

import galvotor.pe_infra_assistant.service.InfraAssistantService;

import javax.sql.DataSource;

import standin.Lifecycle;

/**
 * The pe-infra-assistant service. Its settings are read from the host config under
 * :pe-infra-assistant (:database, :migration-database, :replication-mode, :key-file, :ssl-ca-cert,
 * :llm, :service-urls, :api-prefix). init builds the database, the AiService and the status
 * callback and adds :db and :ai-service to the context; start serves the routes and schedules the
 * cleanup job; stop closes the AiService and the pool.
 */
public final class service$reify__33948 implements InfraAssistantService, Lifecycle, IObj {

   /**
    * Keys of the context, the host map and the service config. The host entries :get-in-config,
    * :get-metrics-registry, :register-status, :is-permitted?, :add-ring-handler,
    * :wrap-token-access and :interspaced are looked up and invoked as functions.
    */
   public static final Keyword const__0 = RT.keyword(null, "host");
   public static final Keyword const__1 = RT.keyword(null, "get-in-config");
   public static final Keyword const__2 = RT.keyword(null, "pe-infra-assistant");
   public static final Keyword const__3 = RT.keyword(null, "database");
   public static final Keyword const__4 = RT.keyword(null, "migration-database");
   public static final Keyword const__5 = RT.keyword(null, "replication-mode");
   public static final Keyword const__6 = RT.keyword(null, "key-file");
   public static final Keyword const__7 = RT.keyword(null, "ssl-ca-cert");
   public static final Keyword const__8 = RT.keyword(null, "llm");
   public static final Keyword const__9 = RT.keyword(null, "service-urls");
   public static final Keyword const__10 = RT.keyword(null, "api-prefix");
   public static final Keyword const__11 = RT.keyword(null, "get-metrics-registry");
   public static final Keyword const__12 = RT.keyword(null, "http-client");
   public static final Keyword const__13 = RT.keyword(null, "register-status");
   public static final Keyword const__14 = RT.keyword(null, "db");
   public static final Keyword const__15 = RT.keyword(null, "ai-service");
   public static final Keyword const__16 = RT.keyword(null, "is-permitted?");
   public static final Keyword const__17 = RT.keyword(null, "add-ring-handler");
   public static final Keyword const__18 = RT.keyword(null, "wrap-token-access");
   public static final Keyword const__19 = RT.keyword(null, "interspaced");
   /**
    * Vars are looked up by name and dereferenced with getRawRoot at each use. A new root is
    * therefore picked up on the next call, but thread-local bindings are ignored.
    */
   public static final Var const__20 = RT.var("galvotor.pe-infra-assistant.service", "make-db");
   public static final Var const__21 = RT.var("galvotor.pe-infra-assistant.service", "default-db-spec");
   public static final Var const__22 = RT.var("galvotor.pe-infra-assistant.service", "default-db-timeout");
   public static final Var const__23 = RT.var("galvotor.pe-infra-assistant.service", "default-db-check-timeout");
   public static final Var const__24 = RT.var("galvotor.pe-infra-assistant.utils", "load-or-create-key");
   public static final Var const__25 = RT.var("galvotor.pe-infra-assistant.service",
         "default-socket-timeout-milliseconds");
   public static final Var const__26 = RT.var("galvotor.pe-infra-assistant.service",
         "default-connections-per-route");
   public static final Var const__27 = RT.var("galvotor.pe-infra-assistant.service", "default-connections-total");
   public static final Var const__28 = RT.var("galvotor.pe-infra-assistant.service", "make-ai-service-config");
   public static final Var const__29 = RT.var("galvotor.pe-infra-assistant.metrics", "create-status-callback-fn");
   public static final Var const__30 = RT.var("galvotor.pe-infra-assistant.routes", "api-routes");
   public static final Var const__31 = RT.var("galvotor.pe-infra-assistant.service",
         "register-conversation-cleanup");

   /**
    * Set only in the constructor; withMeta builds a new instance instead of changing it.
    */
   final IPersistentMap __meta;

   public service$reify__33948(Object meta) {
      this.__meta = (IPersistentMap) meta;
   }

   public IPersistentMap meta() {
      return __meta;
   }

   public IObj withMeta(IPersistentMap meta) {
      return new service$reify__33948(meta);
   }

   private static Object config(Object host) {
      // Asks the host's get-in-config for the path [:pe-infra-assistant], passing an empty map as
      // the second argument. Every lookup below supplies its own default or accepts nil for a
      // missing key.
      return ((IFn) RT.get(host, const__1)).invoke(RT.vector(const__2), PersistentArrayMap.EMPTY);
   }

   public Object init(Object context) {
      Object host = RT.get(context, const__0);
      Object config = config(host);
      // Without :database the default spec is used. :migration-database in turn falls back to that
      // same spec, so migrations run against the main database unless a separate one is
      // configured. The null final argument means make-db calls no bootstrapping function.
      Object dbSpec = RT.get(config, const__3, const__21.getRawRoot());
      DataSource db = (DataSource) ((IFn) const__20.getRawRoot()).invoke(dbSpec, RT.get(config, const__4, dbSpec),
            const__22.getRawRoot(), const__23.getRawRoot(), RT.get(config, const__5), null);
      // The key string comes from load-or-create-key, so the first start writes a new key file. A
      // nil :key-file is passed on unchanged.
      EncryptionKey encryptionKey =
            new EncryptionKey((String) ((IFn) const__24.getRawRoot()).invoke(RT.get(config, const__6)));
      // Two registries come from the host: one under :pe-infra-assistant for the service and one
      // under :http-client for the outbound client. Both are passed to the status callback.
      IFn getMetricsRegistry = (IFn) RT.get(host, const__11);
      MetricRegistry metricsRegistry = (MetricRegistry) getMetricsRegistry.invoke(const__2);
      MetricRegistry httpMetrics = (MetricRegistry) getMetricsRegistry.invoke(const__12);
      // The outbound HTTP client gets the optional CA certificate path, the socket timeout and the
      // connection limits. All limits come from Var defaults and cannot be overridden from config.
      ClientOptions clientOptions = new ClientOptions();
      clientOptions.setSslCaCert((String) RT.get(config, const__7));
      clientOptions.setSocketTimeoutMilliseconds(RT.intCast(const__25.getRawRoot()));
      clientOptions.setMaxConnectionsPerRoute(RT.intCast(const__26.getRawRoot()));
      clientOptions.setMaxConnectionsTotal(RT.intCast(const__27.getRawRoot()));
      clientOptions.setMetricRegistry(httpMetrics);
      // Missing :llm and :service-urls sections are passed as empty maps, so
      // make-ai-service-config keeps every ServiceConfig default.
      ServiceConfig serviceConfig = (ServiceConfig) ((IFn) const__28.getRawRoot()).invoke(
            RT.get(config, const__8, PersistentArrayMap.EMPTY), clientOptions,
            RT.get(config, const__9, PersistentArrayMap.EMPTY), encryptionKey, metricsRegistry);
      // The AiService is initialised before it is given to the status callback and stored in the
      // context.
      AiService aiService = new AiService(db, serviceConfig);
      aiService.init();
      ((IFn) RT.get(host, const__13)).invoke("pe-infra-assistant",
            ((IFn) const__29.getRawRoot()).invoke(httpMetrics, metricsRegistry, db, aiService));
      // start and stop read these two keys back from the context, so they are the only route to
      // the pool and the service after init.
      return RT.assoc(RT.assoc(context, const__14, db), const__15, aiService);
   }

   public Object start(Object context) {
      Object host = RT.get(context, const__0);
      // The default prefix applies when :api-prefix is absent. The same value is given to the
      // routes and used as the mount path.
      Object apiPrefix = RT.get(config(host), const__10, "/pe-infra-assistant/v1");
      Object aiService = RT.get(context, const__15);
      // The routes receive the prefix, the host's permission check and the AiService. The handler
      // is wrapped by the host's token-access wrapper before it is mounted, and the cleanup job is
      // scheduled afterwards.
      Object handler = ((IFn) const__30.getRawRoot()).invoke(RT.mapUniqueKeys(const__10, apiPrefix, const__16,
            RT.get(host, const__16), const__15, aiService));
      ((IFn) RT.get(host, const__17)).invoke(((IFn) RT.get(host, const__18)).invoke(handler), apiPrefix);
      ((IFn) const__31.getRawRoot()).invoke(RT.get(host, const__19), aiService);
      return context;
   }

   /**
    * Each resource is checked for nil, so stop also works on a context that never got them. The
    * AiService is cleaned up before the pool it uses is closed.
    */
   public Object stop(Object context) {
      AiService aiService = (AiService) RT.get(context, const__15);
      if (aiService != null) {
         aiService.cleanup();
      }
      HikariDataSource db = (HikariDataSource) RT.get(context, const__14);
      if (db != null) {
         db.close();
      }
      return context;
   }
}
