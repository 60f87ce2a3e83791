/*
 * Turns a histogram into a keyword map for status output, taking the count from the histogram and
 * every other figure from one snapshot.
 */
package galvotor.pe_infra_assistant;

import clojure.lang.AFunction;
import clojure.lang.Keyword;
import clojure.lang.RT;

import com.codahale.metrics.Histogram;
import com.codahale.metrics.Snapshot;

/**
 * (format-histogram histogram): count, min, max, mean and percentiles of a histogram.
 */
public final class metrics$format_histogram extends AFunction {
    public static final Keyword const__0 = (Keyword) RT.keyword(null, "count");
    public static final Keyword const__1 = (Keyword) RT.keyword(null, "min");
    public static final Keyword const__2 = (Keyword) RT.keyword(null, "max");
    public static final Keyword const__3 = (Keyword) RT.keyword(null, "mean");
    public static final Keyword const__4 = (Keyword) RT.keyword(null, "median");
    public static final Keyword const__5 = (Keyword) RT.keyword(null, "p75");
    public static final Keyword const__6 = (Keyword) RT.keyword(null, "p95");
    public static final Keyword const__7 = (Keyword) RT.keyword(null, "p99");

    @Override
    public Object invoke(Object histogram) {
        Histogram h = (Histogram) histogram;
        // One snapshot is taken so that min, max, mean and the percentiles all describe the same
        // set of samples, not values recorded between separate reads.
        Snapshot s = h.getSnapshot();
        // The count comes from the histogram itself, so it counts every update made, while the
        // snapshot figures may cover fewer retained samples.
        return RT.mapUniqueKeys(const__0, h.getCount(), const__1, s.getMin(), const__2, s.getMax(),
                const__3, s.getMean(), const__4, s.getMedian(), const__5, s.get75thPercentile(),
                const__6, s.get95thPercentile(), const__7, s.get99thPercentile());
    }
}
