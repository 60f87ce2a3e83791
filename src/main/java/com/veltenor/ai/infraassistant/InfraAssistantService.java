/*
 * Runs chat conversations for a subject against the assistant model and stores every exchange
 * through ConversationService. Each send first takes the lock for its conversation id from a
 * size-bounded, idle-expiring cache, and fails at once with ConversationLockedException if another
 * send holds it. It then stores the user message and an empty assistant reply, calls the model
 * inside a child span that carries the conversation id, and either finalizes the reply or deletes
 * both stored messages. Creating a conversation sends its first message and deletes the
 * conversation if that send throws. The other methods pass straight through to
 * ConversationService, scoped by the caller's subject id.
 */
package com.veltenor.ai.infraassistant;

import com.github.benmanes.caffeine.cache.Caffeine;
import com.github.benmanes.caffeine.cache.LoadingCache;
import com.veltenor.ai.ConversationLockedException;
import com.veltenor.ai.InfraAssistant;
import com.veltenor.ai.ModelConfig;
import com.veltenor.ai.RequestContext;
import com.veltenor.ai.ServiceConfig;
import com.veltenor.ai.infraassistant.conversation.Conversation;
import com.veltenor.ai.infraassistant.conversation.ConversationService;
import com.veltenor.ai.infraassistant.conversation.ConversationSummary;
import com.veltenor.ai.infraassistant.conversation.MessageEntity;
import com.veltenor.ai.infraassistant.message.Message;

import dev.langchain4j.service.Result;

import io.opentelemetry.api.GlobalOpenTelemetry;
import io.opentelemetry.api.baggage.Baggage;
import io.opentelemetry.api.baggage.BaggageBuilder;
import io.opentelemetry.api.trace.Span;
import io.opentelemetry.api.trace.Tracer;
import io.opentelemetry.context.Context;
import io.opentelemetry.context.Scope;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class InfraAssistantService {
    private final InfraAssistant assistant;
    private final ConversationService conversationService;
    /**
     * Maps each conversation id to the lock that guards sends to it; a lock is made on first
     * lookup and evicted after the configured timeout passes without access, or when the cache
     * grows past 1000 entries.
     */
    private final LoadingCache<UUID, ReentrantLock> lockCache;
    private final ServiceConfig config;
    private static final Tracer TRACER = GlobalOpenTelemetry.getTracer("InfraAssistantService");

    public InfraAssistantService(
            ConversationService conversationService,
            ServiceConfig config,
            InfraAssistantTools tools
    ) {
        this.config = config;
        this.conversationService = conversationService;
        ModelConfig infraAssistantModelConfig = config.getInfraAssistantModelConfig();
        this.assistant = new InfraAssistant(infraAssistantModelConfig, tools, conversationService);
        // A ReentrantLock lets a thread that already holds a conversation's lock take it again,
        // and each successful tryLock in sendMessage is matched by exactly one unlock.
        this.lockCache = Caffeine.newBuilder()
                .expireAfterAccess(config.getTimeout())
                .maximumSize(1000)
                .build(uuid -> new ReentrantLock());
    }

    /**
     * Returns the conversation re-read from storage after the first send, so the result includes
     * the messages that send stored.
     */
    public Conversation createConversation(RequestContext context, String text) {
        Conversation conversation = conversationService.createConversation(context.subjectId());

        // sendMessage locks and stores messages by the context's conversation id, so this copy
        // carries the new conversation's id; any conversation id in the caller's context is
        // ignored.
        var conversationContext = new RequestContext(
                context.subjectId(),
                context.token(),
                conversation.id()
        );

        // Try sending the message with cleanup on failure in case the message could not be sent
        try {
            sendMessage(conversationContext, text);
        } catch (Exception e) {
            // Exception was thrown when trying to create and send a message, deleting the conversation before rethrowing
            log.error("Error sending message to LLM, cleaning up conversation {}", conversation.id(), e);
            try {
                // A failed delete is only logged, so the exception rethrown below is always the
                // one from the send.
                conversationService.deleteConversation(conversationContext);
            } catch (Exception cleanupException) {
                log.error("Failed to delete conversation during cleanup", cleanupException);
            }
            throw e;
        }
        return conversationService.getConversation(context.subjectId(), conversation.id());
    }

    public Conversation getConversation(RequestContext context) {
        return conversationService.getConversation(context.subjectId(), context.conversationId());
    }

    public List<ConversationSummary> listConversationSummaries(
            RequestContext context,
            int limit,
            int offset,
            String orderBy,
            String order
    ) {
        log.debug("Listing conversations with limit={}, offset={}, orderBy={}, order={}", limit, offset, orderBy, order);
        return conversationService.listConversationSummaries(context.subjectId(), limit, offset, orderBy, order);
    }

    public int countConversations(RequestContext context) {
        return conversationService.countConversations(context.subjectId());
    }

    /**
     * Returns the finalized assistant reply; the lock and the span are released in finally blocks
     * on every path, including a failure while preparing the messages.
     */
    public Message sendMessage(RequestContext context, String text) {
        Lock lock = lockCache.get(context.conversationId());
        // tryLock does not wait, so a concurrent send to the same conversation fails immediately;
        // the timeout given to the exception is the cache's idle expiry, not a wait time.
        if (!lock.tryLock()) {
            throw new ConversationLockedException(context.conversationId(), config.getTimeout());
        }
        try {
            log.debug("Sending message to conversation {}: {}", context.conversationId(), text);

            // Create a child span of the current request span
            var parentSpan = Span.current();
            // The span is ended in the finally below whether the send succeeds or throws.
            var span = TRACER.spanBuilder("sendMessage")
                                     .setParent(Context.current().with(parentSpan))
                                     .startSpan();
    
            try (Scope iaScope = span.makeCurrent()) {
                span.setAttribute("conversation.id", context.conversationId().toString());

                BaggageBuilder baggageBuilder = Baggage.builder();
                // Baggage puts the conversation id into the current OpenTelemetry context, so code
                // running inside the chat call on this thread can read it alongside the span
                // attribute.
                baggageBuilder.put("conversation.id", context.conversationId().toString());

                Baggage iaBaggage = baggageBuilder.build();
                
                // The user message and the empty assistant message that answers it are stored
                // before the model is called. If the chat call fails, both are deleted.
                MessageEntity assistantMessage = conversationService.prepareForAssistantResponse(context, text, assistant);
        
                // Only the chat and finalize calls run with this baggage current; the messages are
                // prepared before it.
                try (Scope baggageScope = iaBaggage.makeCurrent()) {
                    Result<InfraAssistant.InfraAssistantResponse> result;
                    try {
                        result = assistant.chat(context, text);
                    } catch (Exception e) {
                        // Exception was thrown when trying to send a message to the llm, deleting all created messages before rethrowing
                        log.error("Error processing message, cleaning up messages", e);
                        conversationService.deleteMessage(context, assistantMessage.getId());
                        // getParentMessage links the assistant message to the user message it
                        // answers, which is how this second delete finds it.
                        conversationService.deleteMessage(context, assistantMessage.getParentMessage().getId());
                        throw e;
                    }
                    // Fills the stored assistant message from the model result and returns it as
                    // the caller's Message.
                    return conversationService.finalizeAssistantMessage(context, assistantMessage.getId(), result, assistant);
                }
            } finally {
                span.end();
            }
        } finally {
            // Released last, after the span has ended.
            lock.unlock();
        }
    }

    public boolean deleteConversation(RequestContext context) {
        return conversationService.deleteConversation(context);
    }

    /**
     * Takes no RequestContext, so no subject id is passed and the day count is the only input.
     */
    public int deleteInactiveConversations(int inactiveDays) {
        return conversationService.deleteInactiveConversations(inactiveDays);
    }
}
