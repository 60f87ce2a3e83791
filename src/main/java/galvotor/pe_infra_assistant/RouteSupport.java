/*
 * Gives the routes namespace a permission gate and builders for response maps with status, headers
 * and body. The Clojure vars are resolved once into static fields and read through getRawRoot at
 * each call. A redefined root is therefore seen, but a thread-local binding is not.
 */
package galvotor.pe_infra_assistant;

import clojure.lang.IFn;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;

/**
 * What the route handlers and error wrappers of the routes namespace share: the permission check
 * that every handler makes first, and the JSON responses.
 */
final class RouteSupport {
    private static final Var JSON_CONTENT_TYPE_HEADER =
            RT.var("galvotor.pe-infra-assistant.routes", "json-content-type-header");
    private static final Var WRITE_STR = RT.var("clojure.data.json", "write-str");
    private static final Var LOG_AND_THROW = RT.var("galvotor.pe-infra-assistant.utils", "log-and-throw+");
    private static final Keyword IS_PERMITTED = RT.keyword(null, "is-permitted?");
    private static final Keyword SUBJECT = RT.keyword(null, "subject");

    private RouteSupport() {
    }

    /**
     * Throws, through log-and-throw+, a permission-denied error unless the request's subject holds
     * the permission.
     */
    static void requirePermission(Object options, Object request, String permission) {
        Object subject = RT.get(request, SUBJECT);
        // The check function comes from the options map, so the caller supplies it. A nil or false
        // result denies, and the message names the subject's login and the permission.
        if (!RT.booleanCast(((IFn) RT.get(options, IS_PERMITTED)).invoke(subject, permission))) {
            ((IFn) LOG_AND_THROW.getRawRoot()).invoke(RT.mapUniqueKeys(RT.keyword(null, "kind"), "permission-denied",
                    RT.keyword(null, "msg"), "Permission denied: " + RT.get(subject, RT.keyword(null, "login"))
                            + " lacks the permission " + permission));
        }
    }

    /**
     * The body is serialized by write-str, so keyword keys become strings. The Content-Type value
     * is the routes namespace's json-content-type-header.
     */
    static Object jsonResponse(int status, Object body) {
        return RT.mapUniqueKeys(RT.keyword(null, "status"), status,
                RT.keyword(null, "headers"), RT.map("Content-Type", JSON_CONTENT_TYPE_HEADER.getRawRoot()),
                RT.keyword(null, "body"), ((IFn) WRITE_STR.getRawRoot()).invoke(body));
    }

    /**
     * For example, errorResponse(403, "permission-denied", msg) gives the body
     * {"kind":"permission-denied","msg":...}, the same fields as the Error record.
     */
    static Object errorResponse(int status, Object kind, Object msg) {
        return jsonResponse(status, RT.mapUniqueKeys(RT.keyword(null, "kind"), kind, RT.keyword(null, "msg"), msg));
    }
}
