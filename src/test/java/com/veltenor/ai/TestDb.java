package com.veltenor.ai;

import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

import org.flywaydb.core.Flyway;

/**
 * The test database of the service's default-db-spec, migrated once per test run.
 */
public final class TestDb {
    private static HikariDataSource dataSource;

    private TestDb() {
    }

    public static synchronized DataSource dataSource() {
        if (dataSource == null) {
            dataSource = new HikariDataSource();
            dataSource.setJdbcUrl("jdbc:postgresql://localhost:5432/pe_infra_assistant_test");
            dataSource.setUsername("pe_infra_assistant_test");
            dataSource.setPassword("pe_infra_assistant_test");
            lockDatabase();
            Flyway.configure().dataSource(dataSource).load().migrate();
        }
        return dataSource;
    }

    /**
     * Test runs of other working copies on this machine share the database: one run at a time
     * holds this lock, until its JVM exits.
     */
    private static void lockDatabase() {
        try {
            Connection connection = dataSource.getConnection();
            connection.createStatement().execute("SELECT pg_advisory_lock(4242)");
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void clean() {
        try (Connection connection = dataSource().getConnection(); Statement statement = connection.createStatement()) {
            statement.execute("TRUNCATE conversations, ai_provider_settings CASCADE");
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
