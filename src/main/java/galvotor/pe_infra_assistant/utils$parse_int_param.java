package galvotor.pe_infra_assistant;

import clojure.lang.AFunction;

/**
 * (parse-int-param param default): the integer a string parameter holds, or default when it is
 * absent.
 */
public final class utils$parse_int_param extends AFunction {
    @Override
    public Object invoke(Object param, Object dflt) {
        return param == null ? dflt : Integer.parseInt(param.toString());
    }
}
