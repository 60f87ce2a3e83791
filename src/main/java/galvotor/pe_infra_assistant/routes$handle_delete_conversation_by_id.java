package galvotor.pe_infra_assistant;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;

import com.veltenor.ai.AiService;
import com.veltenor.ai.RequestContext;

import jakarta.ws.rs.NotFoundException;

/**
 * DELETE /conversations/{id}: 204, or NotFoundException (404) when nothing was deleted. Checks
 * is-permitted? for pe_infra_assistant:use:* first.
 */
public final class routes$handle_delete_conversation_by_id extends AFunction {
    public static final Var const__0 = RT.var("galvotor.pe-infra-assistant.utils", "log-and-throw+");
    public static final Var const__1 = RT.var("galvotor.pe-infra-assistant.routes", "json-content-type-header");
    public static final Var const__2 = RT.var("clojure.data.json", "write-str");
    public static final Keyword const__3 = RT.keyword(null, "is-permitted?");
    public static final Keyword const__4 = RT.keyword(null, "ai-service");
    public static final Keyword const__5 = RT.keyword(null, "subject");
    public static final Var const__6 = RT.var("galvotor.pe-infra-assistant.routes", "create-request-context");

    public routes$handle_delete_conversation_by_id() {
    }

    public Object invoke(Object options, Object request) {
        Object subject = RT.get(request, const__5);
        if (!RT.booleanCast(((IFn) RT.get(options, const__3)).invoke(subject, "pe_infra_assistant:use:*"))) {
            ((IFn) const__0.getRawRoot()).invoke(RT.mapUniqueKeys(RT.keyword(null, "kind"), "permission-denied",
                    RT.keyword(null, "msg"), "Permission denied: " + RT.get(subject, RT.keyword(null, "login"))
                            + " lacks the permission pe_infra_assistant:use:*"));
        }
        AiService aiService = (AiService) RT.get(options, const__4);
        RequestContext context = (RequestContext) ((IFn) const__6.getRawRoot()).invoke(request);
        if (!aiService.getInfraAssistantService().deleteConversation(context)) {
            throw new NotFoundException("No Conversation found with ID " + context.conversationId());
        }
        return RT.mapUniqueKeys(RT.keyword(null, "status"), 204);
    }
}
