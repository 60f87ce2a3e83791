/*
 * Ring middleware that wraps a handler in a function which calls it with the request. It turns a
 * NotConfiguredException into an error response built by RouteSupport.errorResponse.
 */
package galvotor.pe_infra_assistant;

import clojure.lang.AFunction;
import clojure.lang.IFn;

import com.veltenor.ai.NotConfiguredException;

/**
 * Answers a request made while no AI provider is configured with 503.
 */
public final class routes$wrap_not_configured_error extends AFunction {
    public routes$wrap_not_configured_error() {
    }

    public Object invoke(Object handler) {
        return new AFunction() {
            public Object invoke(Object request) {
                try {
                    return ((IFn) handler).invoke(request);
                } catch (NotConfiguredException e) {
                    // The exception's own message becomes the error text, under the kind
                    // not-configured.
                    return RouteSupport.errorResponse(503, "not-configured", e.getMessage());
                }
            }
        };
    }
}
