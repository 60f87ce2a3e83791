/*
 * Gives per-entity repositories a transaction wrapper plus count and delete limited to one
 * subject. Every public operation runs inside withTransaction, so entities handed back are
 * detached and reach the database again only through save. count and deleteById filter through
 * addSubjectIdPredicate. That method needs a subjectId attribute on the entity unless a subclass
 * overrides it.
 */
package com.veltenor.ai.persist;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityManagerFactory;
import jakarta.persistence.EntityTransaction;
import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.CriteriaDelete;
import jakarta.persistence.criteria.CriteriaQuery;
import jakarta.persistence.criteria.Predicate;
import jakarta.persistence.criteria.Root;

import java.util.UUID;
import java.util.function.Function;

/**
 * Base repository for entities owned by a subject: each call runs in its own EntityManager and
 * transaction, rolled back when the work throws.
 */
public class GenericRepository<T, ID> {
    protected final EntityManagerFactory emf;
    protected final Class<T> entityClass;

    public GenericRepository(EntityManagerFactory emf, Class<T> entityClass) {
        this.emf = emf;
        this.entityClass = entityClass;
    }

    /**
     * Only a RuntimeException triggers rollback. The isActive check skips rollback when commit
     * itself failed and already ended the transaction. The EntityManager is closed on every path.
     */
    public <R> R withTransaction(Function<EntityManager, R> work) {
        EntityManager em = emf.createEntityManager();
        EntityTransaction transaction = em.getTransaction();
        try {
            transaction.begin();
            R result = work.apply(em);
            transaction.commit();
            return result;
        } catch (RuntimeException e) {
            if (transaction.isActive()) {
                transaction.rollback();
            }
            throw e;
        } finally {
            em.close();
        }
    }

    /**
     * Persists an entity that has no id yet and merges one that has; returns the saved state.
     */
    public T save(T entity) {
        return withTransaction(em -> {
            // getIdentifier is null only for an unsaved entity with a generated id. Entities that
            // assign a UUID at construction always go to merge, which inserts them when no row
            // exists.
            if (emf.getPersistenceUnitUtil().getIdentifier(entity) == null) {
                em.persist(entity);
                return entity;
            }
            // merge returns a managed copy and leaves the argument untouched, so callers must use
            // the returned value.
            return em.merge(entity);
        });
    }

    public long count(UUID subjectId) {
        return withTransaction(em -> {
            CriteriaBuilder cb = em.getCriteriaBuilder();
            CriteriaQuery<Long> query = cb.createQuery(Long.class);
            Root<T> root = query.from(entityClass);
            // The count is 0 when no row matches the subject.
            query.select(cb.count(root)).where(addSubjectIdPredicate(cb, root, subjectId));
            return em.createQuery(query).getSingleResult();
        });
    }

    /**
     * A bulk delete limited to the subject; false when no row matched.
     */
    public boolean deleteById(UUID subjectId, ID id) {
        return withTransaction(em -> {
            CriteriaBuilder cb = em.getCriteriaBuilder();
            CriteriaDelete<T> delete = cb.createCriteriaDelete(entityClass);
            Root<T> root = delete.from(entityClass);
            // This assumes the id attribute is named id. A bulk delete skips cascades and entity
            // callbacks.
            delete.where(cb.and(cb.equal(root.get("id"), id), addSubjectIdPredicate(cb, root, subjectId)));
            return em.createQuery(delete).executeUpdate() > 0;
        });
    }

    protected Predicate addSubjectIdPredicate(CriteriaBuilder cb, Root<T> root, UUID subjectId) {
        return cb.equal(root.get("subjectId"), subjectId);
    }
}
