/*
 * Lists conversation summaries one page at a time. The query parameters are validated against
 * PaginationParams and limit and offset are parsed to ints. The service is then asked for one page
 * of summaries and for the total count, both scoped by the same RequestContext. The response
 * carries the summaries under conversations and the count under total_count.
 */
package galvotor.pe_infra_assistant;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;

import com.veltenor.ai.AiService;
import com.veltenor.ai.RequestContext;
import com.veltenor.ai.infraassistant.InfraAssistantService;

/**
 * GET /conversations: the subject's conversation summaries, paged by the PaginationParams query
 * parameters (limit 50, offset 0, order_by created_at, order desc by default), and their total
 * count. Checks is-permitted? for pe_infra_assistant:use:* first.
 */
public final class routes$handle_list_conversations extends AFunction {
    public static final Keyword const__4 = RT.keyword(null, "ai-service");
    public static final Var const__6 = RT.var("schema.core", "validate");
    public static final Var const__7 = RT.var("galvotor.pe-infra-assistant.schemas", "PaginationParams");
    public static final Var const__8 = RT.var("galvotor.pe-infra-assistant.routes", "create-request-context");
    public static final Var const__9 = RT.var("galvotor.pe-infra-assistant.utils", "parse-int-param");
    public static final Var const__10 = RT.var("clojure.core", "mapv");
    public static final Var const__11 = RT.var("galvotor.pe-infra-assistant.routes", "conversation-summary->response");
    public static final Keyword const__12 = RT.keyword(null, "query-params");

    public routes$handle_list_conversations() {
    }

    public Object invoke(Object options, Object request) {
        RouteSupport.requirePermission(options, request, "pe_infra_assistant:use:*");
        AiService aiService = (AiService) RT.get(options, const__4);
        // A request with no query parameters validates an empty map, so limit, offset, order_by
        // and order all take the fallbacks given below.
        Object params = ((IFn) const__6.getRawRoot()).invoke(const__7.getRawRoot(),
                RT.get(request, const__12, RT.map()));
        RequestContext context = (RequestContext) ((IFn) const__8.getRawRoot()).invoke(request);
        InfraAssistantService service = aiService.getInfraAssistantService();
        // parse-int-param receives 50 as its fallback, and RT.intCast narrows the number it
        // returns to int for the Java call.
        int limit = RT.intCast(((IFn) const__9.getRawRoot()).invoke(RT.get(params, "limit"), 50));
        // Offset is parsed the same way, with a fallback of 0.
        int offset = RT.intCast(((IFn) const__9.getRawRoot()).invoke(RT.get(params, "offset"), 0));
        // order_by and order are passed through as strings, defaulting to created_at and desc.
        Object summaries = ((IFn) const__10.getRawRoot()).invoke(const__11.getRawRoot(),
                service.listConversationSummaries(context, limit, offset,
                        (String) RT.get(params, "order_by", "created_at"), (String) RT.get(params, "order", "desc")));
        // total_count comes from a separate countConversations call rather than from the page
        // size, so a client can work out how many pages exist beyond this one.
        return RouteSupport.jsonResponse(200, RT.mapUniqueKeys(RT.keyword(null, "conversations"), summaries,
                RT.keyword(null, "total_count"), service.countConversations(context)));
    }
}
