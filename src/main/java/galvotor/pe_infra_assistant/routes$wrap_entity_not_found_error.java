package galvotor.pe_infra_assistant;

import clojure.lang.AFunction;
import clojure.lang.IFn;

import jakarta.persistence.EntityNotFoundException;
import jakarta.persistence.NoResultException;

/**
 * Answers a JPA lookup that found no entity (for example a conversation of another subject) with 404.
 */
public final class routes$wrap_entity_not_found_error extends AFunction {
    public routes$wrap_entity_not_found_error() {
    }

    public Object invoke(Object handler) {
        return new AFunction() {
            public Object invoke(Object request) {
                try {
                    return ((IFn) handler).invoke(request);
                } catch (NoResultException | EntityNotFoundException e) {
                    return RouteSupport.errorResponse(404, "not-found", "The requested entity was not found");
                }
            }
        };
    }
}
