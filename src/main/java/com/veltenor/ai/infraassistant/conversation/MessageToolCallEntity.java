package com.veltenor.ai.infraassistant.conversation;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;
import jakarta.persistence.Temporal;
import jakarta.persistence.TemporalType;

import java.util.Date;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * A tool the assistant called while answering a message. A nested call points at the tool call it
 * ran under through parentMessage.
 */
@Entity
@Getter
@Setter
@ToString(exclude = {"message", "parentMessage"})
@Table(name = "message_tool_calls")
public class MessageToolCallEntity {
  /**
   * Assigned on creation, so that merging the same new entity twice (as finalizing a message
   * does, once through the parent message's cascade and once directly) stores it once.
   */
  @Id @Setter(AccessLevel.NONE) private UUID id = UUID.randomUUID();

  @ManyToOne
  @JoinColumn(name = "message_id", nullable = false)
  private MessageEntity message;

  @Column(name = "tool_call_index", nullable = false)
  private Integer toolCallIndex;

  @ManyToOne
  @JoinColumn(name = "parent_tool_call_id")
  private MessageToolCallEntity parentMessage;

  @Column(name = "request_id")
  private String requestId;

  @Column(nullable = false)
  private String name;

  private String input;

  private String output;

  @Temporal(TemporalType.TIMESTAMP)
  @Column(name = "start_timestamp")
  private Date startTimestamp;

  @Temporal(TemporalType.TIMESTAMP)
  @Column(name = "stop_timestamp")
  private Date stopTimestamp;
}
