/*
 * Logs an error map's message and throws it as an exception in one step.
 */
package galvotor.pe_infra_assistant;

import clojure.lang.AFunction;
import clojure.lang.ExceptionInfo;
import clojure.lang.IPersistentMap;
import clojure.lang.Keyword;
import clojure.lang.RT;

/**
 * (log-and-throw+ error-map): logs the map's :msg, then throws ex-info carrying the map.
 */
public final class utils$log_and_throw_PLUS_ extends AFunction {
    public static final Keyword const__0 = (Keyword) RT.keyword(null, "msg");
    public static final Keyword const__5 = (Keyword) RT.keyword(null, "error");

    @Override
    public Object invoke(Object errorMap) {
        Object msg = RT.get(errorMap, const__0);
        // The message is logged at error level before the throw, so it is recorded even when a
        // caller catches the exception.
        Logging.log("galvotor.pe-infra-assistant.utils", const__5, msg);
        // The method never returns normally. A :msg that is not a string fails the cast with
        // ClassCastException before any ExceptionInfo is built.
        throw new ExceptionInfo((String) msg, (IPersistentMap) errorMap);
    }
}
