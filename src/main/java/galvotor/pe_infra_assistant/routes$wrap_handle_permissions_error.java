package galvotor.pe_infra_assistant;

import clojure.lang.AFunction;
import clojure.lang.ExceptionInfo;
import clojure.lang.IFn;
import clojure.lang.RT;

/**
 * Answers the permission-denied error map that the handlers throw through log-and-throw+ with 403
 * and the map's kind and msg; other ex-info errors pass through.
 */
public final class routes$wrap_handle_permissions_error extends AFunction {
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
                    return RouteSupport.errorResponse(403, kind, RT.get(e.getData(), RT.keyword(null, "msg")));
                }
            }
        };
    }
}
