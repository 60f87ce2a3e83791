/*
 * Lists the stored provider settings after the configure permission check. Each entity from
 * AiService.listProviderSettings goes through ai-provider-settings->response, and the handler
 * answers 200 with the resulting vector.
 */
package galvotor.pe_infra_assistant;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;

import com.veltenor.ai.AiService;

/**
 * GET /ai-provider-settings: the stored settings, never the API key. Checks is-permitted? for
 * pe_infra_assistant:configure:* first.
 */
public final class routes$handle_list_ai_provider_settings extends AFunction {
    public static final Keyword const__4 = RT.keyword(null, "ai-service");
    public static final Var const__6 = RT.var("clojure.core", "mapv");
    public static final Var const__7 = RT.var("galvotor.pe-infra-assistant.routes", "ai-provider-settings->response");

    public routes$handle_list_ai_provider_settings() {
    }

    public Object invoke(Object options, Object request) {
        RouteSupport.requirePermission(options, request, "pe_infra_assistant:configure:*");
        AiService aiService = (AiService) RT.get(options, const__4);
        // mapv always produces a vector, so when the service returns no settings the response is
        // an empty JSON array.
        Object settings = ((IFn) const__6.getRawRoot()).invoke(const__7.getRawRoot(), aiService.listProviderSettings());
        return RouteSupport.jsonResponse(200, settings);
    }
}
