package galvotor.pe_infra_assistant;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;

import com.veltenor.ai.RequestContext;

import java.util.UUID;

/**
 * Builds the RequestContext of a request: the authenticated subject's id, the x-authentication
 * token (which must match TokenSymbol) and, when the route has one, the conversation id from the
 * :id route parameter (which must be a UUID string). A mismatch throws the schema error.
 */
public final class routes$create_request_context extends AFunction {
    public static final Var const__0 = RT.var("schema.core", "validate");
    public static final Var const__1 = RT.var("galvotor.pe-infra-assistant.schemas", "TokenSymbol");
    public static final Var const__2 = RT.var("galvotor.pe-infra-assistant.schemas", "UUIDString");
    public static final Keyword const__3 = RT.keyword(null, "subject");
    public static final Keyword const__4 = RT.keyword(null, "id");
    public static final Keyword const__5 = RT.keyword(null, "headers");
    public static final Keyword const__6 = RT.keyword(null, "route-params");

    public routes$create_request_context() {
    }

    public Object invoke(Object request) {
        Object subjectId = RT.get(RT.get(request, const__3), const__4);
        Object token = ((IFn) const__0.getRawRoot()).invoke(const__1.getRawRoot(),
                RT.get(RT.get(request, const__5), "x-authentication"));
        Object id = RT.get(RT.get(request, const__6), const__4);
        UUID conversationId = null;
        if (id != null) {
            conversationId = UUID.fromString((String) ((IFn) const__0.getRawRoot()).invoke(const__2.getRawRoot(), id));
        }
        return new RequestContext(UUID.fromString(String.valueOf(subjectId)), (String) token, conversationId);
    }
}
