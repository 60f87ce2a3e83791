/*
 * Opens a Hikari connection pool on db-spec, then runs the classpath Flyway migrations through a
 * separate connection built from migration-db-spec, then passes the pool to the optional
 * bootstrapping function. The pool is created before migration starts, so if migrate throws, the
 * exception propagates and no pool is returned to the caller.
 */
package galvotor.pe_infra_assistant;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.Keyword;
import clojure.lang.RT;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import org.flywaydb.core.Flyway;

/**
 * (make-db db-spec migration-db-spec db-timeout check-timeout replication-mode bootstrapping-fn):
 * a pooled DataSource for the JDBC-style db-spec. The schema is migrated through
 * migration-db-spec unless replication-mode is :replica; bootstrapping-fn, when given, is then
 * called with the DataSource.
 */
public final class service$make_db extends AFunction {

   public static final Keyword const__0 = RT.keyword(null, "subprotocol");
   public static final Keyword const__1 = RT.keyword(null, "subname");
   public static final Keyword const__2 = RT.keyword(null, "user");
   public static final Keyword const__3 = RT.keyword(null, "password");
   public static final Keyword const__4 = RT.keyword(null, "replica");

   static String jdbcUrl(Object spec) {
      return "jdbc:" + RT.get(spec, const__0) + ":" + RT.get(spec, const__1);
   }

   public Object invoke(Object dbSpec, Object migrationDbSpec, Object dbTimeout, Object checkTimeout,
                        Object replicationMode, Object bootstrappingFn) {
      HikariConfig config = new HikariConfig();
      config.setJdbcUrl(jdbcUrl(dbSpec));
      config.setUsername((String) RT.get(dbSpec, const__2));
      config.setPassword((String) RT.get(dbSpec, const__3));
      // HikariConfig takes both timeouts in milliseconds.
      config.setConnectionTimeout(RT.longCast(dbTimeout));
      config.setValidationTimeout(RT.longCast(checkTimeout));
      HikariDataSource dataSource = new HikariDataSource(config);
      // Calling equals on the keyword means a nil mode cannot throw. Every mode other than
      // :replica, nil included, runs the migrations.
      if (!const__4.equals(replicationMode)) {
         Flyway.configure()
               .dataSource(jdbcUrl(migrationDbSpec), (String) RT.get(migrationDbSpec, const__2),
                     (String) RT.get(migrationDbSpec, const__3))
               .locations("classpath:db/migration")
               .load()
               .migrate();
      }
      // This runs after any migration, so the function sees the migrated schema.
      if (bootstrappingFn != null) {
         ((IFn) bootstrappingFn).invoke(dataSource);
      }
      return dataSource;
   }
}
