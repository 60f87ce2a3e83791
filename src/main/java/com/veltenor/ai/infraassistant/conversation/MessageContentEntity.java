package com.veltenor.ai.infraassistant.conversation;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * One piece of a message's content. A TABLE's content is its JSON text.
 */
@Entity
@Getter
@Setter
@ToString(exclude = "message")
@Table(name = "message_contents")
public class MessageContentEntity {
  /**
   * Assigned on creation, so that merging the same new entity twice (as finalizing a message
   * does, once through the parent message's cascade and once directly) stores it once.
   */
  @Id @Setter(AccessLevel.NONE) private UUID id = UUID.randomUUID();

  @ManyToOne
  @JoinColumn(name = "message_id", nullable = false)
  private MessageEntity message;

  @Column(name = "content_index", nullable = false)
  private int contentIndex;

  @Enumerated(EnumType.STRING)
  @Column(nullable = false)
  private ContentKind kind;

  @Column(nullable = false)
  private String content;

  public enum ContentKind {
    MARKDOWN,
    TABLE,
    PQL
  }
}
