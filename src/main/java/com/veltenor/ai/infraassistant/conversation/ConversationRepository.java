package com.veltenor.ai.infraassistant.conversation;

import com.veltenor.ai.persist.GenericRepository;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityManagerFactory;
import jakarta.persistence.NoResultException;
import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.CriteriaDelete;
import jakarta.persistence.criteria.CriteriaQuery;
import jakarta.persistence.criteria.Join;
import jakarta.persistence.criteria.JoinType;
import jakarta.persistence.criteria.Path;
import jakarta.persistence.criteria.Predicate;
import jakarta.persistence.criteria.Root;
import jakarta.persistence.criteria.Subquery;
import jakarta.ws.rs.NotFoundException;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

/**
 * The ConversationRepository class manages {@link ConversationEntity} entities
 * and their related operations in a data store. It extends the {@link GenericRepository} class.
 *
 * This repository supports the following primary functionalities:
 *
 * 1. Conversation Management:
 * - Retrieving conversations by a combination of subjectId and conversationId.
 *
 * 2. Message Management:
 * - Adding, finding, deleting, updating and fetching messages associated with a conversation.
 * - Fetching the most recent messages of a conversation within a token limit.
 *
 * 3. Tool Call Management:
 * - Adding tool calls to a message.
 *
 * 4. Advanced Query Capabilities:
 * - Lists conversation summaries based on pagination and sorting parameters.
 * - Deletes stale conversations that have been inactive for a specified number of days.
 *
 * This repository relies on JPA-Criteria API for constructing type-safe database queries.
 *
 * @see GenericRepository
 * @see ConversationEntity
 * @see MessageEntity
 * @see MessageToolCallEntity
 * @see ConversationSummary
 */
class ConversationRepository extends GenericRepository<ConversationEntity, UUID> {

    public ConversationRepository(EntityManagerFactory emf) {
        super(emf, ConversationEntity.class);
    }

    /**
     * The conversation must exist and belong to the subject, otherwise getSingleResult throws
     * NoResultException and nothing is persisted.
     */
    public MessageEntity addMessage(UUID subjectId, UUID conversationId, MessageEntity message) {
        return withTransaction(em -> {
            var attachedConversation = getAttachedConversation(em, subjectId, conversationId);
            message.setConversation(attachedConversation);

            em.persist(message);
            return message;
        });
    }

    /**
     * The message must belong to the given conversation; a matching id in another conversation is
     * not returned.
     */
    public Optional<MessageEntity> findMessage(UUID conversationId, UUID messageId) {
        return withTransaction(em -> {
                    CriteriaBuilder cb = em.getCriteriaBuilder();
                    CriteriaQuery<MessageEntity> query = cb.createQuery(MessageEntity.class);
                    Root<MessageEntity> root = query.from(MessageEntity.class);

                    Predicate conversationPredicate = cb.equal(
                            root.get("conversation").get("id"),
                            conversationId
                    );

                    Predicate idPredicate = cb.equal(root.get("id"), messageId);

                    query.select(root)
                            .where(cb.and(
                                    conversationPredicate,
                                    idPredicate
                            ));

                    try {
                        return Optional.of(em.createQuery(query).getSingleResult());
                    } catch (NoResultException e) {
                        return Optional.empty();
                    }
                });    }

    /**
     * This is a bulk delete, so JPA cascades and lifecycle callbacks are not applied and
     * already-loaded entities are not updated. It returns false when no row matches both ids.
     */
    public boolean deleteMessage(UUID conversationId, UUID messageId) {
        return withTransaction(em -> {
            CriteriaBuilder cb = em.getCriteriaBuilder();

            // Create a CriteriaDelete query for the MessageEntity.
            CriteriaDelete<MessageEntity> delete =
                    cb.createCriteriaDelete(MessageEntity.class);

            // Set up the root of the query.
            Root<MessageEntity> root = delete.from(MessageEntity.class);

            // Create a predicate for the conversation ID.
            Predicate conversationPredicate = cb.equal(
                    root.get("conversation").get("id"),
                    conversationId
            );

            // Create a predicate for the message ID.
            Predicate messagePredicate = cb.equal(root.get("id"), messageId);

            // Combine the predicates with AND.
            delete.where(cb.and(messagePredicate, conversationPredicate));

            // Execute the criteria delete and check if any rows were affected.
            int rowsAffected = em.createQuery(delete).executeUpdate();
            return rowsAffected > 0;
        });
    }

    /**
     * This returns the newest messages whose running token total stays under tokenLimit, oldest
     * first. A USER message counts its input tokens and any other sender its output tokens. At
     * most the 20 newest messages are considered. The running sum goes newest to oldest and
     * includes the current row. For example, with tokenLimit 1000 and newest costs 300, 400 and
     * 500, the sums are 300, 700 and 1200, so only the two newest are kept. If the newest message
     * alone reaches the limit, the result is empty. A row whose running sum is still NULL fails
     * the comparison and is dropped.
     */
    public List<MessageEntity> getMessages(UUID conversationId, int tokenLimit) {
        return withTransaction(em -> {
                    var sql = """
                            SELECT *
                            FROM messages
                            WHERE id IN (
                                SELECT id
                                FROM (
                                    SELECT id,
                                           SUM(total_token_count)
                                               OVER(order by start_timestamp DESC
                                               ROWS UNBOUNDED PRECEDING)
                                               AS cumulative_sum
                                    FROM (
                                        SELECT id,
                                               start_timestamp,
                                               (CASE WHEN sender = 'USER'
                                                     THEN input_token_count
                                                     ELSE output_token_count END)
                                                   AS total_token_count
                                        FROM messages
                                        WHERE conversation_id = :conversationId
                                        ORDER BY start_timestamp DESC
                                        LIMIT :messageLimit
                                    ) as data_with_totals
                                ) as data_with_cumulative_sums
                                WHERE cumulative_sum < :tokenLimit)
                            ORDER BY start_timestamp ASC
                            """;
                    // This cap is applied before the token budget, so a large tokenLimit never
                    // returns more than 20 messages.
                    int messageLimit = 20;
                    try {
                        return em.createNativeQuery(
                                        sql,
                                        MessageEntity.class)
                                .setParameter("conversationId", conversationId)
                                .setParameter("messageLimit", messageLimit)
                                .setParameter("tokenLimit", tokenLimit)
                                .getResultList();
                    } catch (NoResultException e) {
                        return List.of();
                    }
                }
        );
    }

    public void addToolCall(UUID subjectId,
                            UUID conversationId,
                            UUID messageId,
                            MessageToolCallEntity toolCall) {
        withTransaction(em -> {
            var attachedConversation = getAttachedConversation(em, subjectId, conversationId);

            // The message is looked up only among this conversation's messages. An id from another
            // conversation gives NotFoundException.
            var message = attachedConversation
                    .getMessages()
                    .stream()
                    .filter(m -> m.getId().equals(messageId))
                    .findFirst()
                    .orElseThrow(() -> new NotFoundException("Could not find message with id of: " + messageId.toString()));

            // Both sides of the relation are set so the message's in-memory tool-call list agrees
            // with the new row before the merge.
            toolCall.setMessage(message);
            message.addToolCallMessage(toolCall);

            return em.merge(message);
        });

    }

    public void updateMessage(MessageEntity message) {
        withTransaction(em -> {
            // Merge copies the detached message's state into the persistence context, so every
            // field of the passed object is written back.
            em.merge(message);
            return null;
        });
    }

    /**
     * Results are filtered to the subject and paged by offset and limit after sorting.
     */
    public List<ConversationSummary> listConversationSummaries(
            UUID subjectId, int limit, int offset, String sortBy, String sortDirection) {

        return withTransaction(em -> {
            CriteriaBuilder cb = em.getCriteriaBuilder();

            CriteriaQuery<ConversationSummary> query = cb.createQuery(ConversationSummary.class);
            Root<ConversationEntity> root = query.from(ConversationEntity.class);

            query.where(addSubjectIdPredicate(cb, root, subjectId));

            // Selecting specific properties into ConversationSummary
            query.select(
                    cb.construct(ConversationSummary.class,
                            root.get(ConversationEntity_.id),
                            root.get(ConversationEntity_.title),
                            root.get(ConversationEntity_.createdAt),
                            root.get(ConversationEntity_.updatedAt)
                    )
            );

            // Determine the sort field
            Path<?> sortField = switch (sortBy) {
                case "title" -> root.get(ConversationEntity_.title);
                case "updated_at" -> root.get(ConversationEntity_.updatedAt);
                default -> root.get(ConversationEntity_.createdAt); // Default to createdAt
            };

            // Determine the sort direction
            if ("desc".equalsIgnoreCase(sortDirection)) {
                query.orderBy(cb.desc(sortField));
            } else {
                query.orderBy(cb.asc(sortField));
            }

            // Execute query with pagination
            return em.createQuery(query)
                    .setFirstResult(offset)
                    .setMaxResults(limit)
                    .getResultList();
        });
    }

    /**
     * Deletes conversations that have not received any messages
     * in the last specified number of days.
     *
     * @param days Number of days to use as the inactivity criterion.
     * @return The number of conversations deleted.
     */
    public int deleteInactiveConversations(int days) {
        // Zero or negative days would put the cutoff at or after now and match nearly every
        // conversation.
        if (days <= 0) {
            throw new IllegalArgumentException("Days must be positive, got: " + days);
        }

        return withTransaction(em -> {
            // Calculate the cutoff timestamp
            Instant cutoffTimestamp = Instant.now().minus(days, ChronoUnit.DAYS);

            CriteriaBuilder cb = em.getCriteriaBuilder();

            // Create the delete query for ConversationEntity
            CriteriaDelete<ConversationEntity> delete = cb.createCriteriaDelete(ConversationEntity.class);
            Root<ConversationEntity> root = delete.from(ConversationEntity.class);

            // Subquery to find conversations to delete
            Subquery<UUID> subquery = delete.subquery(UUID.class);
            Root<ConversationEntity> subRoot = subquery.from(ConversationEntity.class);
            Join<ConversationEntity, MessageEntity> messagesJoin = subRoot.join(ConversationEntity_.messages);

            subquery.select(subRoot.get(ConversationEntity_.id))
                    .groupBy(subRoot.get(ConversationEntity_.id))
                    .having(cb.lessThan(cb.greatest(
                            messagesJoin.get(MessageEntity_.startTimestamp)),
                            cutoffTimestamp)
                    );

            // Main delete using subquery
            delete.where(root.get(ConversationEntity_.id).in(subquery));

            // Bulk delete skips JPA cascades, so only the database's own constraints decide what
            // happens to the message rows.
            return em.createQuery(delete).executeUpdate();
        });
    }


    /**
     * This runs in the caller's EntityManager, so the result is managed within that transaction.
     * It throws NoResultException when the id does not exist or belongs to another subject.
     */
    private ConversationEntity getAttachedConversation(EntityManager em,
                                                       UUID subjectId,
                                                       UUID conversationId) {
        var cb = em.getCriteriaBuilder();
        var query = cb.createQuery(ConversationEntity.class);
        var root = query.from(ConversationEntity.class);

        Predicate idPredicate = cb.equal(root.get("id"), conversationId);


        query.select(root)
                .where(cb.and(
                        idPredicate,
                        addSubjectIdPredicate(cb, root, subjectId)
                ));

        return em.createQuery(query).getSingleResult();
    }

    public Optional<ConversationEntity> findById(UUID subjectId, UUID conversationId) {
        return withTransaction(em -> {
            CriteriaBuilder cb = em.getCriteriaBuilder();
            CriteriaQuery<ConversationEntity> query = cb.createQuery(ConversationEntity.class);
            Root<ConversationEntity> root = query.from(ConversationEntity.class);

            // Add explicit fetch join for messages
            root.fetch("messages", JoinType.LEFT);

            // Create base predicates
            Predicate idPredicate = cb.equal(root.get("id"), conversationId);

            // Combine predicates with AND
            query.select(root)
                    .where(cb.and(
                            idPredicate,
                            addSubjectIdPredicate(cb, root, subjectId)
                    ));

            try {
                return Optional.of(em.createQuery(query).getSingleResult());
            } catch (NoResultException e) {
                return Optional.empty();
            }
        });
    }

}
