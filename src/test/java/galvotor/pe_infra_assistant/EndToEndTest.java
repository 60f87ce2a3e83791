/*
 * Runs the whole service over HTTP. The LLM and PE servers are started once per class through
 * Clojure namespaces, and the host is started in each test with a config map written as EDN text.
 * Each test empties the database first and then calls startHost; stopHost shuts the host down
 * afterwards unless the test already did so and cleared the field. Requests go through send, which
 * adds X-Authentication when a token is given and parses any non-empty body as JSON. api and ask
 * prefix the API path and use the admin user's token, which token looks up among the users the PE
 * server lists.
 */
package galvotor.pe_infra_assistant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import clojure.java.api.Clojure;
import clojure.lang.Keyword;
import clojure.lang.RT;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;
import com.veltenor.ai.TestDb;

import java.io.IOException;
import java.net.ConnectException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each job of the service, end to end: the service definition run by the host stand-in, over HTTP,
 * with PostgreSQL and the LLM and PE services stand-ins.
 */
class EndToEndTest {
    /**
     * The API key the LLM server is started with; settings using it are accepted and a different
     * key is refused.
     */
    private static final String API_KEY = "test-key";
    private static final String PREFIX = "/pe-infra-assistant/v1";
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final HttpClient HTTP = HttpClient.newHttpClient();

    private static HttpServer llm;
    private static HttpServer pe;

    @TempDir
    Path dir;
    private Object host;
    private String base;

    @BeforeAll
    static void startStandIns() {
        // The namespaces must be loaded with require before their vars can be invoked.
        for (String ns : List.of("standin.llm", "standin.pe", "standin.host")) {
            Clojure.var("clojure.core", "require").invoke(Clojure.read(ns));
        }
        // Port 0 lets the system pick a free port, and the URLs are later built from getAddress.
        llm = (HttpServer) Clojure.var("standin.llm", "start").invoke(0, API_KEY);
        pe = (HttpServer) Clojure.var("standin.pe", "start").invoke(0);
    }

    @AfterAll
    static void stopStandIns() {
        llm.stop(0);
        pe.stop(0);
    }

    @BeforeEach
    void clean() {
        TestDb.clean();
    }

    @AfterEach
    void stopHost() {
        // host is null when a test has already stopped it itself, so it is not stopped twice.
        if (host != null) {
            Clojure.var("standin.host", "stop").invoke(host);
        }
    }

    private String llmUrl() {
        return "http://localhost:" + llm.getAddress().getPort() + "/v1";
    }

    private Path keyFile() {
        // The path lies in the per-test temporary directory, and the first test reads it after
        // start, so the service writes the key there.
        return dir.resolve("keys/encryption.key");
    }

    /** Runs the service through the host stand-in, with the LLM settings in the config when asked. */
    private void startHost(boolean withLlmSettings) {
        // The PE server's URLs for its port, printed back to EDN text so they can be spliced into
        // the config string.
        String urls = RT.printString(Clojure.var("standin.pe", "urls").invoke(pe.getAddress().getPort()));
        String llmSettings = withLlmSettings
                ? ":llm {:api-key \"" + API_KEY + "\" :llm-url \"" + llmUrl() + "\" :ai-provider \"OPENAI\"}"
                : "";
        // Without LLM settings the :pe-infra-assistant map holds only the key file and the service
        // URLs.
        host = Clojure.var("standin.host", "start").invoke(Clojure.read(
                "{:webserver {:port 0} :pe-infra-assistant {:key-file \"" + keyFile() + "\" :service-urls " + urls
                        + " " + llmSettings + "}}"));
        // The started host is read as a map whose :port entry gives the real web server port
        // chosen for port 0.
        base = "http://localhost:" + ((Map<?, ?>) host).get(Keyword.intern("port"));
    }

    /**
     * Returns the token of the user with this login; an unknown login throws
     * IllegalArgumentException.
     */
    private static String token(String login) {
        for (Object user : (List<?>) Clojure.var("standin.pe", "users").invoke()) {
            Map<?, ?> u = (Map<?, ?>) user;
            if (login.equals(u.get(Keyword.intern("login")))) {
                return (String) u.get(Keyword.intern("token"));
            }
        }
        throw new IllegalArgumentException(login);
    }

    private record Reply(int status, JsonNode body) {
    }

    private Reply send(String method, String path, String token, String json) throws IOException, InterruptedException {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path))
                .method(method, json == null ? HttpRequest.BodyPublishers.noBody()
                        : HttpRequest.BodyPublishers.ofString(json))
                .header("Content-Type", "application/json");
        if (token != null) {
            request.header("X-Authentication", token);
        }
        HttpResponse<String> response = HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString());
        // An empty body becomes null, so a 204 from DELETE gives a Reply with no body.
        return new Reply(response.statusCode(), response.body().isEmpty() ? null : JSON.readTree(response.body()));
    }

    private Reply api(String method, String path, String json) throws IOException, InterruptedException {
        return send(method, PREFIX + path, token("admin"), json);
    }

    private Reply ask(String question) throws IOException, InterruptedException {
        return api("POST", "/conversations", JSON.writeValueAsString(Map.of("message", question)));
    }

    @Test
    void serviceStartsConfiguredFromItsConfigAndStops() throws Exception {
        startHost(true);

        // Starting the service leaves a non-empty key in the key file.
        assertTrue(Files.readString(keyFile()).strip().length() > 0);
        // The status endpoint lies outside the API prefix and is called without a token.
        Reply status = send("GET", "/status/v1/services/pe-infra-assistant?level=info", null, null);
        assertEquals(200, status.status());
        assertEquals("running", status.body().get("state").asText());
        assertTrue(status.body().get("status").get("configured").asBoolean());
        Reply settings = api("GET", "/ai-provider-settings", null);
        assertEquals(llmUrl(), settings.body().get(0).get("url").asText());

        // Once the host is stopped its port refuses connections, so the request fails with
        // ConnectException.
        Clojure.var("standin.host", "stop").invoke(host);
        host = null;
        assertThrows(ConnectException.class, () -> api("GET", "/conversations", null));
    }

    @Test
    void settingsAreSavedOnlyWithAWorkingKeyAndListedWithoutIt() throws Exception {
        startHost(false);
        String wrong = "{\"provider\":\"OPENAI\",\"url\":\"" + llmUrl() + "\",\"api_key\":\"wrong-key\"}";
        // Settings with a key the LLM server refuses are rejected and nothing is stored, so the
        // list stays empty.
        assertTrue(api("POST", "/ai-provider-settings", wrong).status() >= 400);
        assertEquals(0, api("GET", "/ai-provider-settings", null).body().size());

        Reply created = api("POST", "/ai-provider-settings", wrong.replace("wrong-key", API_KEY));
        assertEquals(201, created.status());
        Reply listed = api("GET", "/ai-provider-settings", null);
        assertEquals(1, listed.body().size());
        assertEquals("OPENAI", listed.body().get(0).get("provider").asText());
        // The listed settings must not contain the key text anywhere.
        assertFalse(listed.body().toString().contains(API_KEY));
        // Settings saved through the API take effect at once: a question now succeeds without a
        // restart.
        assertEquals(201, ask("Is the assistant enabled now?").status());
    }

    @Test
    void conversationsAreCreatedListedShownContinuedAndDeleted() throws Exception {
        startHost(true);
        Reply first = ask("First question");
        assertEquals(201, first.status());
        String id = first.body().get("id").asText();
        // The reply holds the question and then the answer, and the assertion relies on the answer
        // containing the question text.
        JsonNode answer = first.body().get("messages").get(1);
        assertEquals("ASSISTANT", answer.get("sender").asText());
        assertTrue(answer.get("content").get(0).get("content").asText().contains("First question"));
        ask("Second question");

        // Ordered by created_at ascending with limit 1, the page holds only the first
        // conversation, while total_count counts both.
        Reply page = api("GET", "/conversations?limit=1&order_by=created_at&order=asc", null);
        assertEquals(2, page.body().get("total_count").asInt());
        assertEquals(1, page.body().get("conversations").size());
        assertEquals(id, page.body().get("conversations").get(0).get("id").asText());

        // A follow-up answers 200 with the single new message, where creating a conversation
        // answers 201.
        Reply followUp = api("POST", "/conversations/" + id + "/messages", "{\"message\":\"A follow-up\"}");
        assertEquals(200, followUp.status());
        assertTrue(followUp.body().get("message").get("content").get(0).get("content").asText().contains("follow-up"));
        Reply shown = api("GET", "/conversations/" + id, null);
        // There are now four messages, two exchanges, with the follow-up question at index 2.
        assertEquals(4, shown.body().get("messages").size());
        assertEquals("A follow-up", shown.body().get("messages").get(2).get("content").get(0).get("content").asText());

        assertEquals(204, api("DELETE", "/conversations/" + id, null).status());
        assertEquals(404, api("GET", "/conversations/" + id, null).status());
        assertEquals(404, api("DELETE", "/conversations/" + id, null).status());
    }

    @Test
    void aQuestionNamingAToolAnswersWithThePeServicesData() throws Exception {
        startHost(true);
        // The question names getUsers, and the answer must carry data from the users the PE server
        // returns.
        Reply reply = ask("Use getUsers to list the users");
        assertEquals(201, reply.status());
        assertTrue(reply.body().get("messages").get(1).toString().contains("ops@example.com"));

        JsonNode shown = api("GET", "/conversations/" + reply.body().get("id").asText(), null).body();
        // The stored tool call keeps the tool's name and its output.
        JsonNode toolCall = shown.get("messages").get(1).get("tool_calls").get(0);
        assertEquals("getUsers", toolCall.get("name").asText());
        assertTrue(toolCall.get("output").asText().contains("operator"));
    }

    @Test
    void statusShowsTheAssistantMetricsAfterAChat() throws Exception {
        startHost(true);
        ask("Use getUsers to list the users");

        // At debug level the status includes metrics, with counters for new questions, for each
        // tool executed and for each PE path called.
        Reply status = send("GET", "/status/v1/services/pe-infra-assistant?level=debug", null, null);
        assertEquals(200, status.status());
        assertEquals("running", status.body().get("state").asText());
        String metrics = status.body().get("status").get("metrics").toString();
        assertTrue(metrics.contains("newQuestions"), metrics);
        assertTrue(metrics.contains("toolExecution.getUsers"), metrics);
        assertTrue(metrics.contains("/rbac-api/v1/users"), metrics);
    }

    @Test
    void cleanupScheduledAtStartRemovesOnlyConversationsInactiveForThirtyDays() throws Exception {
        startHost(true);
        String old = ask("An old question").body().get("id").asText();
        String recent = ask("A recent question").body().get("id").asText();
        // Both messages of the old conversation are backdated 31 days, one day past the limit, and
        // executeUpdate must report exactly those 2 rows.
        try (Connection connection = TestDb.dataSource().getConnection();
             PreparedStatement update = connection.prepareStatement(
                     "UPDATE messages SET start_timestamp = ? WHERE conversation_id = ?")) {
            update.setTimestamp(1, Timestamp.from(Instant.now().minus(31, ChronoUnit.DAYS)));
            update.setObject(2, UUID.fromString(old));
            assertEquals(2, update.executeUpdate());
        }
        // The cleanup is scheduled at start, so the host is stopped and started again over the
        // same database.
        Clojure.var("standin.host", "stop").invoke(host);
        startHost(true);

        // Polls up to 100 times at 100 ms intervals, about 10 seconds, until the old conversation
        // is gone.
        for (int i = 0; i < 100 && api("GET", "/conversations/" + old, null).status() != 404; i++) {
            Thread.sleep(100);
        }
        assertEquals(404, api("GET", "/conversations/" + old, null).status());
        assertEquals(200, api("GET", "/conversations/" + recent, null).status());
    }

    @Test
    void requestsNeedATokenThePermissionAndSettings() throws Exception {
        startHost(false);
        // A missing or unknown token gives 401, and a known user without the permission gives 403;
        // operator is also refused the settings endpoint.
        assertEquals(401, send("GET", PREFIX + "/conversations", null, null).status());
        assertEquals(401, send("GET", PREFIX + "/conversations", "no-such-token", null).status());
        assertEquals(403, send("GET", PREFIX + "/conversations", token("guest"), null).status());
        assertEquals(403, send("GET", PREFIX + "/ai-provider-settings", token("operator"), null).status());

        // Without LLM settings the request passes authentication but fails with 503 and kind
        // not-configured.
        Reply unconfigured = ask("Anyone there?");
        assertEquals(503, unconfigured.status());
        assertEquals("not-configured", unconfigured.body().get("kind").asText());
    }
}
