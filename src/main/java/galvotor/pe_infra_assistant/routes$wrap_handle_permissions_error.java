package galvotor.pe_infra_assistant;

import clojure.lang.AFunction;
import clojure.lang.ExceptionInfo;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;

/**
 * Answers the permission-denied error map that the handlers throw through log-and-throw+ with 403
 * and the map's kind and msg; other ex-info errors pass through.
 */
public final class routes$wrap_handle_permissions_error extends AFunction {
    public static final Var const__0 = RT.var("galvotor.pe-infra-assistant.routes", "json-content-type-header");
    public static final Var const__1 = RT.var("clojure.data.json", "write-str");

    public routes$wrap_handle_permissions_error() {
    }

    public Object invoke(Object handler) {
        return new AFunction() {
            public Object invoke(Object request) {
                try {
                    return ((IFn) handler).invoke(request);
                } catch (ExceptionInfo e) {
                    Object kind = RT.get(e.getData(), RT.keyword(null, "kind"));
                    if (!"permission-denied".equals(kind)) {
                        throw e;
                    }
                    return RT.mapUniqueKeys(RT.keyword(null, "status"), 403,
                            RT.keyword(null, "headers"), RT.map("Content-Type", const__0.getRawRoot()),
                            RT.keyword(null, "body"), ((IFn) const__1.getRawRoot()).invoke(
                                    RT.mapUniqueKeys(RT.keyword(null, "kind"), kind,
                                            RT.keyword(null, "msg"), RT.get(e.getData(), RT.keyword(null, "msg")))));
                }
            }
        };
    }
}
