/*
 * JPA static metamodel for ConversationEntity: the persistence provider fills the attribute fields
 * at startup, so Criteria queries can name attributes with checked types. The string constants
 * give the same attribute names to string-based query APIs.
 */
package com.veltenor.ai.infraassistant.conversation;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.ListAttribute;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

import java.time.Instant;
import java.util.UUID;

@StaticMetamodel(ConversationEntity.class)
public abstract class ConversationEntity_ {

	/**
	 * These stay null until the persistence unit has been initialised, so they can't be used in
	 * static initialisers that run earlier.
	 */
	public static volatile SingularAttribute<ConversationEntity, Instant> createdAt;
	public static volatile ListAttribute<ConversationEntity, MessageEntity> messages;
	public static volatile SingularAttribute<ConversationEntity, UUID> id;
	public static volatile SingularAttribute<ConversationEntity, String> title;
	public static volatile EntityType<ConversationEntity> class_;
	public static volatile SingularAttribute<ConversationEntity, UUID> subjectId;
	public static volatile SingularAttribute<ConversationEntity, Instant> updatedAt;

	/**
	 * Each constant must equal its field name in ConversationEntity; renaming a field there
	 * requires changing the matching constant and field here.
	 */
	public static final String CREATED_AT = "createdAt";
	public static final String MESSAGES = "messages";
	public static final String ID = "id";
	public static final String TITLE = "title";
	public static final String SUBJECT_ID = "subjectId";
	public static final String UPDATED_AT = "updatedAt";

}
