package galvotor.pe_infra_assistant;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;

import com.veltenor.ai.ConversationLockedException;

/**
 * Answers a message sent while the conversation is still busy with the previous one with 409.
 */
public final class routes$wrap_handle_conversation_lock_error extends AFunction {
    public static final Var const__0 = RT.var("galvotor.pe-infra-assistant.routes", "json-content-type-header");
    public static final Var const__1 = RT.var("clojure.data.json", "write-str");

    public routes$wrap_handle_conversation_lock_error() {
    }

    public Object invoke(Object handler) {
        return new AFunction() {
            public Object invoke(Object request) {
                try {
                    return ((IFn) handler).invoke(request);
                } catch (ConversationLockedException e) {
                    return RT.mapUniqueKeys(RT.keyword(null, "status"), 409,
                            RT.keyword(null, "headers"), RT.map("Content-Type", const__0.getRawRoot()),
                            RT.keyword(null, "body"), ((IFn) const__1.getRawRoot()).invoke(
                                    RT.mapUniqueKeys(RT.keyword(null, "kind"), "conversation-locked", RT.keyword(null, "msg"), e.getMessage())));
                }
            }
        };
    }
}
