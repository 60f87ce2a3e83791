/*
 * Converts between conversation and message entities and their DTOs, and turns stored tool calls
 * into LangChain4j request and result messages. MapStruct generates the plain field and list
 * mappings. The default methods handle content payloads by kind, storing tables as JSON text, and
 * convert the enums. Mapping to entities skips back references, so the caller must link
 * conversation, message and parent before persisting.
 */
package com.veltenor.ai.infraassistant.conversation;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.veltenor.ai.InfraAssistant;
import com.veltenor.ai.infraassistant.message.Message;
import com.veltenor.ai.infraassistant.message.MessageContent;
import com.veltenor.ai.infraassistant.message.MessageToolCall;

import dev.langchain4j.agent.tool.ToolExecutionRequest;
import dev.langchain4j.data.message.ToolExecutionResultMessage;

import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.factory.Mappers;

/**
 * @implSpec need to ignore entity attributes mapping to back reference (dto may not have those)
 */
@Mapper
public interface ConversationMapper {
    /**
     * No component model is set, so the generated implementation is reached through this shared
     * instance rather than injected.
     */
    ConversationMapper INSTANCE = Mappers.getMapper(ConversationMapper.class);

    /**
     * Default Jackson settings, so table JSON with a property unknown to MessageContent.Table
     * fails to parse.
     */
    ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    /**
     * Messages are converted through toDtos, which reads the lazy collection; subjectId has no
     * target in Conversation and is dropped.
     */
    Conversation toDto(ConversationEntity entity);

    /**
     * Conversation has no subject, so subjectId stays null here and must be set before saving, as
     * its column is not nullable.
     */
    ConversationEntity toEntity(Conversation conversation);

    /**
     * MapStruct null-checks nested sources, so a root message whose parentMessage is null gets a
     * null parentMessageId.
     */
    @Mapping(source = "conversation.id", target = "conversationId")
    @Mapping(source = "contents", target = "messageContents")
    @Mapping(source = "parentMessage.id", target = "parentMessageId")
    Message toDto(MessageEntity entity);

    /**
     * The ignored back references mean the returned entity belongs to no conversation and has no
     * parent or children until the caller sets them.
     */
    @Mapping(target = "conversation", ignore = true)
    @Mapping(source = "messageContents", target = "contents")
    @Mapping(target = "parentMessage", ignore = true)
    @Mapping(target = "childMessages", ignore = true)
    MessageEntity toEntity(Message message);

    List<Message> toDtos(List<MessageEntity> entities);

    List<MessageEntity> toEntities(List<Message> messages);

    /**
     * Requires the content to be attached to a message, since the message id is read from it; a
     * null kind makes the switch throw NullPointerException.
     */
    default MessageContent toContentDto(MessageContentEntity entity) {
        MessageContent.MessageContentBuilder builder = MessageContent.builder()
                .messageId(entity.getMessage().getId())
                .contentIndex(entity.getContentIndex());

        switch (entity.getKind()) {
            case MARKDOWN -> {
                builder.kind(MessageContent.ContentKind.MARKDOWN);
                builder.content(new MessageContent.Markdown(entity.getContent()));
            }
            case TABLE -> {
                builder.kind(MessageContent.ContentKind.TABLE);
                // TABLE content is stored as JSON text; e.g. a row written by toContentEntity is
                // read back into a Table, and bad JSON is rethrown unchecked with the parse error
                // as cause.
                try {
                    builder.content(OBJECT_MAPPER.readValue(entity.getContent(), MessageContent.Table.class));
                } catch (JsonProcessingException e) {
                    throw new RuntimeException(
                            "Expected JSON but could not parse table data from the message content entity.",
                            e
                    );
                }
            }
            case PQL -> {
                builder.kind(MessageContent.ContentKind.PQL);
                builder.content(new MessageContent.PqlQuery(entity.getContent()));
            }
        }

        return builder.build();
    }

    /**
     * The message back reference is left unset, and the payload is cast by kind, so a kind that
     * disagrees with its payload type throws ClassCastException.
     */
    default MessageContentEntity toContentEntity(MessageContent content) {
        MessageContentEntity entity = new MessageContentEntity();

        entity.setContentIndex(content.contentIndex());

        switch (content.kind()) {
            case PQL -> {
                entity.setContent(((MessageContent.PqlQuery) content.content()).value());
                entity.setKind(MessageContentEntity.ContentKind.PQL);
            }
            case MARKDOWN -> {
                entity.setContent(((MessageContent.Markdown) content.content()).value());
                entity.setKind(MessageContentEntity.ContentKind.MARKDOWN);
            }
            case TABLE -> {
                var table = ((MessageContent.Table) content.content());
                try {
                    // Serialising the table here is what lets toContentDto read the same text back
                    // into a Table.
                    entity.setContent(OBJECT_MAPPER.writeValueAsString(table));
                } catch (JsonProcessingException e) {
                    throw new RuntimeException("Couldn't convert message content table to string", e);
                }
                entity.setKind(MessageContentEntity.ContentKind.TABLE);
            }
        }

        return entity;
    }

    /**
     * The generated list mappings call toContentDto and toContentEntity for each element.
     */
    List<MessageContent> toContentDtos(List<MessageContentEntity> entities);

    List<MessageContentEntity> toContentEntities(List<MessageContent> contents);

    /**
     * A parent tool call is identified by its message's id together with its index in that
     * message.
     */
    @Mapping(source = "message.id", target = "messageId")
    @Mapping(source = "toolCallIndex", target = "toolCallIndex")
    @Mapping(
            source = "parentMessage.message.id",
            target = "parentMessageId"
    )
    @Mapping(source = "parentMessage.toolCallIndex", target = "parentToolCallIndex")
    MessageToolCall toToolCallDto(MessageToolCallEntity entity);

    @Mapping(target = "message", ignore = true)
    @Mapping(target = "parentMessage", ignore = true)
    MessageToolCallEntity toToolCallEntity(MessageToolCall toolCall);

    List<MessageToolCall> toToolCallDtos(List<MessageToolCallEntity> entities);

    /**
     * The stored requestId becomes the result id, which ties the result to the
     * ToolExecutionRequest built from the same entity below.
     */
    @Mapping(source = "requestId", target = "id")
    @Mapping(source = "name", target = "toolName")
    @Mapping(source = "output", target = "text")
    ToolExecutionResultMessage toToolExecutionResultMessage(MessageToolCallEntity entity);

    List<ToolExecutionResultMessage> toToolExecutionResultMessages(List<MessageToolCallEntity> entities);

    /**
     * A stored call thus becomes a request and a result that share one id: its input as the
     * arguments and its output as the text.
     */
    @Mapping(source = "requestId", target = "id")
    @Mapping(source = "name", target = "name")
    @Mapping(source = "input", target = "arguments")
    ToolExecutionRequest toToolExecutionRequest(MessageToolCallEntity entity);

    List<ToolExecutionRequest> toToolExecutionRequests(List<MessageToolCallEntity> entities);


    List<MessageToolCallEntity> toToolCallEntities(List<MessageToolCall> toolCalls);

    /**
     * Switch expressions over enums must be exhaustive, so a constant added to either enum without
     * a case here stops the build.
     */
    default Message.MessageSender mapSender(MessageEntity.MessageSender sender) {
        if (sender == null) return null;
        return switch (sender) {
            case USER -> Message.MessageSender.USER;
            case ASSISTANT -> Message.MessageSender.ASSISTANT;
        };
    }

    default MessageEntity.MessageSender mapEntitySender(Message.MessageSender sender) {
        if (sender == null) return null;
        return switch (sender) {
            case USER -> MessageEntity.MessageSender.USER;
            case ASSISTANT -> MessageEntity.MessageSender.ASSISTANT;
        };
    }

    default MessageContent.ContentKind mapContentKind(MessageContentEntity.ContentKind kind) {
        if (kind == null) return null;
        return switch (kind) {
            case MARKDOWN -> MessageContent.ContentKind.MARKDOWN;
            case TABLE -> MessageContent.ContentKind.TABLE;
            case PQL -> MessageContent.ContentKind.PQL;
        };
    }

    default MessageContentEntity.ContentKind mapEntityContentKind(MessageContent.ContentKind kind) {
        if (kind == null) return null;
        return switch (kind) {
            case PQL -> MessageContentEntity.ContentKind.PQL;
            case MARKDOWN -> MessageContentEntity.ContentKind.MARKDOWN;
            case TABLE -> MessageContentEntity.ContentKind.TABLE;
        };
    }

    /**
     * The messageId is a fresh random UUID, not tied to any stored message; TABLE content text is
     * parsed as JSON into a Table.
     */
    default MessageContent responseContentToMessageContent(InfraAssistant.InfraAssistantResponse.ResponseContent content) {
        MessageContent.MessageContentBuilder builder = MessageContent.builder()
                .messageId(UUID.randomUUID())
                .contentIndex(content.index());

        switch (content.kind()) {
            case MARKDOWN -> {
                builder.kind(MessageContent.ContentKind.MARKDOWN);
                builder.content(new MessageContent.Markdown(content.content()));
            }
            case TABLE -> {
                builder.kind(MessageContent.ContentKind.TABLE);
                try {
                    builder.content(OBJECT_MAPPER.readValue(content.content(), MessageContent.Table.class));
                } catch (JsonProcessingException e) {
                    throw new RuntimeException("Couldn't convert message content table to string", e);
                }
            }
            case PQL -> {
                builder.kind(MessageContent.ContentKind.PQL);
                builder.content(new MessageContent.PqlQuery(content.content()));
            }
        }

        return builder.build();
    }

    default List<MessageContent> responseContentsToMessageContents(List<InfraAssistant.InfraAssistantResponse.ResponseContent> responseContents) {
        // A null list yields an empty immutable list, whereas a non-null one gives a new list from
        // the stream.
        if (responseContents == null) return Collections.emptyList();
        return responseContents.stream()
                .map(this::responseContentToMessageContent)
                .collect(Collectors.toList());
    }
}
