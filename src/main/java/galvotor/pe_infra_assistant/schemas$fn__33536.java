package galvotor.pe_infra_assistant;

import clojure.lang.AFunction;

/**
 * The non-blank predicate that narrows Str to NonBlankString.
 */
public final class schemas$fn__33536 extends AFunction {
    @Override
    public Object invoke(Object s) {
        return !s.toString().isBlank();
    }
}
