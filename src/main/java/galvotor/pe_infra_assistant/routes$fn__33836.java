/*
 * Installs ai-provider-settings->response as a private function in the routes namespace. invoke
 * sets the var's metadata, binds a function that delegates to convert, and returns the var.
 * convert casts to AiProviderSettingsEntity and builds a map from exactly four getters: id,
 * created_at, url and provider.
 */
package galvotor.pe_infra_assistant;

import clojure.lang.AFn;
import clojure.lang.AFunction;
import clojure.lang.IPersistentMap;
import clojure.lang.PersistentList;
import clojure.lang.RT;
import clojure.lang.Symbol;
import clojure.lang.Tuple;
import clojure.lang.Var;

import com.veltenor.ai.settings.AiProviderSettingsEntity;

import java.util.Arrays;
import java.util.Objects;

/**
 * Defines ai-provider-settings->response: stored AI provider settings as the CreateAiProviderSettingsResponse schema, never with the API key.
 */
public final class routes$fn__33836 extends AFunction {
    public static final Var const__0 = RT.var("galvotor.pe-infra-assistant.routes", "ai-provider-settings->response");
    public static final AFn const__1 = (AFn) RT.map(RT.keyword(null, "private"), Boolean.TRUE,
            RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[] {Tuple.create(Symbol.intern(null, "settings"))})),
            RT.keyword(null, "line"), Integer.valueOf(158), RT.keyword(null, "column"), Integer.valueOf(1),
            RT.keyword(null, "file"), "galvotor/pe_infra_assistant/routes.clj");

    static Object convert(Object settings) {
        AiProviderSettingsEntity s = (AiProviderSettingsEntity) settings;
        // Id, creation time and provider each go through Objects.toString with a null default, so
        // each is its string form or null. The LLM URL is passed on exactly as the getter returns
        // it.
        return RT.mapUniqueKeys(RT.keyword(null, "id"), Objects.toString(s.getId(), null),
                RT.keyword(null, "created_at"), Objects.toString(s.getCreatedAt(), null),
                RT.keyword(null, "url"), s.getLlmUrl(),
                RT.keyword(null, "provider"), Objects.toString(s.getProvider(), null));
    }

    public routes$fn__33836() {
    }

    public Object invoke() {
        const__0.setMeta((IPersistentMap) const__1);
        const__0.bindRoot(new AFunction() {
            public Object invoke(Object settings) {
                return convert(settings);
            }
        });
        return const__0;
    }
}
