package com.veltenor.ai;

import com.codahale.metrics.MetricRegistry;

import dev.langchain4j.agent.tool.ToolExecutionRequest;
import dev.langchain4j.data.message.AiMessage;
import dev.langchain4j.data.message.ChatMessage;
import dev.langchain4j.data.message.UserMessage;
import dev.langchain4j.model.chat.listener.ChatModelErrorContext;
import dev.langchain4j.model.chat.listener.ChatModelListener;
import dev.langchain4j.model.chat.listener.ChatModelRequestContext;
import dev.langchain4j.model.chat.listener.ChatModelResponseContext;
import dev.langchain4j.model.openaiofficial.OpenAiOfficialTokenUsage;
import dev.langchain4j.model.output.FinishReason;
import dev.langchain4j.model.output.TokenUsage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

/**
 * TkMetricsListener provides metrics collection for chat model interactions.
 *
 * <p>This class records token usage, request counts, errors, and other relevant
 * metrics for chat model interactions in the Puppet AI Service Trapperkeeper service.
 * It implements the ChatModelListener interface to track metrics for chat model interactions,
 * including requests, responses, and errors.
 */
@Slf4j
public class TkMetricsListener implements ChatModelListener {
    /**
     * This may be null. In that case every callback returns without recording anything.
     */
    private final MetricRegistry metricsRegistry;

    public TkMetricsListener(ModelConfig config) {
        this.metricsRegistry = config.getMetricsRegistry();
    }

    @Override
    public void onRequest(ChatModelRequestContext context) {
        // This logs on every request, not only once, while the registry is missing.
        if (metricsRegistry == null) {
            log.info("MetricRegistry missing, no AiService trapperkeeper metrics will be collected.");
            return;
        }

        List<ChatMessage> messages = context.chatRequest().messages();
        // The request must hold at least one message, because an empty list throws
        // IndexOutOfBoundsException here.
        ChatMessage lastMessage = messages.get(messages.size() - 1);
        // A new question is counted only when the request ends with a user message, not when it
        // ends with tool results sent back to the model.
        if (lastMessage instanceof UserMessage ignored) {
            // Simple metric to see the depth of historical chat messages
            metricsRegistry.histogram("chatDepth.historical").update(messages.size() - 2);
            metricsRegistry.meter("newQuestions").mark();
        }
    }

    @Override
    public void onResponse(ChatModelResponseContext context) {
        if (metricsRegistry == null) {
            return;
        }

        AiMessage aiMessage = context.chatResponse().aiMessage();

        // A response that asks for tools records only the tool calls. Token usage, finish reason
        // and exchange depth are recorded only for a response without tool requests.
        if (aiMessage.hasToolExecutionRequests()) {
            updateToolExecutions(aiMessage.toolExecutionRequests());
        } else {
            updateTokenUsage(context.chatResponse().tokenUsage());
            updateFinishReason(context.chatResponse().finishReason());
            updateResponseChatDepth(context.chatRequest().messages());
        }
    }

    @Override
    public void onError(ChatModelErrorContext context) {
        if (metricsRegistry == null) {
            return;
        }
        metricsRegistry.meter("errors.total").mark();
        // There is one meter per exception class, for example "errors.TimeoutException", next to
        // the running total.
        metricsRegistry.meter("errors." + context.error().getClass().getSimpleName()).mark();
    }

    private void updateToolExecutions(List<ToolExecutionRequest> toolExecutionRequests) {
        for (ToolExecutionRequest item : toolExecutionRequests) {
            metricsRegistry.meter("toolExecution." + item.name()).mark();
        }
        // This is marked once per response, however many tools the response requested.
        metricsRegistry.meter("finishReason.TOOL_EXECUTION").mark();
    }

    private void updateTokenUsage(TokenUsage tokenUsage) {
        metricsRegistry.histogram("tokenCount.input").update(tokenUsage.inputTokenCount());
        metricsRegistry.histogram("tokenCount.output").update(tokenUsage.outputTokenCount());
        metricsRegistry.histogram("tokenCount.total").update(tokenUsage.totalTokenCount());
        // Cached and reasoning token counts exist only on OpenAiOfficialTokenUsage, so other usage
        // types record just the three totals.
        if (tokenUsage instanceof OpenAiOfficialTokenUsage openAiTokenUsage) {
            metricsRegistry.histogram("tokenCount.cached")
                    .update(openAiTokenUsage.inputTokensDetails().cachedTokens().intValue());
            metricsRegistry.histogram("tokenCount.reasoning")
                    .update(openAiTokenUsage.outputTokensDetails().reasoningTokens().intValue());
        }
    }

    private void updateFinishReason(FinishReason finishReason) {
        switch (finishReason) {
            case STOP -> metricsRegistry.meter("finishReason.STOP").mark();
            case LENGTH -> metricsRegistry.meter("finishReason.LENGTH").mark();
            case CONTENT_FILTER -> metricsRegistry.meter("finishReason.CONTENT_FILTER").mark();
            case TOOL_EXECUTION ->
                // This should not happen at this point so if it does, it indicates
                // an internal issue where the final message from the AI was still telling
                // us requests were needed to be executed.
                    metricsRegistry.meter("finishReason.TOOL_EXECUTION_INTERNAL_ISSUE").mark();
            case OTHER -> metricsRegistry.meter("finishReason.OTHER").mark();
            // This catches any FinishReason constant not listed above.
            default -> {
                metricsRegistry.meter("finishReason.UNKNOWN").mark();
            }
        }
    }

    private void updateResponseChatDepth(List<ChatMessage> messages) {
        // With no UserMessage in the list, every message is counted.
        ChatMessage lastMessage = messages.get(messages.size() - 1);
        if (lastMessage instanceof UserMessage ignored) {
            // Simple metric to see the depth of a chat exchange
            // With just the user message and the AI response, depth is 2
            metricsRegistry.histogram("chatDepth.exchange").update(2);
        } else {
            // Working backwards from the last message, till we find the UserMessage
            // Then count how many messages in between.
            // We add 2 again as we include the UserMessage and assistant response
            List<ChatMessage> reversedMessages = new ArrayList<>(messages);
            Collections.reverse(reversedMessages);
            // Example: [System, User, AI tool request, Tool result, Tool result] reversed gives 3
            // messages before the User message, so 5 is recorded.
            List<ChatMessage> messagesSinceLastUserMessage = reversedMessages.stream()
                    .takeWhile(m -> !(m instanceof UserMessage))
                    .toList();
            metricsRegistry.histogram("chatDepth.exchange").update(messagesSinceLastUserMessage.size() + 2);
        }
    }
}
