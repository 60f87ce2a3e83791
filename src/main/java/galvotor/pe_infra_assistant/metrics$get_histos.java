package galvotor.pe_infra_assistant;

import clojure.lang.AFunction;

import com.codahale.metrics.MetricFilter;
import com.codahale.metrics.MetricRegistry;

/**
 * (get-histos registry filter): the registry's histograms that pass filter, by name.
 */
public final class metrics$get_histos extends AFunction {
    @Override
    public Object invoke(Object registry, Object filter) {
        return ((MetricRegistry) registry).getHistograms((MetricFilter) filter);
    }
}
