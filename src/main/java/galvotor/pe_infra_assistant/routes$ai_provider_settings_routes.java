/*
 * Builds a request handler closed over options that serves the single path /ai-provider-settings.
 * GET goes to the list handler and POST to the create handler, each called with options and the
 * request. Any other path or method yields nil, which lets the caller try further routes.
 */
package galvotor.pe_infra_assistant;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;

/**
 * The AI provider settings routes, matched on the request's :path-info below the API prefix.
 * Answers nil for a request no route matches.
 */
public final class routes$ai_provider_settings_routes extends AFunction {
    public static final Var const__0 = RT.var("galvotor.pe-infra-assistant.routes", "handle-list-ai-provider-settings");
    public static final Var const__1 = RT.var("galvotor.pe-infra-assistant.routes", "handle-create-ai-provider-settings");
    public static final Keyword const__2 = RT.keyword(null, "path-info");
    public static final Keyword const__3 = RT.keyword(null, "request-method");

    public routes$ai_provider_settings_routes() {
    }

    public Object invoke(Object options) {
        return new AFunction() {
            public Object invoke(Object request) {
                // The match is exact, so a trailing slash or a sub-path such as
                // /ai-provider-settings/x does not match.
                if (!"/ai-provider-settings".equals(RT.get(request, const__2))) {
                    return null;
                }
                Object method = RT.get(request, const__3);
                Var handler = RT.keyword(null, "get").equals(method) ? const__0
                        : RT.keyword(null, "post").equals(method) ? const__1 : null;
                // The handler is read from its var at call time, so a redefined var takes effect
                // without rebuilding this closure.
                return handler == null ? null : ((IFn) handler.getRawRoot()).invoke(options, request);
            }
        };
    }
}
