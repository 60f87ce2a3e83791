/*
 * JPA mapping of one chat message in the messages table, holding its sender, timing and token
 * counts. It eagerly loads its owned contents and tool calls, and an optional parent link pairs an
 * assistant reply with its user message. Lombok generates the accessors, but the ID and the three
 * collections have no setters. Items enter the collections through add methods that also assign
 * their positional index.
 */
package com.veltenor.ai.infraassistant.conversation;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Enumerated;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.OrderBy;
import jakarta.persistence.Table;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.JdbcType;
import org.hibernate.dialect.PostgreSQLEnumJdbcType;

@Entity
@Data
@Table(name = "messages")
public class MessageEntity {
  /**
   * The ID is generated on persist and is read-only in code.
   */
  @Id @GeneratedValue @Setter(AccessLevel.NONE) private UUID id;

  /**
   * Persist and merge cascade to the conversation but remove does not, so deleting a message
   * leaves its conversation in place.
   */
  @ManyToOne(
      fetch = FetchType.EAGER,
      cascade = {CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH, CascadeType.DETACH})
  @JoinColumn(name = "conversation_id", nullable = false)
  private ConversationEntity conversation;

  /**
   * The sender is stored as a PostgreSQL enum column through Hibernate's PostgreSQLEnumJdbcType.
   */
  @Column(nullable = false)
  @Enumerated
  @JdbcType(PostgreSQLEnumJdbcType.class)
  private MessageSender sender;

  @Column(name = "start_timestamp", nullable = false)
  private Instant startTimestamp;

  /**
   * This column is nullable; ConversationService sets it only when finalizing a reply.
   */
  @Column(name = "stop_timestamp")
  private Instant stopTimestamp;

  @Column(name = "input_token_count")
  private Integer inputTokenCount;

  @Column(name = "output_token_count")
  private Integer outputTokenCount;

  @Column(name = "cached_token_count")
  private Integer cachedTokenCount;

  @Column(name = "reasoning_token_count")
  private Integer reasoningTokenCount;

  /**
   * This side has no cascade; the parent owns its children through childMessages instead.
   */
  @ManyToOne(fetch = FetchType.EAGER)
  @JoinColumn(name = "parent_message_id", nullable = true)
  private MessageEntity parentMessage;

  /**
   * Removing a child from this list, or deleting the parent, deletes the child rows. Equals,
   * hashCode and toString skip this list, which avoids recursing back through the parent link.
   */
  @OneToMany(
      mappedBy = "parentMessage",
      cascade = CascadeType.ALL,
      orphanRemoval = true,
      fetch = FetchType.EAGER)
  @Setter(AccessLevel.NONE)
  @ToString.Exclude
  @EqualsAndHashCode.Exclude
  private List<MessageEntity> childMessages = new ArrayList<>();

  /**
   * The contents are loaded in contentIndex order, and addContent assigns that index.
   */
  @OneToMany(
      mappedBy = "message",
      cascade = CascadeType.ALL,
      orphanRemoval = true,
      fetch = FetchType.EAGER)
  @OrderBy("contentIndex ASC")
  @Setter(AccessLevel.NONE)
  @ToString.Exclude
  @EqualsAndHashCode.Exclude
  private List<MessageContentEntity> contents = new ArrayList<>();

  @OneToMany(
      mappedBy = "message",
      cascade = CascadeType.ALL,
      orphanRemoval = true,
      fetch = FetchType.EAGER)
  @Setter(AccessLevel.NONE)
  @ToString.Exclude
  @EqualsAndHashCode.Exclude
  private List<MessageToolCallEntity> toolCalls = new ArrayList<>();

  /**
   * Only this side is updated, so the caller must also set the child's parentMessage, because the
   * child holds the foreign key.
   */
  public void addChildMessage(final MessageEntity childMessage) {
    this.childMessages.add(childMessage);
  }

  public void addContent(final MessageContentEntity contentEntity) {
    // The index is the list size before adding, so the first content gets 0 and the next gets 1.
    contentEntity.setContentIndex(contents.size());
    contents.add(contentEntity);
  }

  public void addToolCallMessage(final MessageToolCallEntity toolCallEntity) {
    // Tool calls are numbered the same way as contents, starting at 0 in insertion order.
    toolCallEntity.setToolCallIndex(toolCalls.size());
    toolCalls.add(toolCallEntity);
  }

  public enum MessageSender {
    USER,
    ASSISTANT
  }
}
