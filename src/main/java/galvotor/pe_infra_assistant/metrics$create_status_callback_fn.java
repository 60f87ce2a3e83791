/*
 * Builds the status callback as a closure over its four arguments. Each call probes the database
 * through databaseUp and asks the AI service whether it is configured only after a successful
 * probe. At debug level it then adds the two metrics summaries, each resolved through its var at
 * call time. The overall :state follows the database probe alone. The probe catches any exception,
 * logs it at warn and reports false, so a failed connection does not escape from the callback.
 */
package galvotor.pe_infra_assistant;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.IPersistentMap;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;

import com.veltenor.ai.AiService;

import java.sql.Connection;

import javax.sql.DataSource;

/**
 * (create-status-callback-fn http-metrics metrics-registry db ai-service) gives the status
 * callback: a fn of the status level returning {:state :running|:error :status {...}}. The state is
 * :error while the database db is unreachable. At :debug level the status adds the AI service
 * metrics from metrics-registry and the HTTP client timers from http-metrics.
 */
public final class metrics$create_status_callback_fn extends AFunction {
    public static final Var const__0 = (Var) RT.var("galvotor.pe-infra-assistant.metrics", "ai-service-metrics");
    public static final Var const__1 = (Var) RT.var("galvotor.pe-infra-assistant.metrics", "http-client-metrics-summary");
    public static final Var const__2 = (Var) RT.var("clojure.core", "keyword");
    public static final Keyword const__3 = (Keyword) RT.keyword(null, "debug");
    public static final Keyword const__4 = (Keyword) RT.keyword(null, "state");
    public static final Keyword const__5 = (Keyword) RT.keyword(null, "running");
    public static final Keyword const__6 = (Keyword) RT.keyword(null, "error");
    public static final Keyword const__7 = (Keyword) RT.keyword(null, "status");
    public static final Keyword const__8 = (Keyword) RT.keyword(null, "database-up");
    public static final Keyword const__9 = (Keyword) RT.keyword(null, "configured");
    public static final Keyword const__10 = (Keyword) RT.keyword(null, "metrics");
    public static final Keyword const__11 = (Keyword) RT.keyword(null, "ai-service");
    public static final Keyword const__12 = (Keyword) RT.keyword(null, "http-client");
    public static final Keyword const__17 = (Keyword) RT.keyword(null, "warn");
    /** Seconds a database connection has to prove itself valid. */
    private static final int DB_CHECK_TIMEOUT_SECONDS = 5;

    @Override
    public Object invoke(Object httpMetrics, Object metricsRegistry, Object db, Object aiService) {
        return new AFunction() {
            @Override
            public Object invoke(Object level) {
                // The probe runs on every call, so each status request opens and closes one
                // connection, and no result is kept between calls.
                boolean databaseUp = databaseUp((DataSource) db);
                // When the probe fails, :configured is nil because isConfigured is never called in
                // that case.
                IPersistentMap status = RT.map(const__8, databaseUp,
                        const__9, databaseUp ? ((AiService) aiService).isConfigured() : null);
                // Passing level through clojure.core/keyword lets both :debug and the string
                // "debug" compare identical to the interned :debug keyword, so the identity check
                // works for either form.
                if (((IFn) const__2.getRawRoot()).invoke(level) == const__3) {
                    status = status.assoc(const__10, RT.mapUniqueKeys(
                            const__11, ((IFn) const__0.getRawRoot()).invoke(metricsRegistry),
                            const__12, ((IFn) const__1.getRawRoot()).invoke(httpMetrics)));
                }
                // For example, a valid connection gives {:state :running :status {:database-up
                // true :configured ...}}, and any failed probe gives :error.
                return RT.mapUniqueKeys(const__4, databaseUp ? const__5 : const__6, const__7, status);
            }
        };
    }

    private static boolean databaseUp(DataSource db) {
        try (Connection connection = db.getConnection()) {
            // isValid waits at most DB_CHECK_TIMEOUT_SECONDS, and try-with-resources closes the
            // connection whether or not it proves valid.
            return connection.isValid(DB_CHECK_TIMEOUT_SECONDS);
        } catch (Exception e) {
            // Any exception lands here, including one from getConnection. Its message is logged
            // and the database counts as down.
            Logging.log("galvotor.pe-infra-assistant.metrics", const__17, "Database status check failed: " + e.getMessage());
            return false;
        }
    }
}
