/*
 * Turns one HTTP client timer, keyed by URL and method, into a keyword map of its request count
 * and timings.
 */
package galvotor.pe_infra_assistant;

import clojure.lang.AFunction;
import clojure.lang.Keyword;
import clojure.lang.RT;

import com.codahale.metrics.Snapshot;
import com.galvotor.http.client.metrics.UrlAndMethodClientTimer;

/**
 * (calculate-metrics-from-timer timer): url, method, request count, mean time and aggregate time
 * (count times mean) of one HTTP client timer, times in milliseconds.
 */
public final class metrics$calculate_metrics_from_timer extends AFunction {
    public static final Keyword const__0 = (Keyword) RT.keyword(null, "url");
    public static final Keyword const__1 = (Keyword) RT.keyword(null, "method");
    public static final Keyword const__2 = (Keyword) RT.keyword(null, "count");
    public static final Keyword const__3 = (Keyword) RT.keyword(null, "mean");
    public static final Keyword const__4 = (Keyword) RT.keyword(null, "aggregate");

    @Override
    public Object invoke(Object timer) {
        // Any other timer type throws ClassCastException here.
        UrlAndMethodClientTimer t = (UrlAndMethodClientTimer) timer;
        Snapshot snapshot = t.getSnapshot();
        long count = t.getCount();
        // Snapshot values are in nanoseconds, so dividing by 1e6 gives milliseconds; for example,
        // 2,500,000 ns becomes 2.5 ms.
        double meanMs = snapshot.getMean() / 1e6;
        // For example, 40 requests at a mean of 2.5 ms give an aggregate of 100.0 ms. An empty
        // timer gives a count of 0, so the aggregate is 0.0.
        return RT.mapUniqueKeys(const__0, t.getUrl(), const__1, t.getMethod(), const__2, count,
                const__3, meanMs, const__4, count * meanMs);
    }
}
