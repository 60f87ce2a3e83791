/*
 * Creates a conversation after the permission check. It parses and validates the body, then builds
 * a RequestContext from the request with create-request-context. It starts the conversation
 * through the InfraAssistantService held by the AiService in options and renders the result with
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
 * POST /conversations: starts a conversation with the CreateConversationRequest's message and
 * answers 201 with the Conversation. Checks is-permitted? for pe_infra_assistant:use:* first.
 */
public final class routes$handle_create_conversation extends AFunction {
    public static final Keyword const__4 = RT.keyword(null, "ai-service");
    public static final Var const__6 = RT.var("schema.core", "validate");
    public static final Var const__7 = RT.var("galvotor.pe-infra-assistant.schemas", "CreateConversationRequest");
    public static final Var const__8 = RT.var("galvotor.pe-infra-assistant.routes", "create-request-context");
    public static final Var const__9 = RT.var("galvotor.pe-infra-assistant.utils", "safe-parse-input-stream");
    public static final Var const__10 = RT.var("galvotor.pe-infra-assistant.routes", "conversation->response");

    public routes$handle_create_conversation() {
    }

    public Object invoke(Object options, Object request) {
        RouteSupport.requirePermission(options, request, "pe_infra_assistant:use:*");
        AiService aiService = (AiService) RT.get(options, const__4);
        // The parsed body must pass CreateConversationRequest before the context is built or the
        // service is called. Its :message value is what createConversation receives.
        Object body = ((IFn) const__6.getRawRoot()).invoke(const__7.getRawRoot(),
                ((IFn) const__9.getRawRoot()).invoke(RT.get(request, RT.keyword(null, "body"))));
        // The context is built from the raw request, not from the body, so what it carries is
        // decided by create-request-context.
        RequestContext context = (RequestContext) ((IFn) const__8.getRawRoot()).invoke(request);
        Object conversation = aiService.getInfraAssistantService()
                .createConversation(context, (String) RT.get(body, RT.keyword(null, "message")));
        return RouteSupport.jsonResponse(201, ((IFn) const__10.getRawRoot()).invoke(conversation));
    }
}
