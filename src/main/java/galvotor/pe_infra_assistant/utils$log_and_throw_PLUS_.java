package galvotor.pe_infra_assistant;

import clojure.lang.AFunction;
import clojure.lang.ExceptionInfo;
import clojure.lang.IFn;
import clojure.lang.IPersistentMap;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;

/**
 * (log-and-throw+ error-map): logs the map's :msg, then throws ex-info carrying the map.
 */
public final class utils$log_and_throw_PLUS_ extends AFunction {
    public static final Keyword const__0 = (Keyword) RT.keyword(null, "msg");
    public static final Var const__1 = (Var) RT.var("clojure.tools.logging.impl", "get-logger");
    public static final Var const__2 = (Var) RT.var("clojure.tools.logging", "*logger-factory*");
    public static final Var const__3 = (Var) RT.var("clojure.tools.logging.impl", "enabled?");
    public static final Var const__4 = (Var) RT.var("clojure.tools.logging", "log*");
    public static final Keyword const__5 = (Keyword) RT.keyword(null, "error");

    @Override
    public Object invoke(Object errorMap) {
        Object msg = RT.get(errorMap, const__0);
        Object logger = ((IFn) const__1.getRawRoot()).invoke(const__2.deref(), "galvotor.pe-infra-assistant.utils");
        if (RT.booleanCast(((IFn) const__3.getRawRoot()).invoke(logger, const__5))) {
            ((IFn) const__4.getRawRoot()).invoke(logger, const__5, null, msg);
        }
        throw new ExceptionInfo((String) msg, (IPersistentMap) errorMap);
    }
}
