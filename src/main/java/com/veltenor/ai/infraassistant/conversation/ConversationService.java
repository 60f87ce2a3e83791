/*
 * Stores chat conversations and their messages through a ConversationRepository built from the
 * given EntityManagerFactory, and maps entities to DTOs with ConversationMapper. A reply takes two
 * calls in order. First, prepareForAssistantResponse saves the user message and an empty assistant
 * message that points to it as parent. Then finalizeAssistantMessage, given that assistant
 * message's ID, fills in its contents, tool calls, token counts and stop time, stamps the parent,
 * and updates the conversation's title and update time. getCacheableMessages rebuilds the stored
 * history as model chat messages, and any lookup that misses throws NotFoundException.
 */
package com.veltenor.ai.infraassistant.conversation;

import com.veltenor.ai.InfraAssistant;
import com.veltenor.ai.RequestContext;
import com.veltenor.ai.infraassistant.message.Message;
import com.veltenor.ai.settings.AiProviderSettingsEntity;

import dev.langchain4j.agent.tool.ToolExecutionRequest;
import dev.langchain4j.data.message.AiMessage;
import dev.langchain4j.data.message.ChatMessage;
import dev.langchain4j.data.message.UserMessage;
import dev.langchain4j.model.openaiofficial.OpenAiOfficialTokenUsage;
import dev.langchain4j.model.output.TokenUsage;
import dev.langchain4j.service.Result;
import dev.langchain4j.service.tool.ToolExecution;

import jakarta.persistence.EntityManagerFactory;
import jakarta.ws.rs.NotFoundException;

import java.time.Instant;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;

@Slf4j
public class ConversationService {
  /**
   * Fully qualified names of the five entity classes, exposed as a public constant; List.of makes
   * the list unmodifiable.
   */
  public static final List<String> ENTITIES =
      List.of(
          ConversationEntity.class.getName(),
          AiProviderSettingsEntity.class.getName(),
          MessageEntity.class.getName(),
          MessageContentEntity.class.getName(),
          MessageToolCallEntity.class.getName());

  private final ConversationRepository conversationRepository;

  public ConversationService(EntityManagerFactory factory) {
    this.conversationRepository = new ConversationRepository(factory);
  }

  /**
   * The lookup is scoped by subject and conversation ID together, and a miss throws
   * NotFoundException.
   */
  public Conversation getConversation(final UUID subjectId, final UUID conversationId) {
    final ConversationEntity entity = getConversationEntity(subjectId, conversationId);
    return ConversationMapper.INSTANCE.toDto(entity);
  }

  public Conversation createConversation(final UUID subjectId) {
    final ConversationEntity entity = new ConversationEntity();
    entity.setSubjectId(subjectId);
    // Every new conversation starts with this placeholder title until finalizeAssistantMessage
    // receives a non-blank new title.
    entity.setTitle("New Chat");

    // The DTO is mapped from the entity the repository returns, not from the local instance.
    final ConversationEntity savedEntity = conversationRepository.save(entity);
    return ConversationMapper.INSTANCE.toDto(savedEntity);
  }

  public List<ConversationSummary> listConversationSummaries(
      final UUID subjectId,
      final int page,
      final int pageSize,
      final String filter,
      final String sort) {
    return conversationRepository.listConversationSummaries(
        subjectId, page, pageSize, filter, sort);
  }

  public int countConversations(final UUID subjectId) {
    // Narrows the repository's long count to int, so a count above Integer.MAX_VALUE would wrap.
    return (int) conversationRepository.count(subjectId);
  }

  public MessageEntity prepareForAssistantResponse(
      final RequestContext context, final String userMessage, final InfraAssistant assistant) {
    final MessageContentEntity userMessageContent = new MessageContentEntity();
    userMessageContent.setContent(userMessage);
    userMessageContent.setKind(MessageContentEntity.ContentKind.MARKDOWN);

    final MessageEntity userMessageEntity = new MessageEntity();
    userMessageEntity.setSender(MessageEntity.MessageSender.USER);
    userMessageEntity.setStartTimestamp(Instant.now());
    // Input tokens for the user message are estimated locally by the assistant. The output, cached
    // and reasoning counts are zero because no model output belongs to this message.
    userMessageEntity.setInputTokenCount(assistant.estimateTokens(userMessage));
    userMessageEntity.setOutputTokenCount(0);
    userMessageEntity.setCachedTokenCount(0);
    userMessageEntity.setReasoningTokenCount(0);

    // Both sides of the link are set: the content points to its message, and addContent gives it
    // the next content index.
    userMessageContent.setMessage(userMessageEntity);
    userMessageEntity.addContent(userMessageContent);

    // The user message is saved first so that the assistant message below can reference the
    // persisted entity as its parent.
    final MessageEntity savedUserMessageEntity =
        conversationRepository.addMessage(
            context.subjectId(), context.conversationId(), userMessageEntity);

    final MessageEntity assistantMessageEntity = new MessageEntity();
    assistantMessageEntity.setSender(MessageEntity.MessageSender.ASSISTANT);
    assistantMessageEntity.setStartTimestamp(Instant.now());
    // Cached and reasoning counts stay unset here; finalizeAssistantMessage later writes all four
    // counts.
    assistantMessageEntity.setInputTokenCount(0);
    assistantMessageEntity.setOutputTokenCount(0);

    assistantMessageEntity.setParentMessage(savedUserMessageEntity);

    // Returns the saved placeholder, whose ID the caller must pass to finalizeAssistantMessage.
    return conversationRepository.addMessage(
        context.subjectId(), context.conversationId(), assistantMessageEntity);
  }

  public Message finalizeAssistantMessage(
      final RequestContext context,
      final UUID assistantMessageId,
      final Result<InfraAssistant.InfraAssistantResponse> result,
      final InfraAssistant assistant) {
    // The search is limited to the request's conversation, and a miss throws NotFoundException.
    final MessageEntity assistantMessageEntity =
        conversationRepository
            .findMessage(context.conversationId(), assistantMessageId)
            .orElseThrow(
                () -> new NotFoundException("No message found with ID " + assistantMessageId.toString()));

    // Convert response contents to message contents and add to assistant message
    final var messageContents =
        ConversationMapper.INSTANCE.responseContentsToMessageContents(result.content().contents());
    final List<MessageContentEntity> messageContentEntities =
        ConversationMapper.INSTANCE.toContentEntities(messageContents);

    // addContent numbers each content from the current list size, so stored order follows the
    // mapped response order.
    for (final MessageContentEntity contentEntity : messageContentEntities) {
      contentEntity.setMessage(assistantMessageEntity);
      assistantMessageEntity.addContent(contentEntity);
    }

    // Add tool execution messages to assistant message
    final Date now = Date.from(Instant.now());
    // The stored input count is the sum of local estimates over each tool execution's string form.
    // For example, two executions estimated at 40 and 60 give 100, and with no tool executions it
    // stays 0.
    int estimatedInputTokenCount = 0;
    for (final ToolExecution toolExecution : result.toolExecutions()) {
      estimatedInputTokenCount += assistant.estimateTokens(toolExecution.toString());
      final ToolExecutionRequest request = toolExecution.request();

      final MessageToolCallEntity toolCallEntity = new MessageToolCallEntity();
      toolCallEntity.setName(request.name());
      toolCallEntity.setRequestId(request.id());
      toolCallEntity.setInput(request.arguments());
      toolCallEntity.setOutput(toolExecution.result());
      // The single instant taken before the loop serves as both start and stop of every tool call.
      toolCallEntity.setStartTimestamp(now);
      toolCallEntity.setStopTimestamp(now);

      toolCallEntity.setMessage(assistantMessageEntity);
      assistantMessageEntity.addToolCallMessage(toolCallEntity);
    }

    // Update token counts and timestamps for the assistant message
    final TokenUsage tokenUsage = result.tokenUsage();

    // Logs the local estimate next to the provider's reported input count; only the estimate is
    // stored below.
    log.debug(
        "Estimated input tokens for tool calls at '{}', though total input tokens are '{}' for message: {}",
        estimatedInputTokenCount,
        tokenUsage.inputTokenCount(),
        assistantMessageId);

    assistantMessageEntity.setInputTokenCount(estimatedInputTokenCount);
    assistantMessageEntity.setOutputTokenCount(tokenUsage.outputTokenCount());
    // This is an exact class comparison, not instanceof, so a subclass of OpenAiOfficialTokenUsage
    // falls to the else branch and records zeros.
    if (tokenUsage.getClass() == OpenAiOfficialTokenUsage.class) {
      final OpenAiOfficialTokenUsage openAiTokenUsage = (OpenAiOfficialTokenUsage) tokenUsage;
      assistantMessageEntity.setCachedTokenCount(
          openAiTokenUsage.inputTokensDetails().cachedTokens());
      assistantMessageEntity.setReasoningTokenCount(
          openAiTokenUsage.outputTokensDetails().reasoningTokens());

    } else {
      // Only the OpenAI token usage exposes cached and reasoning token counts here
      assistantMessageEntity.setCachedTokenCount(0);
      assistantMessageEntity.setReasoningTokenCount(0);
    }

    // One stop instant is shared by the assistant message, its parent user message and the
    // conversation's update time.
    final Instant stopTimestamp = Instant.now();
    assistantMessageEntity.setStopTimestamp(stopTimestamp);

    final MessageEntity userMessageEntity = assistantMessageEntity.getParentMessage();
    // A message without a parent skips the user-side update.
    if (userMessageEntity != null) {
      userMessageEntity.setStopTimestamp(stopTimestamp);
      conversationRepository.updateMessage(userMessageEntity);
    }

    conversationRepository.updateMessage(assistantMessageEntity);
    final ConversationEntity conversationEntity =
        getConversationEntity(context.subjectId(), context.conversationId());

    // A null or blank new title keeps the current title.
    if (StringUtils.isNotBlank(result.content().newTitle())) {
      // Update title when the response provides a new one
      conversationEntity.setTitle(result.content().newTitle());
    }
    conversationEntity.setUpdatedAt(stopTimestamp);
    conversationRepository.save(conversationEntity);

    return ConversationMapper.INSTANCE.toDto(assistantMessageEntity);
  }

  public List<ChatMessage> getCacheableMessages(
      final RequestContext context, final int maxTokenCount) {
    // Rebuilds history by sender: USER entities become UserMessage and every other sender becomes
    // AiMessage, each built from its contents joined by newlines. Tool calls are not carried over,
    // and the token cap goes to the repository query.
    final List<ChatMessage> messages =
        conversationRepository
            .getMessages(context.conversationId(), maxTokenCount)
            .stream()
                .map(
                    m -> {
                      if (m.getSender() == MessageEntity.MessageSender.USER) {
                        return (ChatMessage)
                            new UserMessage(messageContentsToString(m.getContents()));
                      } else {
                        return (ChatMessage)
                            new AiMessage(messageContentsToString(m.getContents()));
                      }
                    })
                .toList();

    // A trailing empty assistant message without tool execution requests is dropped
    // together with the message before it.
    if (messages.size() > 1) {
      final ChatMessage lastMessage = messages.get(messages.size() - 1);

      if (lastMessage instanceof final AiMessage aiMessage) {
        if (!aiMessage.hasToolExecutionRequests()
            && (aiMessage.text() == null || aiMessage.text().isEmpty())) {
          // Drops the last two messages. For example, [U1, A1, U2, empty A2] becomes [U1, A1],
          // removing the unanswered prompt together with an empty placeholder such as the one
          // prepareForAssistantResponse leaves. With exactly two messages, the result is empty.
          return messages.subList(0, messages.size() - 2);
        }
      }
    }

    return messages;
  }

  public boolean deleteConversation(final RequestContext context) {
    return conversationRepository.deleteById(context.subjectId(), context.conversationId());
  }

  public boolean deleteMessage(final RequestContext context, final UUID messageId) {
    return conversationRepository.deleteMessage(context.conversationId(), messageId);
  }

  public int deleteInactiveConversations(final int days) {
    return conversationRepository.deleteInactiveConversations(days);
  }

  /**
   * An empty content list yields an empty string, which is how a placeholder with no contents
   * becomes an empty AiMessage.
   */
  private String messageContentsToString(final List<MessageContentEntity> contentEntities) {
    return contentEntities.stream()
        .map(MessageContentEntity::getContent)
        .collect(Collectors.joining("\n"));
  }

  /**
   * Shared subject-scoped lookup used by getConversation and finalizeAssistantMessage.
   */
  private ConversationEntity getConversationEntity(
      final UUID subjectId, final UUID conversationId) {
    return conversationRepository
        .findById(subjectId, conversationId)
        .orElseThrow(
            () -> new NotFoundException("No Conversation found with ID " + conversationId.toString()));
  }
}
