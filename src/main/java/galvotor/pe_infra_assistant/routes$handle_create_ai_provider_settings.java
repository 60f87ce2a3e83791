/*
 * Creates AI provider settings in four steps. It checks permission, parses and schema-validates
 * the JSON body, and saves through the AiService found in options under :ai-service. It then
 * renders the saved entity with ai-provider-settings->response inside a 201 JSON response.
 */
package galvotor.pe_infra_assistant;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;

import com.veltenor.ai.AiService;
import com.veltenor.ai.persist.SensitiveString;
import com.veltenor.ai.settings.AiProvider;
import com.veltenor.ai.settings.AiProviderSettingsEntity;

/**
 * POST /ai-provider-settings: validates and saves the CreateAiProviderSettingsRequest through
 * AiService.saveSettings and answers 201 with the saved settings, without the API key. Checks
 * is-permitted? for pe_infra_assistant:configure:* first.
 */
public final class routes$handle_create_ai_provider_settings extends AFunction {
    public static final Keyword const__4 = RT.keyword(null, "ai-service");
    public static final Var const__6 = RT.var("schema.core", "validate");
    public static final Var const__7 = RT.var("galvotor.pe-infra-assistant.schemas", "CreateAiProviderSettingsRequest");
    public static final Var const__8 = RT.var("galvotor.pe-infra-assistant.utils", "safe-parse-input-stream");
    public static final Var const__9 = RT.var("galvotor.pe-infra-assistant.routes", "ai-provider-settings->response");

    public routes$handle_create_ai_provider_settings() {
    }

    public Object invoke(Object options, Object request) {
        // Runs before the body is read, so if this check throws, no parsing and no save take
        // place.
        RouteSupport.requirePermission(options, request, "pe_infra_assistant:configure:*");
        AiService aiService = (AiService) RT.get(options, const__4);
        // The body stream is parsed first and the result is validated against
        // CreateAiProviderSettingsRequest. A failed check throws out of the handler before
        // saveSettings is reached.
        Object body = ((IFn) const__6.getRawRoot()).invoke(const__7.getRawRoot(),
                ((IFn) const__8.getRawRoot()).invoke(RT.get(request, RT.keyword(null, "body"))));
        // AiProvider.valueOf needs the exact enum constant name, so an unknown provider string
        // throws IllegalArgumentException. The API key is wrapped in SensitiveString before it
        // reaches the service.
        AiProviderSettingsEntity settings = aiService.saveSettings(
                new SensitiveString((String) RT.get(body, RT.keyword(null, "api_key"))),
                (String) RT.get(body, RT.keyword(null, "url")),
                AiProvider.valueOf((String) RT.get(body, RT.keyword(null, "provider"))));
        return RouteSupport.jsonResponse(201, ((IFn) const__9.getRawRoot()).invoke(settings));
    }
}
