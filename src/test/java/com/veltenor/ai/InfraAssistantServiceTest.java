package com.veltenor.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.veltenor.ai.infraassistant.InfraAssistantService;
import com.veltenor.ai.infraassistant.conversation.Conversation;
import com.veltenor.ai.infraassistant.message.Message;
import com.veltenor.ai.infraassistant.message.MessageContent;
import com.veltenor.ai.infraassistant.message.MessageContent.ContentKind;
import com.veltenor.ai.persist.SensitiveString;
import com.veltenor.ai.settings.AiProvider;

import dev.langchain4j.data.message.AiMessage;
import dev.langchain4j.data.message.UserMessage;
import dev.langchain4j.model.ModelProvider;
import dev.langchain4j.model.chat.listener.ChatModelRequestContext;
import dev.langchain4j.model.chat.listener.ChatModelResponseContext;
import dev.langchain4j.model.chat.request.ChatRequest;
import dev.langchain4j.model.chat.response.ChatResponse;
import dev.langchain4j.model.output.TokenUsage;

import io.opentelemetry.context.Context;

import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class InfraAssistantServiceTest {
    /** More words than the stand-in's context window holds, so the provider refuses the chat. */
    private static final String TOO_LONG = "word ".repeat(40000);
    /**
     * A question naming the queryPuppetDB tool whose question argument itself names runPqlQuery
     * with a PQL string, which is why two levels of JSON escaping are needed.
     */
    private static final String PQL_QUESTION =
            "queryPuppetDB {\"question\": \"runPqlQuery {\\\"pql\\\": \\\"nodes[certname, catalog_environment] {}\\\"}\"}";

    private StandIns standIns;
    private AiService aiService;
    private InfraAssistantService assistant;
    private final RequestContext admin = StandIns.admin();

    @BeforeEach
    void setUp() {
        TestDb.clean();
        standIns = new StandIns();
        aiService = standIns.configuredService();
        assistant = aiService.getInfraAssistantService();
    }

    @AfterEach
    void tearDown() {
        aiService.cleanup();
        standIns.close();
    }

    /**
     * Keeps the admin's subject and token and adds the conversation id, which sendMessage and
     * getConversation need to find the conversation.
     */
    private RequestContext in(Conversation conversation) {
        return new RequestContext(admin.subjectId(), admin.token(), conversation.id());
    }

    /**
     * Reduces a message to the kinds of its content parts, in their stored order, so assertions
     * stay short.
     */
    private static List<ContentKind> kinds(Message message) {
        return message.messageContents().stream().map(MessageContent::kind).toList();
    }

    @Test
    void createConversationStoresTheQuestionAndTheAnswer() {
        var conversation = assistant.createConversation(admin, "How is my PE installation doing?");
        // The conversation title is the first question.
        assertEquals("How is my PE installation doing?", conversation.title());
        assertEquals(2, conversation.messages().size());
        var question = conversation.messages().get(0);
        var answer = conversation.messages().get(1);
        assertEquals(Message.MessageSender.USER, question.sender());
        assertTrue(question.inputTokenCount() > 0);
        // The answer points to the question through parentMessageId.
        assertEquals(question.id(), answer.parentMessageId());
        // The answer is a single MARKDOWN part at index 0 that echoes the question.
        assertEquals(List.of(new MessageContent(answer.id(), 0, ContentKind.MARKDOWN,
                new MessageContent.Markdown("You asked: How is my PE installation doing?"))), answer.messageContents());
        assertEquals(13, answer.outputTokenCount());

        // A question longer than the context window makes the whole call throw, and no second
        // conversation is stored, so the count stays at 1.
        assertThrows(RuntimeException.class, () -> assistant.createConversation(admin, TOO_LONG));
        assertEquals(1, assistant.countConversations(admin));
    }

    @Test
    void sendMessageAnswersWithPqlAndTableAndRebuildsMemoryFromTheDatabase() {
        var context = in(assistant.createConversation(admin, "Which nodes do I have?"));
        // The reply has three parts in order: the model's markdown, the PQL that was run, then the
        // query's rows as a table.
        var reply = assistant.sendMessage(context, PQL_QUESTION);
        assertEquals(List.of(ContentKind.MARKDOWN, ContentKind.PQL, ContentKind.TABLE), kinds(reply));
        assertEquals(new MessageContent.PqlQuery("nodes[certname, catalog_environment] {}"),
                reply.messageContents().get(1).content());
        var table = (MessageContent.Table) reply.messageContents().get(2).content();
        // Table headers follow the column order of the query's projection.
        assertEquals(List.of("certname", "catalog_environment"), table.headers().stream().map(MessageContent.Header::id).toList());
        assertEquals("web01.example.com", table.data().get(0).get("certname").asText());
        assertEquals("queryPuppetDB", reply.toolCalls().get(0).name());

        // The 2 messages from creation plus the new question and reply make 4, and the stored
        // reply has the same contents as the returned one.
        var stored = assistant.getConversation(context).messages();
        assertEquals(4, stored.size());
        assertEquals(reply.messageContents(), stored.get(3).messageContents());

        // A new service has an empty memory cache: the stand-in still sees the first question.
        var restarted = new AiService(TestDb.dataSource(), standIns.config());
        try {
            restarted.init();
            restarted.getInfraAssistantService().sendMessage(context, "And now?");
            // Sending through the second service leaves the title as the first question.
            assertEquals("Which nodes do I have?", assistant.getConversation(context).title());

            // The overlong send throws, yet 6 messages are stored: the earlier 4 plus the question
            // and answer of "And now?". The failed send therefore adds nothing.
            assertThrows(RuntimeException.class, () -> restarted.getInfraAssistantService().sendMessage(context, TOO_LONG));
            assertEquals(6, assistant.getConversation(context).messages().size());
        } finally {
            // tearDown only knows the first service, so the second is cleaned up here even when an
            // assertion fails.
            restarted.cleanup();
        }
    }

    @Test
    void secondSendWhileOneRunsIsRefused() throws Exception {
        var context = in(assistant.createConversation(admin, "Hello"));
        // The stand-in serves one request at a time: a request whose body never comes holds it up.
        try (Socket blocker = new Socket("localhost", standIns.llm.getAddress().getPort())) {
            OutputStream out = blocker.getOutputStream();
            out.write(("POST /v1/chat/completions HTTP/1.1\r\nHost: localhost\r\nAuthorization: Bearer "
                    + StandIns.API_KEY + "\r\nContent-Length: 2\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            Thread.sleep(300);
            var first = CompletableFuture.supplyAsync(() -> assistant.sendMessage(context, "First"));
            // Polls every 50 ms until 4 messages are stored, after which the first send is treated
            // as under way on this conversation.
            while (assistant.getConversation(context).messages().size() < 4) {
                Thread.sleep(50);
            }
            // A second send on the same conversation fails at once with
            // ConversationLockedException instead of waiting its turn.
            assertThrows(ConversationLockedException.class, () -> assistant.sendMessage(context, "Second"));
            out.write("{}".getBytes(StandardCharsets.UTF_8));
            out.flush();
            assertEquals(List.of(ContentKind.MARKDOWN), kinds(first.get()));
        }
        // Once the first send has finished, the same message is accepted.
        assertEquals(ContentKind.MARKDOWN, kinds(assistant.sendMessage(context, "Second")).get(0));
    }

    @Test
    void anAnswerThatCannotBeParsedBecomesAProcessingError() {
        // The echo of a question this long passes the stand-in's output limit and is cut off.
        var conversation = assistant.createConversation(admin, "word ".repeat(5000));
        // The parse failure does not throw: the conversation is stored with the title Processing
        // Error and an error answer with zero output tokens.
        assertEquals("Processing Error", conversation.title());
        var answer = conversation.messages().get(1);
        assertEquals(0, answer.outputTokenCount());
        assertTrue(((MessageContent.Markdown) answer.messageContents().get(0).content()).value()
                .startsWith("The LLM response could not be parsed"));
    }

    @Test
    void telemetryEndsTheCallWhenTheUsageLacksACount() {
        // The listener is built directly from a model config, without any service.
        var config = new ModelConfig(new SensitiveString(StandIns.API_KEY), AiProvider.OPENAI, "o4-mini",
                standIns.llmUrl(), Duration.ofSeconds(5), true, true, false, null, null);
        var listener = new OtelChatModelListener(config);
        var request = ChatRequest.builder().messages(UserMessage.from("Which nodes failed?")).build();
        Map<Object, Object> attributes = new HashMap<>();
        // Keeps the current OpenTelemetry context so the final check can tell whether the listener
        // restored it.
        Context before = Context.current();
        // The same attributes map is passed to both callbacks, which carries state from onRequest
        // to onResponse.
        listener.onRequest(new ChatModelRequestContext(request, ModelProvider.OPEN_AI, attributes));
        var response = ChatResponse.builder().aiMessage(AiMessage.from("None failed."))
                .tokenUsage(new TokenUsage(null, 4)).build();
        listener.onResponse(new ChatModelResponseContext(response, request, ModelProvider.OPEN_AI, attributes));
        // The context is the same as before the call, so onResponse ended the call despite the
        // missing input count.
        assertSame(before, Context.current());
    }
}
