package galvotor.pe_infra_assistant;

import clojure.lang.AFunction;

import com.codahale.metrics.MetricFilter;
import com.codahale.metrics.MetricRegistry;

/**
 * (get-meters registry filter): the registry's meters that pass filter, by name.
 */
public final class metrics$get_meters extends AFunction {
    @Override
    public Object invoke(Object registry, Object filter) {
        return ((MetricRegistry) registry).getMeters((MetricFilter) filter);
    }
}
