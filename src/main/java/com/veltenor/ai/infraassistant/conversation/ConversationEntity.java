/*
 * JPA entity for the conversations table, with an id generated by the provider and timestamps
 * filled in by Hibernate on insert and update. Its messages are the inverse side of the link held
 * by each MessageEntity, read back in start-timestamp order.
 */
package com.veltenor.ai.infraassistant.conversation;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.OneToMany;
import jakarta.persistence.OrderBy;
import jakarta.persistence.Table;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.CreationTimestamp;
import org.hibernate.annotations.UpdateTimestamp;

/**
 * toString and equals leave out messages, so printing or comparing an entity never touches the
 * lazily loaded message collection.
 */
@Entity
@Getter
@NoArgsConstructor
@ToString(exclude = "messages")
@EqualsAndHashCode(exclude = "messages")
@Table(name = "conversations")
class ConversationEntity {
    @Id
    @GeneratedValue
    private UUID id;

    /**
     * The owning subject is written only on insert; updatable = false makes JPA ignore any later
     * change to it.
     */
    @Setter
    @Column(name = "subject_id", updatable = false, nullable = false)
    private UUID subjectId;
    @Setter
    @Column(nullable = false)
    private String title;
    @CreationTimestamp
    @Column(name = "created_at", updatable = false, nullable = false)
    private Instant createdAt;
    @Setter
    @UpdateTimestamp
    @Column(name = "updated_at", nullable = false)
    private Instant updatedAt;

    /**
     * mappedBy means MessageEntity owns the foreign key, so adding to this list alone doesn't save
     * the link; the message's conversation must be set.
     */
    @OneToMany(mappedBy = "conversation")
    @OrderBy("startTimestamp ASC")
    private List<MessageEntity> messages = new ArrayList<>();
}
