package galvotor.pe_infra_assistant;

import clojure.lang.AFunction;
import clojure.lang.ExceptionInfo;
import clojure.lang.IFn;
import clojure.lang.Keyword;
import clojure.lang.RT;

/**
 * Ring middleware which catches schema validation exceptions and returns a predictable result:
 * 400 with the validation message; every other exception passes through.
 */
public final class routes$wrap_schema_validate_exception_handler extends AFunction {
    public static final Keyword const__2 = RT.keyword("schema.core", "error");

    public routes$wrap_schema_validate_exception_handler() {
    }

    public Object invoke(Object handler) {
        return new AFunction() {
            public Object invoke(Object request) {
                try {
                    return ((IFn) handler).invoke(request);
                } catch (ExceptionInfo e) {
                    if (!const__2.equals(RT.get(e.getData(), RT.keyword(null, "type")))) {
                        throw e;
                    }
                    return RouteSupport.errorResponse(400, "schema-violation", e.getMessage());
                }
            }
        };
    }
}
