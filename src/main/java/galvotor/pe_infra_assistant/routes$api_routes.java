/*
 * Builds the API handler once per options map. Both route sets are built up front, and an inner
 * handler rewrites each request and tries them in order. The six wrappers are then applied around
 * it. Routes signal no match by returning nil, and the inner handler turns either a prefix
 * mismatch or nil from both route sets into NotFoundException.
 */
package galvotor.pe_infra_assistant;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.IPersistentMap;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;

import jakarta.ws.rs.NotFoundException;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * The ring handler of the API under api-prefix (default /pe-infra-assistant/v1): sets :path-info
 * to the path below the prefix and :query-params (string keys) from the query string, tries the
 * conversation and the settings routes, and wraps them in the error handlers. A request no route
 * matches is a NotFoundException, so 404.
 */
public final class routes$api_routes extends AFunction {
    public static final Var const__0 = RT.var("galvotor.pe-infra-assistant.routes", "conversation-api-routes");
    public static final Var const__1 = RT.var("galvotor.pe-infra-assistant.routes", "ai-provider-settings-routes");
    /**
     * Wrappers are applied in array order, each wrapping the previous result. The last entry is
     * therefore outermost and sees the request first, while an exception from the routes reaches
     * the first entry first.
     */
    public static final Var[] const__2 = {
            RT.var("galvotor.pe-infra-assistant.routes", "wrap-schema-validate-exception-handler"),
            RT.var("galvotor.pe-infra-assistant.routes", "wrap-resource-not-found-error"),
            RT.var("galvotor.pe-infra-assistant.routes", "wrap-entity-not-found-error"),
            RT.var("galvotor.pe-infra-assistant.routes", "wrap-not-configured-error"),
            RT.var("galvotor.pe-infra-assistant.routes", "wrap-handle-permissions-error"),
            RT.var("galvotor.pe-infra-assistant.routes", "wrap-handle-conversation-lock-error")};
    public static final Keyword const__3 = RT.keyword(null, "api-prefix");
    public static final Keyword const__4 = RT.keyword(null, "uri");
    public static final Keyword const__5 = RT.keyword(null, "query-string");
    public static final Keyword const__6 = RT.keyword(null, "query-params");
    public static final Keyword const__7 = RT.keyword(null, "path-info");

    public routes$api_routes() {
    }

    /**
     * Parses a raw query string into a map from decoded string keys to decoded string values. Each
     * piece between & is split on its first = only, so a=b=c gives {"a" "b=c"}, and a bare key
     * maps to "". A repeated key keeps its last value, and empty pieces from && are skipped. A nil
     * query string gives an empty map. URLDecoder turns + into a space and throws
     * IllegalArgumentException on a malformed % escape.
     */
    private static Object queryParams(Object queryString) {
        IPersistentMap params = (IPersistentMap) RT.map();
        if (queryString != null) {
            for (String pair : ((String) queryString).split("&")) {
                if (!pair.isEmpty()) {
                    String[] kv = pair.split("=", 2);
                    params = params.assoc(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                            kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
                }
            }
        }
        return params;
    }

    public Object invoke(Object options) {
        Object apiPrefix = RT.get(options, const__3);
        // A prefix from options is used as given. For example, "/api" with uri
        // "/api/conversations" leaves :path-info "/conversations".
        String prefix = apiPrefix == null ? "/pe-infra-assistant/v1" : (String) apiPrefix;
        IFn conversations = (IFn) ((IFn) const__0.getRawRoot()).invoke(options);
        IFn settings = (IFn) ((IFn) const__1.getRawRoot()).invoke(options);
        Object handler = new AFunction() {
            public Object invoke(Object request) {
                Object uri = RT.get(request, const__4);
                // A request with a nil uri or one outside the prefix never reaches the routes.
                if (uri == null || !((String) uri).startsWith(prefix)) {
                    throw new NotFoundException("No route for " + uri);
                }
                // :path-info is empty when the uri equals the prefix, and :query-params replaces
                // any value the request already had.
                Object routed = RT.assoc(RT.assoc(request, const__7, ((String) uri).substring(prefix.length())),
                        const__6, queryParams(RT.get(request, const__5)));
                // The conversation routes are tried first, and the settings routes run only when
                // those return nil.
                Object response = conversations.invoke(routed);
                if (response == null) {
                    response = settings.invoke(routed);
                }
                if (response == null) {
                    throw new NotFoundException("No route for " + RT.get(request, RT.keyword(null, "request-method"))
                            + " " + uri);
                }
                return response;
            }
        };
        for (Var wrapper : const__2) {
            handler = ((IFn) wrapper.getRawRoot()).invoke(handler);
        }
        return handler;
    }
}
