package galvotor.pe_infra_assistant;

import clojure.lang.AFunction;

import com.codahale.metrics.Meter;

/**
 * (get-count meter): how many times the meter was marked.
 */
public final class metrics$get_count extends AFunction {
    @Override
    public Object invoke(Object meter) {
        return ((Meter) meter).getCount();
    }
}
