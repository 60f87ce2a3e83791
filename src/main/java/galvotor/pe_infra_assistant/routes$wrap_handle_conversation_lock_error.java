package galvotor.pe_infra_assistant;

import clojure.lang.AFunction;
import clojure.lang.IFn;

import com.veltenor.ai.ConversationLockedException;

/**
 * Answers a message sent while the conversation is still busy with the previous one with 409.
 */
public final class routes$wrap_handle_conversation_lock_error extends AFunction {
    public routes$wrap_handle_conversation_lock_error() {
    }

    public Object invoke(Object handler) {
        return new AFunction() {
            public Object invoke(Object request) {
                try {
                    return ((IFn) handler).invoke(request);
                } catch (ConversationLockedException e) {
                    return RouteSupport.errorResponse(409, "conversation-locked", e.getMessage());
                }
            }
        };
    }
}
