/*
 * Exercises the assistant's Clojure schemas, utils and metrics namespaces from JUnit. It loads
 * them once through clojure.core/require and then reaches each function or schema by Clojure.var
 * or RT.var. Schema tests feed reader-parsed literals to schema.core/validate and turn a thrown
 * schema error into false. The key test calls load-or-create-key twice on one temp file. The
 * status tests build the status callback and walk its nested result with the get helper, after the
 * debug test has pushed one HTTP GET and one chat exchange plus one error through the metric
 * sources.
 */
package galvotor.pe_infra_assistant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import clojure.java.api.Clojure;
import clojure.lang.ExceptionInfo;
import clojure.lang.IFn;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Sorted;

import com.codahale.metrics.MetricRegistry;
import com.galvotor.http.client.RequestOptions;
import com.sun.net.httpserver.HttpServer;
import com.veltenor.ai.AiService;
import com.veltenor.ai.ServiceConfig;
import com.veltenor.ai.TestDb;
import com.veltenor.ai.TkMetricsListener;
import com.veltenor.ai.persist.EncryptionKey;
import com.veltenor.ai.persist.SensitiveString;

import dev.langchain4j.data.message.AiMessage;
import dev.langchain4j.data.message.SystemMessage;
import dev.langchain4j.data.message.UserMessage;
import dev.langchain4j.model.ModelProvider;
import dev.langchain4j.model.chat.listener.ChatModelErrorContext;
import dev.langchain4j.model.chat.listener.ChatModelRequestContext;
import dev.langchain4j.model.chat.listener.ChatModelResponseContext;
import dev.langchain4j.model.chat.request.ChatRequest;
import dev.langchain4j.model.chat.response.ChatResponse;
import dev.langchain4j.model.output.FinishReason;
import dev.langchain4j.model.output.TokenUsage;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.TimeoutException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.postgresql.ds.PGSimpleDataSource;

class SchemasUtilsMetricsTest {
    /**
     * Namespace prefix, ending in a dot so that "schemas", "utils" or "metrics" can be appended;
     * the Clojure names use hyphens where the Java package uses an underscore.
     */
    private static final String NS = "galvotor.pe-infra-assistant.";

    @BeforeAll
    static void requireNamespaces() {
        // Each namespace must be required before any Clojure.var lookup into it resolves to a
        // bound function; Clojure.read turns each name string into the symbol require expects.
        IFn require = Clojure.var("clojure.core", "require");
        for (String ns : new String[]{"schemas", "utils", "metrics"}) {
            require.invoke(Clojure.read(NS + ns));
        }
    }

    @BeforeEach
    void cleanDb() {
        TestDb.clean();
    }

    @Test
    void requestSchemasAcceptAndRejectAsDocumented() {
        // The key here is the string "order", not a keyword, and the schema is expected to reject
        // it.
        assertFalse(valid("PaginationParams", "{\"order\" \"ASC\"}"));

        // Only the provider value differs between these two maps, so AZURE_OPEN_AI passing and
        // ANTHROPIC failing pins the provider check itself.
        assertTrue(valid("CreateAiProviderSettingsRequest", "{:api_key \"k\" :url \"http://localhost/v1\" :provider \"AZURE_OPEN_AI\"}"));
        assertFalse(valid("CreateAiProviderSettingsRequest", "{:api_key \"k\" :url \"http://localhost/v1\" :provider \"ANTHROPIC\"}"));

        // Template whose %s receives the content literal; the random UUID only fills :message_id
        // with a well-formed value.
        String content = "{:message_id \"" + UUID.randomUUID() + "\" :content_index 0 :kind \"TABLE\" :content %s}";
        // A plain string content passes even though :kind is TABLE.
        assertTrue(valid("MessageContent", content.formatted("\"text\"")));
        assertTrue(valid("MessageContent", content.formatted("{:headers [{:id \"a\" :name \"A\"}] :data [{:a 1}]}")));
        // This header lacks :name, which is the only difference from the accepted table above.
        assertFalse(valid("MessageContent", content.formatted("{:headers [{:id \"a\"}] :data []}")));
        assertFalse(valid("MessageContent", content.formatted("5")));
    }

    @Test
    void loadOrCreateKeyWritesA512BitKeyOnceAndKeepsIt(@TempDir Path dir) throws Exception {
        // The ssl subfolder is not created beforehand, so the call has to write into a folder that
        // does not exist yet.
        Path keyFile = dir.resolve("ssl/encryption.key");
        IFn loadOrCreateKey = Clojure.var(NS + "utils", "load-or-create-key");

        String key = (String) loadOrCreateKey.invoke(keyFile.toString());

        // The file holds exactly the returned text, with nothing such as a trailing newline added.
        assertEquals(key, Files.readString(keyFile));
        // The character class has no '=', so the key must be unpadded base64url.
        assertTrue(key.matches("[A-Za-z0-9_-]+"), key);
        // Decoding must give 64 bytes, which is 512 bits; unpadded, that is 86 characters.
        assertEquals(64, Base64.getUrlDecoder().decode(key).length);
        // A second call on the existing file must return the stored key rather than a new one.
        assertEquals(key, loadOrCreateKey.invoke(keyFile.toString()));
    }

    @Test
    void debugStatusReportsAiServiceAndHttpClientMetrics() throws Exception {
        // Separate registries let the asserts tell HTTP client timers apart from AI service
        // metrics.
        MetricRegistry httpRegistry = new MetricRegistry();
        MetricRegistry aiRegistry = new MetricRegistry();
        ServiceConfig config = new ServiceConfig(new EncryptionKey("status-test-key"));
        config.getHttpClientOptions().setMetricRegistry(httpRegistry);
        config.setMetricsRegistry(aiRegistry);
        config.setApiKey(new SensitiveString("sk-test"));
        AiService aiService = new AiService(TestDb.dataSource(), config);

        // Port 0 lets the system pick a free port, which is read back at 114.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            // A length of -1 sends the 204 with no body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://localhost:" + server.getAddress().getPort() + "/pdb/query/v4";
            // The query string is sent, but the timer's url at 132 is expected without it.
            aiService.getSyncHttpClient().get(new RequestOptions(URI.create(url + "?query=nodes")));
            recordOneExchangeAndOneError(new TkMetricsListener(config.getInfraAssistantModelConfig()));

            // Returns a function of the detail level; :debug adds the metrics section and :info
            // leaves it out (checked at 136).
            IFn callback = (IFn) Clojure.var(NS + "metrics", "create-status-callback-fn")
                    .invoke(httpRegistry, aiRegistry, TestDb.dataSource(), aiService);
            Object status = callback.invoke(kw("debug"));

            assertEquals(kw("running"), get(status, "state"));
            assertEquals(Boolean.FALSE, get(status, "status", "configured"));
            Object ai = get(status, "status", "metrics", "ai-service");
            assertEquals(1L, get(ai, "new-questions", "newQuestions"));
            assertEquals(1L, get(ai, "errors", "errors.total"));
            assertEquals(1L, get(ai, "errors", "errors.TimeoutException"));
            assertEquals(1L, get(ai, "finish-reasons", "finishReason.STOP"));
            // The max depth of 2 matches the request's two messages, one system and one user.
            assertEquals(2L, get(ai, "chat-depth", "chatDepth.exchange", "max"));
            // The total of 7 is the 3 input plus 4 output tokens given to TokenUsage.
            assertEquals(7L, get(ai, "token-counts", "tokenCount.total", "max"));
            // The http-client metrics are a sequence of timers, and the single GET makes one, so
            // the first is the only entry.
            Object timer = RT.first(get(status, "status", "metrics", "http-client"));
            assertEquals(url, get(timer, "url"));
            assertEquals("GET", get(timer, "method"));
            assertEquals(1L, get(timer, "count"));

            assertNull(get(callback.invoke(kw("info")), "status", "metrics"));
        } finally {
            server.stop(0);
            aiService.cleanup();
        }
    }

    @Test
    void statusIsErrorWhenTheDatabaseIsUnreachable() throws Exception {
        PGSimpleDataSource unreachable = new PGSimpleDataSource();
        // Binding port 0 reserves a free port only until the try block closes the socket, so
        // nothing listens on the port the data source then targets.
        try (ServerSocket socket = new ServerSocket(0)) {
            unreachable.setServerNames(new String[]{"localhost"});
            unreachable.setPortNumbers(new int[]{socket.getLocalPort()});
        }
        unreachable.setDatabaseName("pe_infra_assistant_test");

        IFn callback = (IFn) Clojure.var(NS + "metrics", "create-status-callback-fn")
                .invoke(new MetricRegistry(), new MetricRegistry(), unreachable, null);
        Object status = callback.invoke(kw("info"));

        assertEquals(kw("error"), get(status, "state"));
        assertEquals(Boolean.FALSE, get(status, "status", "database-up"));
    }

    /**
     * Sends onRequest, onResponse and onError in that order for one request, giving one new
     * question, one STOP finish, one 3+4 token count and one TimeoutException error.
     */
    private static void recordOneExchangeAndOneError(TkMetricsListener listener) {
        ChatRequest request = ChatRequest.builder()
                .messages(SystemMessage.from("You help with infrastructure."), UserMessage.from("Which nodes failed?"))
                .build();
        listener.onRequest(new ChatModelRequestContext(request, ModelProvider.OPEN_AI, new HashMap<>()));
        ChatResponse response = ChatResponse.builder()
                .aiMessage(AiMessage.from("None failed."))
                .tokenUsage(new TokenUsage(3, 4))
                .finishReason(FinishReason.STOP)
                .build();
        listener.onResponse(new ChatModelResponseContext(response, request, ModelProvider.OPEN_AI, new HashMap<>()));
        listener.onError(new ChatModelErrorContext(new TimeoutException("slow"), request, ModelProvider.OPEN_AI,
                new HashMap<>()));
    }

    /**
     * Any ExceptionInfo is checked to be a schema.core error before counting as a rejection; other
     * exceptions propagate and fail the test.
     */
    private static boolean valid(String schemaName, String edn) {
        try {
            // deref gives the schema value bound to the var, and Clojure.read parses the literal
            // into Clojure maps, keywords and numbers.
            Clojure.var("schema.core", "validate").invoke(RT.var(NS + "schemas", schemaName).deref(), Clojure.read(edn));
            return true;
        } catch (ExceptionInfo e) {
            assertEquals(Keyword.intern("schema.core", "error"), e.getData().valAt(Keyword.intern("type")));
            return false;
        }
    }

    /**
     * Makes an unqualified keyword, the key type of the status maps other than the sorted metric
     * maps.
     */
    private static Keyword kw(String name) {
        return Keyword.intern(name);
    }

    /** Follows keys through nested maps: keywords, but strings in the sorted maps of metrics by name. */
    private static Object get(Object map, String... keys) {
        for (String key : keys) {
            // A missing key gives null, and RT.get on null stays null, so an absent path yields
            // null instead of throwing.
            map = RT.get(map, map instanceof Sorted ? key : kw(key));
        }
        return map;
    }
}
