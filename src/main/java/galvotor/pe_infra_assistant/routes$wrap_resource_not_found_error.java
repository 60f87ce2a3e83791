package galvotor.pe_infra_assistant;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;

import jakarta.ws.rs.NotFoundException;

/**
 * Answers a jakarta.ws.rs.NotFoundException (a missing conversation or message) with 404.
 */
public final class routes$wrap_resource_not_found_error extends AFunction {
    public static final Var const__0 = RT.var("galvotor.pe-infra-assistant.routes", "json-content-type-header");
    public static final Var const__1 = RT.var("clojure.data.json", "write-str");

    public routes$wrap_resource_not_found_error() {
    }

    public Object invoke(Object handler) {
        return new AFunction() {
            public Object invoke(Object request) {
                try {
                    return ((IFn) handler).invoke(request);
                } catch (NotFoundException e) {
                    return RT.mapUniqueKeys(RT.keyword(null, "status"), 404,
                            RT.keyword(null, "headers"), RT.map("Content-Type", const__0.getRawRoot()),
                            RT.keyword(null, "body"), ((IFn) const__1.getRawRoot()).invoke(
                                    RT.mapUniqueKeys(RT.keyword(null, "kind"), "not-found", RT.keyword(null, "msg"), e.getMessage())));
                }
            }
        };
    }
}
