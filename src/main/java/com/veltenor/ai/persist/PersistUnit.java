/*
 * Describes the persistence unit to Hibernate through PersistenceUnitInfo instead of a
 * persistence.xml. Every answer is fixed in code except the DataSource passed in. The mapped
 * entity classes are exactly the list in ConversationService.ENTITIES, so a new entity must be
 * added there.
 */
package com.veltenor.ai.persist;

import com.veltenor.ai.infraassistant.conversation.ConversationService;

import jakarta.persistence.SharedCacheMode;
import jakarta.persistence.ValidationMode;
import jakarta.persistence.spi.ClassTransformer;
import jakarta.persistence.spi.PersistenceUnitInfo;
import jakarta.persistence.spi.PersistenceUnitTransactionType;

import java.net.URL;
import java.util.List;
import java.util.Properties;

import javax.sql.DataSource;

import org.hibernate.jpa.HibernatePersistenceProvider;

/**
 * The persistence unit, built in code over the service's DataSource: the entities of
 * ConversationService.ENTITIES, resource-local transactions, and no schema generation (the
 * migrations own the schema).
 */
public class PersistUnit implements PersistenceUnitInfo {
    private final DataSource dataSource;

    public PersistUnit(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public String getPersistenceUnitName() {
        return "pe-infra-assistant";
    }

    @Override
    public String getPersistenceProviderClassName() {
        return HibernatePersistenceProvider.class.getName();
    }

    @Override
    public PersistenceUnitTransactionType getTransactionType() {
        // With resource-local transactions, GenericRepository begins and commits through
        // EntityManager.getTransaction. For the same reason there is no JTA source, and
        // connections come from getNonJtaDataSource.
        return PersistenceUnitTransactionType.RESOURCE_LOCAL;
    }

    @Override
    public DataSource getJtaDataSource() {
        return null;
    }

    @Override
    public DataSource getNonJtaDataSource() {
        return dataSource;
    }

    @Override
    public List<String> getMappingFileNames() {
        return List.of();
    }

    @Override
    public List<URL> getJarFileUrls() {
        return List.of();
    }

    @Override
    public URL getPersistenceUnitRootUrl() {
        return null;
    }

    @Override
    public List<String> getManagedClassNames() {
        return ConversationService.ENTITIES;
    }

    @Override
    public boolean excludeUnlistedClasses() {
        // With no mapping files or jars listed, any entity class missing from ENTITIES stays
        // unmapped, and queries naming it fail.
        return true;
    }

    @Override
    public SharedCacheMode getSharedCacheMode() {
        // With no second-level cache, each EntityManager reads rows straight from the database.
        return SharedCacheMode.NONE;
    }

    @Override
    public ValidationMode getValidationMode() {
        // With Bean Validation off, only database constraints, such as the NOT NULL columns,
        // reject bad values on write.
        return ValidationMode.NONE;
    }

    @Override
    public Properties getProperties() {
        Properties properties = new Properties();
        // Keeps Hibernate from creating, altering or validating tables.
        properties.put("hibernate.hbm2ddl.auto", "none");
        return properties;
    }

    @Override
    public String getPersistenceXMLSchemaVersion() {
        return "3.1";
    }

    @Override
    public ClassLoader getClassLoader() {
        return PersistUnit.class.getClassLoader();
    }

    /**
     * Transformers are dropped, so no entity class is rewritten at load time.
     */
    @Override
    public void addTransformer(ClassTransformer transformer) {
    }

    @Override
    public ClassLoader getNewTempClassLoader() {
        return null;
    }
}
