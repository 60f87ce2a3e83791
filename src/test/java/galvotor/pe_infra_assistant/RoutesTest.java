/*
 * Calls the handler returned by api-routes directly as a Clojure function over request maps, with
 * a real AiService on the test database and an LLM server on a free port. Permission checks go
 * through a function that looks the permission up in the subject map's :permissions vector. Each
 * test therefore builds subjects with exactly the permissions it needs. The tests check the status
 * and error kind for bad input, missing permission, unknown or foreign conversations and
 * concurrent messages. Tests that need the assistant must call configure first.
 */
package galvotor.pe_infra_assistant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import clojure.java.api.Clojure;
import clojure.lang.IFn;
import clojure.lang.RT;

import com.sun.net.httpserver.HttpServer;
import com.veltenor.ai.AiService;
import com.veltenor.ai.ServiceConfig;
import com.veltenor.ai.TestDb;
import com.veltenor.ai.persist.EncryptionKey;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The error answers of the API, through the handler api-routes returns, over a real AiService.
 */
class RoutesTest {
    /**
     * admin is given both permissions and user only USE.
     */
    private static final String USE = "pe_infra_assistant:use:*";
    private static final String CONFIGURE = "pe_infra_assistant:configure:*";
    private static final String PREFIX = "/pe-infra-assistant/v1";

    private static HttpServer llm;
    private static AiService aiService;
    private static IFn handler;

    private final Object admin = subject(USE, CONFIGURE);
    private final Object user = subject(USE);

    @BeforeAll
    static void setUp() {
        IFn require = Clojure.var("clojure.core", "require");
        require.invoke(Clojure.read("standin.llm"));
        require.invoke(Clojure.read("galvotor.pe-infra-assistant.routes"));
        llm = (HttpServer) Clojure.var("standin.llm", "start").invoke(0, "test-key");
        aiService = new AiService(TestDb.dataSource(), new ServiceConfig(new EncryptionKey("routes-test")));
        // Evaluated from source to give the handler a Clojure function of subject and permission,
        // which is true only when the permission is in the subject's list.
        IFn isPermitted = (IFn) Clojure.var("clojure.core", "eval").invoke(Clojure.read(
                "(fn [subject permission] (contains? (set (:permissions subject)) permission))"));
        // api-routes takes its options as a keyword map; the handler is built once and shared by
        // all tests.
        handler = (IFn) Clojure.var("galvotor.pe-infra-assistant.routes", "api-routes").invoke(
                RT.map(kw("api-prefix"), PREFIX, kw("is-permitted?"), isPermitted, kw("ai-service"), aiService));
    }

    @AfterAll
    static void tearDown() {
        aiService.cleanup();
        llm.stop(0);
    }

    @BeforeEach
    void clean() {
        TestDb.clean();
    }

    @Test
    void badRequestsAnswer400BeforeTheServiceIsNeeded() {
        // Each of these is refused as schema-violation: a body that is not JSON, a blank message,
        // and a negative limit.
        assertError(400, "schema-violation", call(user, "post", "/conversations", null, "not json"));
        assertError(400, "schema-violation", call(user, "post", "/conversations", null, "{\"message\": \"  \"}"));
        assertError(400, "schema-violation", call(user, "get", "/conversations", "limit=-1", null));
        // a malformed token and a conversation id that is no UUID
        assertError(400, "schema-violation", request(user, "bad.token", "get", "/conversations", null, null));
        assertError(400, "schema-violation", call(user, "get", "/conversations/not-a-uuid", null, null));
    }

    @Test
    void missingPermissionAnswers403BeforeAnythingElse() {
        // With no permissions even an unparseable body gets 403, so the permission check comes
        // before body validation.
        assertError(403, "permission-denied", call(subject(), "post", "/conversations", null, "not json"));
        // user lacks CONFIGURE, so the settings endpoint is refused.
        assertError(403, "permission-denied", call(user, "get", "/ai-provider-settings", null, null));
    }

    @Test
    void unknownAndForeignConversationsAnswer404() {
        configure();
        // The conversation belongs to user; other has the same permission but a new random id.
        String id = createConversation(user);
        Object other = subject(USE);
        assertError(404, "not-found", call(other, "get", "/conversations/" + id, null, null));
        assertError(404, "not-found", call(other, "delete", "/conversations/" + id, null, null));
        assertError(404, "not-found", call(other, "post", "/conversations/" + id + "/messages", null,
                "{\"message\": \"hello\"}"));
        // A random UUID and an unsupported method on the collection also answer not-found.
        assertError(404, "not-found", call(user, "get", "/conversations/" + UUID.randomUUID(), null, null));
        assertError(404, "not-found", call(user, "put", "/conversations", null, null));
        // the owner still sees it, and deletes it once
        assertEquals(200, status(call(user, "get", "/conversations/" + id, null, null)));
        assertEquals(204, status(call(user, "delete", "/conversations/" + id, null, null)));
        assertError(404, "not-found", call(user, "delete", "/conversations/" + id, null, null));
    }

    @Test
    void messageToABusyConversationAnswers409() throws Exception {
        configure();
        String id = createConversation(user);
        // Six senders wait on one latch so that their posts reach the same conversation at almost
        // the same moment.
        int senders = 6;
        CountDownLatch start = new CountDownLatch(1);
        ExecutorService pool = Executors.newFixedThreadPool(senders);
        try {
            List<Future<Object>> responses = new ArrayList<>();
            for (int i = 0; i < senders; i++) {
                responses.add(pool.submit((Callable<Object>) () -> {
                    start.await();
                    return call(user, "post", "/conversations/" + id + "/messages", null,
                            "{\"message\": \"how many nodes are there?\"}");
                }));
            }
            // Releasing the latch starts all six requests together.
            start.countDown();
            List<Integer> statuses = new ArrayList<>();
            for (Future<Object> response : responses) {
                // Future.get waits for each response, and a 409 must carry the kind
                // conversation-locked.
                statuses.add(status(response.get()));
                if (status(response.get()) == 409) {
                    assertError(409, "conversation-locked", response.get());
                }
            }
            // At least one message must be accepted, at least one refused as locked, and no other
            // status may occur; how many of each depends on timing.
            assertTrue(statuses.contains(200), statuses.toString());
            assertTrue(statuses.contains(409), statuses.toString());
            assertTrue(statuses.stream().allMatch(s -> s == 200 || s == 409), statuses.toString());
        } finally {
            // shutdownNow in finally stops the pool even when an assertion fails.
            pool.shutdownNow();
        }
    }

    private void configure() {
        // The settings point at the LLM server's port with the key it was started with, and the
        // 201 response must not echo api_key.
        String url = "http://localhost:" + llm.getAddress().getPort() + "/v1";
        Object response = call(admin, "post", "/ai-provider-settings", null,
                "{\"url\": \"" + url + "\", \"provider\": \"OPENAI\", \"api_key\": \"test-key\"}");
        assertEquals(201, status(response));
        assertFalse(body(response).containsKey("api_key"));
    }

    private String createConversation(Object owner) {
        Object response = call(owner, "post", "/conversations", null, "{\"message\": \"hello there\"}");
        assertEquals(201, status(response));
        return (String) body(response).get("id");
    }

    /**
     * Builds a subject map with a random id, a fixed login and the given permissions as a vector;
     * with no arguments the subject has no permissions.
     */
    private static Object subject(String... permissions) {
        return RT.map(kw("id"), UUID.randomUUID().toString(), kw("login"), "someone",
                kw("permissions"), RT.vector((Object[]) permissions));
    }

    /**
     * Sends a fixed, well-formed token, while the subject itself is placed in the request map
     * directly.
     */
    private static Object call(Object subject, String method, String path, String query, String body) {
        return request(subject, "token-1_A", method, path, query, body);
    }

    private static Object request(Object subject, String token, String method, String path, String query,
                                  String body) {
        // The request map carries the method as a keyword, the full URI with the prefix, the raw
        // query string, the token under a lower-case header name, and the body as a UTF-8 stream
        // or null.
        return handler.invoke(RT.map(kw("request-method"), kw(method), kw("uri"), PREFIX + path,
                kw("query-string"), query, kw("headers"), RT.map("x-authentication", token),
                kw("subject"), subject,
                kw("body"), body == null ? null : new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8))));
    }

    private static void assertError(int status, String kind, Object response) {
        // On failure the message shows the raw response body.
        assertEquals(status, status(response), () -> String.valueOf(RT.get(response, kw("body"))));
        Map<?, ?> body = body(response);
        assertEquals(kind, body.get("kind"));
        // Every error body must hold a kind and a msg string.
        assertTrue(body.get("msg") instanceof String);
    }

    private static int status(Object response) {
        return ((Number) RT.get(response, kw("status"))).intValue();
    }

    private static Map<?, ?> body(Object response) {
        // The body is a JSON string, which clojure.data.json read-str parses into a map with
        // string keys.
        return (Map<?, ?>) Clojure.var("clojure.data.json", "read-str").invoke(RT.get(response, kw("body")));
    }

    private static Object kw(String name) {
        return RT.keyword(null, name);
    }
}
