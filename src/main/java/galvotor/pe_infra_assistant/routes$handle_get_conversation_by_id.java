/*
 * Reads one conversation. After the permission check it builds a RequestContext from the request,
 * fetches the conversation through the InfraAssistantService, and answers 200 with the map from
 * conversation->response.
 */
package galvotor.pe_infra_assistant;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;

import com.veltenor.ai.AiService;
import com.veltenor.ai.RequestContext;

/**
 * GET /conversations/{id}: the Conversation with its messages, contents and tool calls. Checks
 * is-permitted? for pe_infra_assistant:use:* first.
 */
public final class routes$handle_get_conversation_by_id extends AFunction {
    public static final Keyword const__4 = RT.keyword(null, "ai-service");
    public static final Var const__6 = RT.var("galvotor.pe-infra-assistant.routes", "create-request-context");
    public static final Var const__7 = RT.var("galvotor.pe-infra-assistant.routes", "conversation->response");

    public routes$handle_get_conversation_by_id() {
    }

    public Object invoke(Object options, Object request) {
        RouteSupport.requirePermission(options, request, "pe_infra_assistant:use:*");
        AiService aiService = (AiService) RT.get(options, const__4);
        RequestContext context = (RequestContext) ((IFn) const__6.getRawRoot()).invoke(request);
        // The context is the only argument, so which conversation is fetched depends entirely on
        // what create-request-context put into it.
        Object conversation = aiService.getInfraAssistantService().getConversation(context);
        // conversation->response casts its argument to Conversation, so the service result must be
        // one.
        return RouteSupport.jsonResponse(200, ((IFn) const__7.getRawRoot()).invoke(conversation));
    }
}
