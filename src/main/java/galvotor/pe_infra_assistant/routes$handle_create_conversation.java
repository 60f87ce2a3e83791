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
    public static final Var const__0 = RT.var("galvotor.pe-infra-assistant.utils", "log-and-throw+");
    public static final Var const__1 = RT.var("galvotor.pe-infra-assistant.routes", "json-content-type-header");
    public static final Var const__2 = RT.var("clojure.data.json", "write-str");
    public static final Keyword const__3 = RT.keyword(null, "is-permitted?");
    public static final Keyword const__4 = RT.keyword(null, "ai-service");
    public static final Keyword const__5 = RT.keyword(null, "subject");
    public static final Var const__6 = RT.var("schema.core", "validate");
    public static final Var const__7 = RT.var("galvotor.pe-infra-assistant.schemas", "CreateConversationRequest");
    public static final Var const__8 = RT.var("galvotor.pe-infra-assistant.routes", "create-request-context");
    public static final Var const__9 = RT.var("galvotor.pe-infra-assistant.utils", "safe-parse-input-stream");
    public static final Var const__10 = RT.var("galvotor.pe-infra-assistant.routes", "conversation->response");

    public routes$handle_create_conversation() {
    }

    public Object invoke(Object options, Object request) {
        Object subject = RT.get(request, const__5);
        if (!RT.booleanCast(((IFn) RT.get(options, const__3)).invoke(subject, "pe_infra_assistant:use:*"))) {
            ((IFn) const__0.getRawRoot()).invoke(RT.mapUniqueKeys(RT.keyword(null, "kind"), "permission-denied",
                    RT.keyword(null, "msg"), "Permission denied: " + RT.get(subject, RT.keyword(null, "login"))
                            + " lacks the permission pe_infra_assistant:use:*"));
        }
        AiService aiService = (AiService) RT.get(options, const__4);
        Object body = ((IFn) const__6.getRawRoot()).invoke(const__7.getRawRoot(),
                ((IFn) const__9.getRawRoot()).invoke(RT.get(request, RT.keyword(null, "body"))));
        RequestContext context = (RequestContext) ((IFn) const__8.getRawRoot()).invoke(request);
        Object conversation = aiService.getInfraAssistantService()
                .createConversation(context, (String) RT.get(body, RT.keyword(null, "message")));
        return RT.mapUniqueKeys(RT.keyword(null, "status"), 201,
                RT.keyword(null, "headers"), RT.map("Content-Type", const__1.getRawRoot()),
                RT.keyword(null, "body"), ((IFn) const__2.getRawRoot()).invoke(((IFn) const__10.getRawRoot()).invoke(conversation)));
    }
}
