package galvotor.pe_infra_assistant;

import clojure.lang.IFn;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;

/**
 * Logging through clojure.tools.logging, as its log macros do: the namespace's logger, and the
 * message only when the level is enabled.
 */
final class Logging {
    private static final Var GET_LOGGER = RT.var("clojure.tools.logging.impl", "get-logger");
    private static final Var LOGGER_FACTORY = RT.var("clojure.tools.logging", "*logger-factory*");
    private static final Var ENABLED = RT.var("clojure.tools.logging.impl", "enabled?");
    private static final Var LOG = RT.var("clojure.tools.logging", "log*");

    private Logging() {
    }

    static void log(String namespace, Keyword level, Object msg) {
        Object logger = ((IFn) GET_LOGGER.getRawRoot()).invoke(LOGGER_FACTORY.deref(), namespace);
        if (RT.booleanCast(((IFn) ENABLED.getRawRoot()).invoke(logger, level))) {
            ((IFn) LOG.getRawRoot()).invoke(logger, level, null, msg);
        }
    }
}
