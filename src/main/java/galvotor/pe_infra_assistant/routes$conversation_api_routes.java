/*
 * Builds a handler closed over options that dispatches on :path-info and :request-method.
 * /conversations takes GET and POST, /conversations/{id} takes GET and DELETE, and
 * /conversations/{id}/messages takes POST. Each handler is read from its var when called and gets
 * options and the request. Any other path or method yields nil, so the caller can try other
 * routes.
 */
package galvotor.pe_infra_assistant;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The conversation routes, matched on the request's :path-info below the API prefix; the {id} path
 * segment becomes the :id route parameter. Answers nil for a request no route matches.
 */
public final class routes$conversation_api_routes extends AFunction {
    public static final Var const__0 = RT.var("galvotor.pe-infra-assistant.routes", "handle-list-conversations");
    public static final Var const__1 = RT.var("galvotor.pe-infra-assistant.routes", "handle-create-conversation");
    public static final Var const__2 = RT.var("galvotor.pe-infra-assistant.routes", "handle-get-conversation-by-id");
    public static final Var const__3 = RT.var("galvotor.pe-infra-assistant.routes", "handle-delete-conversation-by-id");
    public static final Var const__4 = RT.var("galvotor.pe-infra-assistant.routes", "handle-send-message");
    public static final Keyword const__5 = RT.keyword(null, "path-info");
    public static final Keyword const__6 = RT.keyword(null, "request-method");
    public static final Keyword const__7 = RT.keyword(null, "route-params");
    /**
     * Group 1 is one non-empty segment without slashes, and group 2 is set only for the /messages
     * suffix. For example, /conversations/abc/messages gives id "abc", while /conversations/abc/x
     * does not match.
     */
    public static final Pattern const__8 = Pattern.compile("^/conversations/([^/]+)(/messages)?$");

    public routes$conversation_api_routes() {
    }

    public Object invoke(Object options) {
        return new AFunction() {
            public Object invoke(Object request) {
                Object path = RT.get(request, const__5);
                Object method = RT.get(request, const__6);
                Var handler = null;
                if ("/conversations".equals(path)) {
                    // An unsupported method on /conversations returns nil at once, since the
                    // pattern below could not match this path either.
                    handler = RT.keyword(null, "get").equals(method) ? const__0
                            : RT.keyword(null, "post").equals(method) ? const__1 : null;
                    return handler == null ? null : ((IFn) handler.getRawRoot()).invoke(options, request);
                }
                // A nil path is matched as the empty string, which the pattern rejects, so it
                // yields nil without an exception.
                Matcher matcher = const__8.matcher(path == null ? "" : (String) path);
                if (!matcher.matches()) {
                    return null;
                }
                // Only POST is accepted on /messages. The id is not checked here, so any segment
                // text reaches the handler.
                if (matcher.group(2) != null) {
                    handler = RT.keyword(null, "post").equals(method) ? const__4 : null;
                } else {
                    handler = RT.keyword(null, "get").equals(method) ? const__2
                            : RT.keyword(null, "delete").equals(method) ? const__3 : null;
                }
                // :route-params is replaced by a map holding only :id, the segment text exactly as
                // it appears in the path.
                return handler == null ? null : ((IFn) handler.getRawRoot()).invoke(options,
                        RT.assoc(request, const__7, RT.map(RT.keyword(null, "id"), matcher.group(1))));
            }
        };
    }
}
