/*
 * Tests ConversationService against the test database, driving each exchange through
 * prepareForAssistantResponse and then finalizeAssistantMessage with a fixed Result instead of a
 * live model. One entity manager factory, service and InfraAssistant are built once for the class
 * and shared by every test. Each test starts from a cleaned database and has its own random
 * subject. The helpers ask and answered create conversations and answered exchanges, and result
 * builds the three-part reply with one runPqlQuery tool execution that the assertions read back.
 */
package com.veltenor.ai.infraassistant.conversation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galvotor.http.client.ClientOptions;
import com.galvotor.http.client.Sync;
import com.veltenor.ai.InfraAssistant;
import com.veltenor.ai.InfraAssistant.InfraAssistantResponse;
import com.veltenor.ai.InfraAssistant.InfraAssistantResponse.ResponseContent;
import com.veltenor.ai.RequestContext;
import com.veltenor.ai.ServiceConfig;
import com.veltenor.ai.TestDb;
import com.veltenor.ai.infraassistant.InfraAssistantTools;
import com.veltenor.ai.infraassistant.message.Message;
import com.veltenor.ai.infraassistant.message.MessageContent;
import com.veltenor.ai.persist.EncryptionKey;
import com.veltenor.ai.persist.PersistUnit;
import com.veltenor.ai.persist.SensitiveString;

import dev.langchain4j.agent.tool.ToolExecutionRequest;
import dev.langchain4j.data.message.AiMessage;
import dev.langchain4j.data.message.UserMessage;
import dev.langchain4j.model.output.FinishReason;
import dev.langchain4j.model.output.TokenUsage;
import dev.langchain4j.service.Result;
import dev.langchain4j.service.tool.ToolExecution;

import jakarta.persistence.EntityManagerFactory;
import jakarta.ws.rs.NotFoundException;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.hibernate.jpa.HibernatePersistenceProvider;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ConversationServiceTest {
    private static EntityManagerFactory emf;
    private static ConversationService service;
    private static InfraAssistant assistant;
    /**
     * JUnit creates a new instance for each test method, so each test gets its own random owner,
     * and conversations made for other UUIDs must not appear under it.
     */
    private final UUID subject = UUID.randomUUID();

    @BeforeAll
    static void setUp() {
        emf = new HibernatePersistenceProvider()
                .createContainerEntityManagerFactory(new PersistUnit(TestDb.dataSource()), Map.of());
        service = new ConversationService(emf);
        // The assistant built from this config is only passed to the service calls; the answers
        // the tests store come from result, not from the LLM URL set here.
        var config = new ServiceConfig(new EncryptionKey("key"));
        config.setApiKey(new SensitiveString("unused"));
        config.setLlmUrl("http://localhost:1/v1");
        assistant = new InfraAssistant(config.getInfraAssistantModelConfig(),
                new InfraAssistantTools(config, Sync.createClient(new ClientOptions())), service);
    }

    @AfterAll
    static void tearDown() {
        emf.close();
    }

    @BeforeEach
    void clean() {
        // Tables are emptied before each test because the factory and the database outlive
        // individual tests.
        TestDb.clean();
    }

    @Test
    void storesAndReadsBackAnAnsweredExchange() {
        var conversation0 = service.createConversation(subject);
        // A newly created conversation keeps the default title until an answer supplies one.
        assertEquals("New Chat", conversation0.title());
        var context = new RequestContext(subject, "token", conversation0.id());
        // Storing the answer replaces the title with the response's title, "Node count", and keeps
        // the contents in the order of their ResponseContent indexes 0, 1, 2.
        var reply = ask(context, "How many nodes?", "Node count", 7);
        assertEquals(List.of(MessageContent.ContentKind.MARKDOWN, MessageContent.ContentKind.TABLE,
                MessageContent.ContentKind.PQL), reply.messageContents().stream().map(MessageContent::kind).toList());

        var conversation = service.getConversation(subject, context.conversationId());
        assertEquals("Node count", conversation.title());
        // The conversation holds exactly the question and its answer, in that order.
        assertEquals(2, conversation.messages().size());
        var question = conversation.messages().get(0);
        var stored = conversation.messages().get(1);
        assertEquals(Message.MessageSender.USER, question.sender());
        // The answer points to its question through parentMessageId and shares the question's
        // stopTimestamp.
        assertEquals(question.id(), stored.parentMessageId());
        assertEquals(question.stopTimestamp(), stored.stopTimestamp());
        // outputTokenCount is the output count of the TokenUsage passed to result, here 7; the
        // input count 3 is not checked.
        assertEquals(7, stored.outputTokenCount());
        // The TABLE content arrives as a JSON string in the response and is read back as a parsed
        // Table with headers and row maps.
        var table = (MessageContent.Table) stored.messageContents().get(1).content();
        assertEquals("certname", table.headers().get(0).id());
        assertEquals("web01", table.data().get(0).get("certname").asText());
        assertEquals("nodes[certname] {}", ((MessageContent.PqlQuery) stored.messageContents().get(2).content()).value());
        // Each ToolExecution in the Result is stored as a tool call on the answer, with the
        // request's name, its arguments as input, and the answer's id as messageId.
        var toolCall = stored.toolCalls().get(0);
        assertEquals("runPqlQuery", toolCall.name());
        assertEquals("{\"pql\":\"nodes[certname] {}\"}", toolCall.input());
        assertEquals(stored.id(), toolCall.messageId());
        // A conversation requested under another subject's id is reported as not found rather than
        // forbidden.
        assertThrows(NotFoundException.class, () -> service.getConversation(UUID.randomUUID(), context.conversationId()));
    }

    @Test
    void listsSortsCountsAndDeletes() throws Exception {
        var first = answered("a question", "Beta");
        // The 5 ms sleeps keep the created and updated timestamps of the conversations apart, so
        // the sort orders below come out the same on every run.
        Thread.sleep(5);
        var second = answered("another question", "Alpha");
        Thread.sleep(5);
        ask(first, "a follow-up", "Beta", 5);  // first now has the newest updated_at
        // A conversation of another owner, which listing and counting for subject must leave out.
        answered("not mine", "Gamma", UUID.randomUUID());

        // Traced: Beta was created first and Alpha second, and the follow-up then made Beta the
        // most recently updated. So created_at asc gives Beta, Alpha and updated_at asc gives
        // Alpha, Beta.
        assertEquals(List.of("Alpha", "Beta"), titles("title", "asc", 10, 0));
        assertEquals(List.of("Beta", "Alpha"), titles("title", "desc", 10, 0));
        assertEquals(List.of("Alpha", "Beta"), titles("updated_at", "asc", 10, 0));
        assertEquals(List.of("Beta", "Alpha"), titles("updated_at", "desc", 10, 0));
        assertEquals(List.of("Beta", "Alpha"), titles("created_at", "asc", 10, 0));
        // With limit 1, offset 0 returns the newest created conversation (Alpha) and offset 1 the
        // next one (Beta).
        assertEquals(List.of("Alpha"), titles("created_at", "desc", 1, 0));
        assertEquals(List.of("Beta"), titles("created_at", "desc", 1, 1));
        assertEquals(2, service.countConversations(subject));

        // deleteConversation returns true only when it removed something, so deleting the same id
        // a second time returns false.
        assertTrue(service.deleteConversation(second));
        assertFalse(service.deleteConversation(second));
        assertEquals(1, service.countConversations(subject));
        // This is checked directly in SQL because the deleted conversation can no longer be read
        // through the service; its messages must be gone as well.
        try (var connection = TestDb.dataSource().getConnection();
             var statement = connection.prepareStatement("SELECT count(*) FROM messages WHERE conversation_id = ?")) {
            statement.setObject(1, second.conversationId());
            var rows = statement.executeQuery();
            rows.next();
            assertEquals(0, rows.getInt(1));
        }
    }

    @Test
    void cacheableMessagesKeepTheNewestUnderTheLimitAndDropAnUnansweredExchange() {
        var context = answered("first question", "Title");
        // The conversation now has two exchanges: the first answer counts 300 output tokens and
        // the second 400.
        ask(context, "second question", "Title", 400);

        // With a budget far above 700 tokens, all four messages come back oldest first as
        // UserMessage and AiMessage pairs.
        var all = service.getCacheableMessages(context, 100000);
        assertEquals(4, all.size());
        assertEquals("first question", ((UserMessage) all.get(0)).singleText());
        assertInstanceOf(AiMessage.class, all.get(3));
        // The newest answer (400 tokens) and its question fit under 410; the older answer does not.
        var newest = service.getCacheableMessages(context, 410);
        // 400 fits under 410 but 400 + 300 does not, so only the second exchange remains,
        // beginning with its question.
        assertEquals(2, newest.size());
        assertEquals("second question", ((UserMessage) newest.get(0)).singleText());

        // The pending question is never finalized, and getCacheableMessages leaves the unanswered
        // exchange out, so the count stays at 4.
        service.prepareForAssistantResponse(context, "unanswered", assistant);
        var withoutPending = service.getCacheableMessages(context, 100000);
        assertEquals(4, withoutPending.size());
    }

    /**
     * Returns the titles of subject's conversations in the order the service gives for this
     * column, direction, page size and offset.
     */
    private List<String> titles(String orderBy, String order, int limit, int offset) {
        return service.listConversationSummaries(subject, limit, offset, orderBy, order)
                .stream().map(ConversationSummary::title).toList();
    }

    private RequestContext answered(String question, String title) {
        return answered(question, title, subject);
    }

    /**
     * Creates a conversation for owner, stores one answered exchange in it with 300 output tokens,
     * and returns the context that addresses it.
     */
    private RequestContext answered(String question, String title, UUID owner) {
        var conversation = service.createConversation(owner);
        var context = new RequestContext(owner, "token", conversation.id());
        ask(context, question, title, 300);
        return context;
    }

    /**
     * Runs the two steps in the order the service needs: the pending message id from
     * prepareForAssistantResponse is passed to finalizeAssistantMessage, which returns the stored
     * answer.
     */
    private Message ask(RequestContext context, String question, String title, int outputTokens) {
        var pending = service.prepareForAssistantResponse(context, question, assistant);
        return service.finalizeAssistantMessage(context, pending.getId(), result(title, outputTokens), assistant);
    }

    /**
     * Every call yields the same three contents and the same runPqlQuery tool execution; only the
     * title and the output token count vary, and the input count is always 3.
     */
    private static Result<InfraAssistantResponse> result(String title, int outputTokens) {
        var response = new InfraAssistantResponse(title, List.of(
                new ResponseContent(0, ResponseContent.Kind.MARKDOWN, "One node reports."),
                new ResponseContent(1, ResponseContent.Kind.TABLE,
                        "{\"headers\":[{\"id\":\"certname\",\"name\":\"Certname\"}],\"data\":[{\"certname\":\"web01\"}]}"),
                new ResponseContent(2, ResponseContent.Kind.PQL, "nodes[certname] {}")));
        var request = ToolExecutionRequest.builder().id("call-1").name("runPqlQuery")
                .arguments("{\"pql\":\"nodes[certname] {}\"}").build();
        return new Result<>(response, new TokenUsage(3, outputTokens), null, FinishReason.STOP,
                List.of(ToolExecution.builder().request(request).result("[{\"certname\":\"web01\"}]").build()));
    }
}
