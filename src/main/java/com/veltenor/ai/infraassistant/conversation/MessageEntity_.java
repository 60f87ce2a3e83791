/*
 * Gives each persistent attribute of MessageEntity two names: a typed metamodel reference for
 * building Criteria paths, and a string constant holding the same field name. The typed fields are
 * null until the persistence unit has started, so code that reads them earlier gets null. The
 * string constants are compile-time values and can be used at any time.
 */
package com.veltenor.ai.infraassistant.conversation;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.ListAttribute;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

import java.time.Instant;
import java.util.UUID;

/**
 * JPA static metamodel of MessageEntity for type-safe Criteria queries; the persistence provider
 * fills these fields at startup.
 */
@StaticMetamodel(MessageEntity.class)
public abstract class MessageEntity_ {

	/**
	 * The volatile statics make the values written at startup visible to every thread. The second
	 * type argument fixes what a path yields; for example,
	 * root.get(MessageEntity_.inputTokenCount) is a Path<Integer>.
	 */
	public static volatile SingularAttribute<MessageEntity, UUID> id;
	public static volatile SingularAttribute<MessageEntity, ConversationEntity> conversation;
	public static volatile SingularAttribute<MessageEntity, MessageEntity.MessageSender> sender;
	public static volatile SingularAttribute<MessageEntity, Instant> startTimestamp;
	public static volatile SingularAttribute<MessageEntity, Instant> stopTimestamp;
	public static volatile SingularAttribute<MessageEntity, Integer> inputTokenCount;
	public static volatile SingularAttribute<MessageEntity, Integer> outputTokenCount;
	public static volatile SingularAttribute<MessageEntity, Integer> cachedTokenCount;
	public static volatile SingularAttribute<MessageEntity, Integer> reasoningTokenCount;
	public static volatile SingularAttribute<MessageEntity, MessageEntity> parentMessage;
	/**
	 * The three collections are ListAttributes, so joins over them, such as
	 * root.join(MessageEntity_.contents), yield MessageContentEntity rows; childMessages joins
	 * back to MessageEntity.
	 */
	public static volatile ListAttribute<MessageEntity, MessageEntity> childMessages;
	public static volatile ListAttribute<MessageEntity, MessageContentEntity> contents;
	public static volatile ListAttribute<MessageEntity, MessageToolCallEntity> toolCalls;
	/**
	 * Describes MessageEntity as a whole rather than one attribute.
	 */
	public static volatile EntityType<MessageEntity> class_;

	/**
	 * Each string equals its field's name, so root.get(SENDER) resolves the same path as
	 * root.get(sender); renaming a MessageEntity field means renaming both its entries here.
	 */
	public static final String ID = "id";
	public static final String CONVERSATION = "conversation";
	public static final String SENDER = "sender";
	public static final String START_TIMESTAMP = "startTimestamp";
	public static final String STOP_TIMESTAMP = "stopTimestamp";
	public static final String INPUT_TOKEN_COUNT = "inputTokenCount";
	public static final String OUTPUT_TOKEN_COUNT = "outputTokenCount";
	public static final String CACHED_TOKEN_COUNT = "cachedTokenCount";
	public static final String REASONING_TOKEN_COUNT = "reasoningTokenCount";
	public static final String PARENT_MESSAGE = "parentMessage";
	public static final String CHILD_MESSAGES = "childMessages";
	public static final String CONTENTS = "contents";
	public static final String TOOL_CALLS = "toolCalls";

}
