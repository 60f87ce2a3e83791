package com.veltenor.ai;

import com.codahale.metrics.MetricRegistry;
import com.sun.net.httpserver.HttpServer;
import com.veltenor.ai.persist.EncryptionKey;
import com.veltenor.ai.persist.SensitiveString;
import com.veltenor.ai.settings.AiProvider;

import clojure.java.api.Clojure;
import clojure.lang.Keyword;
import clojure.lang.RT;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

/**
 * Starts the LLM and PE stand-ins (stubs/clojure/standin) on free local ports and builds an
 * AiService pointed at them.
 */
public final class StandIns implements AutoCloseable {
    public static final String API_KEY = "test-key";

    public final HttpServer llm = start("standin.llm", 0, API_KEY);
    public final HttpServer pe = start("standin.pe", 0);
    final MetricRegistry metrics = new MetricRegistry();

    private static Object call(String ns, String name, Object... args) {
        Clojure.var("clojure.core", "require").invoke(Clojure.read(ns));
        return Clojure.var(ns, name).applyTo(RT.seq(args));
    }

    private static HttpServer start(String ns, Object... args) {
        return (HttpServer) call(ns, "start", args);
    }

    public String llmUrl() {
        return "http://localhost:" + llm.getAddress().getPort() + "/v1";
    }

    /**
     * A ServiceConfig with every PE service URL, the Forge's too, pointing at the PE stand-in, and
     * the metric registry, but no AI provider settings.
     */
    public ServiceConfig config() {
        Map<?, ?> urls = (Map<?, ?>) call("standin.pe", "urls", pe.getAddress().getPort());
        Function<String, String> url = key -> (String) urls.get(Keyword.intern(key));
        var config = new ServiceConfig(new EncryptionKey("service-key"));
        config.setServerUrl(url.apply("server-url"));
        config.setPuppetDBUrl(url.apply("puppetdb-url"));
        config.setClassifierUrl(url.apply("classifier-url"));
        config.setRbacUrl(url.apply("rbac-url"));
        config.setOrchestratorUrl(url.apply("orchestrator-url"));
        config.setCodeManagerUrl(url.apply("code-manager-url"));
        config.setPatchingUrl(url.apply("patching-url"));
        config.setVrsUrl(url.apply("vrs-url"));
        config.setLicenseUrl(url.apply("license-url"));
        config.setForgeUrl(url.apply("forge-url"));
        config.setMetricsRegistry(metrics);
        return config;
    }

    /** An AiService configured through saveSettings with the right key. */
    AiService configuredService() {
        var aiService = new AiService(TestDb.dataSource(), config());
        aiService.init();
        aiService.saveSettings(new SensitiveString(API_KEY), llmUrl(), AiProvider.OPENAI);
        return aiService;
    }

    /** A request context for the PE stand-in's admin user, without a conversation. */
    static RequestContext admin() {
        Map<?, ?> user = (Map<?, ?>) ((List<?>) call("standin.pe", "users")).get(0);
        return new RequestContext(UUID.fromString((String) user.get(Keyword.intern("id"))),
                (String) user.get(Keyword.intern("token")), null);
    }

    @Override
    public void close() {
        llm.stop(0);
        pe.stop(0);
    }
}
