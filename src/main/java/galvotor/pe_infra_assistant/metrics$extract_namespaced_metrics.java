package galvotor.pe_infra_assistant;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.IPersistentMap;
import clojure.lang.PersistentTreeMap;

import com.codahale.metrics.MetricFilter;

import java.util.Map;

/**
 * (extract-namespaced-metrics namespace registry extractor formatter): the metrics that extractor
 * finds in registry whose names start with namespace, by name, each passed through formatter.
 */
public final class metrics$extract_namespaced_metrics extends AFunction {
    @Override
    public Object invoke(Object namespace, Object registry, Object extractor, Object formatter) {
        String prefix = (String) namespace;
        MetricFilter filter = (name, metric) -> name.startsWith(prefix);
        IPersistentMap result = PersistentTreeMap.EMPTY;
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) ((IFn) extractor).invoke(registry, filter)).entrySet()) {
            result = result.assoc(entry.getKey(), ((IFn) formatter).invoke(entry.getValue()));
        }
        return result;
    }
}
