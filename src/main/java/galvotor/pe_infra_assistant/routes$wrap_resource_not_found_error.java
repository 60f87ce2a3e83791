/*
 * Middleware that wraps a handler so that a NotFoundException thrown anywhere inside it, such as
 * by the delete-conversation handler, becomes an error response. Other exceptions propagate.
 */
package galvotor.pe_infra_assistant;

import clojure.lang.AFunction;
import clojure.lang.IFn;

import jakarta.ws.rs.NotFoundException;

/**
 * Answers a jakarta.ws.rs.NotFoundException (a missing conversation or message) with 404.
 */
public final class routes$wrap_resource_not_found_error extends AFunction {
    public routes$wrap_resource_not_found_error() {
    }

    public Object invoke(Object handler) {
        return new AFunction() {
            public Object invoke(Object request) {
                try {
                    return ((IFn) handler).invoke(request);
                } catch (NotFoundException e) {
                    // The exception message is passed through as the error text, for example the
                    // one that names the missing conversation id.
                    return RouteSupport.errorResponse(404, "not-found", e.getMessage());
                }
            }
        };
    }
}
