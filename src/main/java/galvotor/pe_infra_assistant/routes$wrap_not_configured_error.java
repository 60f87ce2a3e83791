package galvotor.pe_infra_assistant;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;

import com.veltenor.ai.NotConfiguredException;

/**
 * Answers a request made while no AI provider is configured with 503.
 */
public final class routes$wrap_not_configured_error extends AFunction {
    public static final Var const__0 = RT.var("galvotor.pe-infra-assistant.routes", "json-content-type-header");
    public static final Var const__1 = RT.var("clojure.data.json", "write-str");

    public routes$wrap_not_configured_error() {
    }

    public Object invoke(Object handler) {
        return new AFunction() {
            public Object invoke(Object request) {
                try {
                    return ((IFn) handler).invoke(request);
                } catch (NotConfiguredException e) {
                    return RT.mapUniqueKeys(RT.keyword(null, "status"), 503,
                            RT.keyword(null, "headers"), RT.map("Content-Type", const__0.getRawRoot()),
                            RT.keyword(null, "body"), ((IFn) const__1.getRawRoot()).invoke(
                                    RT.mapUniqueKeys(RT.keyword(null, "kind"), "not-configured", RT.keyword(null, "msg"), e.getMessage())));
                }
            }
        };
    }
}
