/*
 * Converts stored conversation, message and tool-call entities to and from their DTO records, and
 * turns stored tool calls into langchain4j tool-execution requests and results. Each single-object
 * method returns null for null input and otherwise copies fields one at a time. Each list method
 * returns null for a null list, and otherwise maps the list element by element in order through
 * its single-object partner. Links to related entities become plain ids through the private
 * helpers at the end, which return null at the first missing link. The class has no fields, so its
 * methods depend only on their arguments.
 */
package com.veltenor.ai.infraassistant.conversation;

import com.veltenor.ai.infraassistant.message.Message;
import com.veltenor.ai.infraassistant.message.MessageContent;
import com.veltenor.ai.infraassistant.message.MessageToolCall;

import dev.langchain4j.agent.tool.ToolExecutionRequest;
import dev.langchain4j.data.message.ToolExecutionResultMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class ConversationMapperImpl implements ConversationMapper {

    @Override
    public Conversation toDto(ConversationEntity conversationEntity) {
        if ( conversationEntity == null ) {
            return null;
        }

        Conversation.ConversationBuilder conversation = Conversation.builder();

        conversation.id( conversationEntity.getId() );
        conversation.title( conversationEntity.getTitle() );
        conversation.createdAt( conversationEntity.getCreatedAt() );
        conversation.updatedAt( conversationEntity.getUpdatedAt() );
        // The nested messages go through toDtos, so a null message list stays null rather than
        // becoming empty.
        conversation.messages( toDtos( conversationEntity.getMessages() ) );

        return conversation.build();
    }

    @Override
    public ConversationEntity toEntity(Conversation conversation) {
        if ( conversation == null ) {
            return null;
        }

        // The DTO's id and createdAt are not copied, so the new entity carries only title,
        // updatedAt and messages.
        ConversationEntity conversationEntity = new ConversationEntity();

        conversationEntity.setTitle( conversation.title() );
        conversationEntity.setUpdatedAt( conversation.updatedAt() );
        // Mapped messages are appended to the entity's own collection instead of replacing it. If
        // that getter returns null, the messages are dropped. The message entities get no link
        // back to this conversation here.
        if ( conversationEntity.getMessages() != null ) {
            List<MessageEntity> list = toEntities( conversation.messages() );
            if ( list != null ) {
                conversationEntity.getMessages().addAll( list );
            }
        }

        return conversationEntity;
    }

    @Override
    public Message toDto(MessageEntity messageEntity) {
        if ( messageEntity == null ) {
            return null;
        }

        Message.MessageBuilder message = Message.builder();

        // The conversation and parent message appear only as ids, read through helpers that
        // tolerate missing links. For example, a first message with no parent gives
        // parentMessageId null.
        message.conversationId( messageEntityConversationId( messageEntity ) );
        message.parentMessageId( messageEntityParentMessageId( messageEntity ) );
        // Contents and tool calls go through their list mappers, so null lists stay null and each
        // element is converted in order.
        message.messageContents( toContentDtos( messageEntity.getContents() ) );
        message.id( messageEntity.getId() );
        message.sender( mapSender( messageEntity.getSender() ) );
        message.startTimestamp( messageEntity.getStartTimestamp() );
        message.stopTimestamp( messageEntity.getStopTimestamp() );
        message.inputTokenCount( messageEntity.getInputTokenCount() );
        message.outputTokenCount( messageEntity.getOutputTokenCount() );
        message.cachedTokenCount( messageEntity.getCachedTokenCount() );
        message.reasoningTokenCount( messageEntity.getReasoningTokenCount() );
        message.toolCalls( toToolCallDtos( messageEntity.getToolCalls() ) );

        return message.build();
    }

    @Override
    public MessageEntity toEntity(Message message) {
        if ( message == null ) {
            return null;
        }

        // The id, conversation and parent message of the DTO are not carried over. Only contents,
        // sender, timestamps, token counts and tool calls reach the new entity.
        MessageEntity messageEntity = new MessageEntity();

        // As with conversations, contents are added into the entity's existing list and skipped if
        // that list is null.
        if ( messageEntity.getContents() != null ) {
            List<MessageContentEntity> list = toContentEntities( message.messageContents() );
            if ( list != null ) {
                messageEntity.getContents().addAll( list );
            }
        }
        messageEntity.setSender( mapEntitySender( message.sender() ) );
        messageEntity.setStartTimestamp( message.startTimestamp() );
        messageEntity.setStopTimestamp( message.stopTimestamp() );
        messageEntity.setInputTokenCount( message.inputTokenCount() );
        messageEntity.setOutputTokenCount( message.outputTokenCount() );
        messageEntity.setCachedTokenCount( message.cachedTokenCount() );
        messageEntity.setReasoningTokenCount( message.reasoningTokenCount() );
        // Tool calls are built by toToolCallEntity, which leaves their owning message unset. The
        // entity returned here therefore does not link its tool calls back to itself.
        if ( messageEntity.getToolCalls() != null ) {
            List<MessageToolCallEntity> list1 = toToolCallEntities( message.toolCalls() );
            if ( list1 != null ) {
                messageEntity.getToolCalls().addAll( list1 );
            }
        }

        return messageEntity;
    }

    @Override
    public List<Message> toDtos(List<MessageEntity> contents) {
        if ( contents == null ) {
            return null;
        }

        // The list is sized to the input, and null elements pass through as null because toDto
        // checks for them. For example, [a, null, b] maps to [A, null, B].
        List<Message> list = new ArrayList<Message>( contents.size() );
        for ( MessageEntity messageEntity : contents ) {
            list.add( toDto( messageEntity ) );
        }

        return list;
    }

    @Override
    public List<MessageEntity> toEntities(List<Message> messageContents) {
        if ( messageContents == null ) {
            return null;
        }

        List<MessageEntity> list = new ArrayList<MessageEntity>( messageContents.size() );
        for ( Message message : messageContents ) {
            list.add( toEntity( message ) );
        }

        return list;
    }

    @Override
    public List<MessageContent> toContentDtos(List<MessageContentEntity> contents) {
        if ( contents == null ) {
            return null;
        }

        List<MessageContent> list = new ArrayList<MessageContent>( contents.size() );
        for ( MessageContentEntity messageContentEntity : contents ) {
            list.add( toContentDto( messageContentEntity ) );
        }

        return list;
    }

    @Override
    public List<MessageContentEntity> toContentEntities(List<MessageContent> messageContents) {
        if ( messageContents == null ) {
            return null;
        }

        List<MessageContentEntity> list = new ArrayList<MessageContentEntity>( messageContents.size() );
        for ( MessageContent messageContent : messageContents ) {
            list.add( toContentEntity( messageContent ) );
        }

        return list;
    }

    @Override
    public MessageToolCall toToolCallDto(MessageToolCallEntity toolCall) {
        if ( toolCall == null ) {
            return null;
        }

        MessageToolCall.MessageToolCallBuilder messageToolCall = MessageToolCall.builder();

        // The owning message is reduced to its id, which is null when the tool call is not
        // attached to a message.
        messageToolCall.messageId( toolCallMessageMessageId( toolCall ) );
        // A null stored index is not passed on, so the builder keeps its own default for that
        // field.
        if ( toolCall.getToolCallIndex() != null ) {
            messageToolCall.toolCallIndex( toolCall.getToolCallIndex() );
        }
        // The parent tool call is identified by two values: its message's id and its index. Both
        // are null when there is no parent. The id alone is also null when the parent has no
        // message.
        messageToolCall.parentMessageId( toolCallParentMessageMessageId( toolCall ) );
        messageToolCall.parentToolCallIndex( toolCallParentMessageToolCallIndex( toolCall ) );
        messageToolCall.requestId( toolCall.getRequestId() );
        messageToolCall.name( toolCall.getName() );
        messageToolCall.input( toolCall.getInput() );
        messageToolCall.output( toolCall.getOutput() );
        // The entity stores java.util.Date and the DTO stores Instant, so each present timestamp
        // is converted. Null timestamps are left unset.
        if ( toolCall.getStartTimestamp() != null ) {
            messageToolCall.startTimestamp( toolCall.getStartTimestamp().toInstant() );
        }
        if ( toolCall.getStopTimestamp() != null ) {
            messageToolCall.stopTimestamp( toolCall.getStopTimestamp().toInstant() );
        }

        return messageToolCall.build();
    }

    @Override
    public MessageToolCallEntity toToolCallEntity(MessageToolCall toolCall) {
        if ( toolCall == null ) {
            return null;
        }

        // Only the request id, name, input, output and timestamps are copied. The message, index
        // and parent links are left for the caller to set.
        MessageToolCallEntity messageToolCallEntity = new MessageToolCallEntity();

        messageToolCallEntity.setRequestId( toolCall.requestId() );
        messageToolCallEntity.setName( toolCall.name() );
        messageToolCallEntity.setInput( toolCall.input() );
        messageToolCallEntity.setOutput( toolCall.output() );
        if ( toolCall.startTimestamp() != null ) {
            // Date keeps only milliseconds, so Date.from drops anything finer. For example, an
            // Instant ending in .123456789 seconds is stored as .123.
            messageToolCallEntity.setStartTimestamp( Date.from( toolCall.startTimestamp() ) );
        }
        if ( toolCall.stopTimestamp() != null ) {
            messageToolCallEntity.setStopTimestamp( Date.from( toolCall.stopTimestamp() ) );
        }

        return messageToolCallEntity;
    }

    @Override
    public List<MessageToolCall> toToolCallDtos(List<MessageToolCallEntity> toolCalls) {
        if ( toolCalls == null ) {
            return null;
        }

        List<MessageToolCall> list = new ArrayList<MessageToolCall>( toolCalls.size() );
        for ( MessageToolCallEntity messageToolCallEntity : toolCalls ) {
            list.add( toToolCallDto( messageToolCallEntity ) );
        }

        return list;
    }

    @Override
    public ToolExecutionResultMessage toToolExecutionResultMessage(MessageToolCallEntity toolCall) {
        if ( toolCall == null ) {
            return null;
        }

        // The result uses the same request id and name that toToolExecutionRequest uses for this
        // entity, so a stored call's request and result carry matching ids. The stored output
        // becomes the result text.
        return new ToolExecutionResultMessage( toolCall.getRequestId(), toolCall.getName(), toolCall.getOutput() );
    }

    @Override
    public List<ToolExecutionResultMessage> toToolExecutionResultMessages(List<MessageToolCallEntity> toolCalls) {
        if ( toolCalls == null ) {
            return null;
        }

        List<ToolExecutionResultMessage> list = new ArrayList<ToolExecutionResultMessage>( toolCalls.size() );
        for ( MessageToolCallEntity messageToolCallEntity : toolCalls ) {
            list.add( toToolExecutionResultMessage( messageToolCallEntity ) );
        }

        return list;
    }

    @Override
    public ToolExecutionRequest toToolExecutionRequest(MessageToolCallEntity toolCall) {
        if ( toolCall == null ) {
            return null;
        }

        ToolExecutionRequest.Builder toolExecutionRequest = ToolExecutionRequest.builder();

        toolExecutionRequest.id( toolCall.getRequestId() );
        toolExecutionRequest.name( toolCall.getName() );
        // The stored input string is passed through unchanged as the tool arguments.
        toolExecutionRequest.arguments( toolCall.getInput() );

        return toolExecutionRequest.build();
    }

    @Override
    public List<ToolExecutionRequest> toToolExecutionRequests(List<MessageToolCallEntity> toolCalls) {
        if ( toolCalls == null ) {
            return null;
        }

        List<ToolExecutionRequest> list = new ArrayList<ToolExecutionRequest>( toolCalls.size() );
        for ( MessageToolCallEntity messageToolCallEntity : toolCalls ) {
            list.add( toToolExecutionRequest( messageToolCallEntity ) );
        }

        return list;
    }

    @Override
    public List<MessageToolCallEntity> toToolCallEntities(List<MessageToolCall> toolCalls) {
        if ( toolCalls == null ) {
            return null;
        }

        List<MessageToolCallEntity> list = new ArrayList<MessageToolCallEntity>( toolCalls.size() );
        for ( MessageToolCall messageToolCall : toolCalls ) {
            list.add( toToolCallEntity( messageToolCall ) );
        }

        return list;
    }

    /**
     * Reads the owning conversation's id. A message with no conversation set yields null.
     */
    private UUID messageEntityConversationId(MessageEntity messageEntity) {
        ConversationEntity conversation = messageEntity.getConversation();
        if ( conversation == null ) {
            return null;
        }
        return conversation.getId();
    }

    private UUID messageEntityParentMessageId(MessageEntity messageEntity) {
        MessageEntity parentMessage = messageEntity.getParentMessage();
        if ( parentMessage == null ) {
            return null;
        }
        return parentMessage.getId();
    }

    /**
     * Reads the id of the message that owns this tool call, or null if the tool call is
     * unattached.
     */
    private UUID toolCallMessageMessageId(MessageToolCallEntity messageToolCallEntity) {
        MessageEntity message = messageToolCallEntity.getMessage();
        if ( message == null ) {
            return null;
        }
        return message.getId();
    }

    /**
     * Follows two links, tool call to parent tool call to parent's message, and returns null as
     * soon as either link is missing.
     */
    private UUID toolCallParentMessageMessageId(MessageToolCallEntity messageToolCallEntity) {
        MessageToolCallEntity parentMessage = messageToolCallEntity.getParentMessage();
        if ( parentMessage == null ) {
            return null;
        }
        MessageEntity message = parentMessage.getMessage();
        if ( message == null ) {
            return null;
        }
        return message.getId();
    }

    /**
     * Only the parent tool call is needed here, so a parent without a message still gives its
     * index.
     */
    private Integer toolCallParentMessageToolCallIndex(MessageToolCallEntity messageToolCallEntity) {
        MessageToolCallEntity parentMessage = messageToolCallEntity.getParentMessage();
        if ( parentMessage == null ) {
            return null;
        }
        return parentMessage.getToolCallIndex();
    }
}
