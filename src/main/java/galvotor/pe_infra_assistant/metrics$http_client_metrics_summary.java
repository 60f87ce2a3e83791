/*
 * Collects one summary map per HTTP client timer in the registry by calling
 * calculate-metrics-from-timer through its var. It then orders the summaries by :aggregate,
 * largest first, and returns them as a vector.
 */
package galvotor.pe_infra_assistant;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.Keyword;
import clojure.lang.PersistentVector;
import clojure.lang.RT;
import clojure.lang.Var;

import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.Timer;
import com.galvotor.http.client.metrics.UrlAndMethodClientTimer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * (http-client-metrics-summary metrics-registry): the HTTP client's per URL and method timers in
 * the registry, most aggregate time first.
 */
public final class metrics$http_client_metrics_summary extends AFunction {
    public static final Var const__0 = (Var) RT.var("galvotor.pe-infra-assistant.metrics", "calculate-metrics-from-timer");
    public static final Keyword const__1 = (Keyword) RT.keyword(null, "aggregate");

    @Override
    public Object invoke(Object metricsRegistry) {
        List<Object> summary = new ArrayList<>();
        // getTimers returns every timer, and the instanceof check keeps only the URL-and-method
        // client timers.
        for (Timer timer : ((MetricRegistry) metricsRegistry).getTimers().values()) {
            if (timer instanceof UrlAndMethodClientTimer) {
                summary.add(((IFn) const__0.getRawRoot()).invoke(timer));
            }
        }
        // Each summary must carry a Double under :aggregate, because the cast unboxes it. The sort
        // is stable, so equal aggregates keep the order getTimers yielded.
        summary.sort(Comparator.comparingDouble((Object m) -> (Double) RT.get(m, const__1)).reversed());
        return PersistentVector.create(summary);
    }
}
