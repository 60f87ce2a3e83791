/*
 * Implements ai-service-metrics as an AFunction whose invoke takes the metrics registry and
 * returns a map with six keyword keys. Four entries come from meters and two from histograms. Both
 * pass a name prefix to extract-namespaced-metrics together with a pair of functions: get-meters
 * with get-count, or get-histos with format-histogram. Each entry's value is whatever
 * extract-namespaced-metrics returns for that prefix.
 */
package galvotor.pe_infra_assistant;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;

/**
 * (ai-service-metrics metrics-registry): the meters (as counts) and histograms that
 * TkMetricsListener records, grouped by the first part of their names.
 */
public final class metrics$ai_service_metrics extends AFunction {
    /**
     * Resolved when the class loads; calls read each var's root at invoke time, so a redefinition
     * is picked up.
     */
    public static final Var const__0 = (Var) RT.var("galvotor.pe-infra-assistant.metrics", "extract-namespaced-metrics");
    public static final Var const__1 = (Var) RT.var("galvotor.pe-infra-assistant.metrics", "get-meters");
    public static final Var const__2 = (Var) RT.var("galvotor.pe-infra-assistant.metrics", "get-count");
    public static final Var const__3 = (Var) RT.var("galvotor.pe-infra-assistant.metrics", "get-histos");
    public static final Var const__4 = (Var) RT.var("galvotor.pe-infra-assistant.metrics", "format-histogram");
    public static final Keyword const__5 = (Keyword) RT.keyword(null, "new-questions");
    public static final Keyword const__6 = (Keyword) RT.keyword(null, "errors");
    public static final Keyword const__7 = (Keyword) RT.keyword(null, "tool-executions");
    public static final Keyword const__8 = (Keyword) RT.keyword(null, "finish-reasons");
    public static final Keyword const__9 = (Keyword) RT.keyword(null, "chat-depth");
    public static final Keyword const__10 = (Keyword) RT.keyword(null, "token-counts");

    @Override
    public Object invoke(Object metricsRegistry) {
        // newQuestions is the only prefix without a trailing dot. Every prefix must match the
        // names the metrics were recorded under, or its entry comes back without them.
        return RT.mapUniqueKeys(
                const__5, meters("newQuestions", metricsRegistry),
                const__6, meters("errors.", metricsRegistry),
                const__7, meters("toolExecution.", metricsRegistry),
                const__8, meters("finishReason.", metricsRegistry),
                const__9, histograms("chatDepth.", metricsRegistry),
                const__10, histograms("tokenCount.", metricsRegistry));
    }

    /**
     * The two helpers differ only in which getter and which per-metric function they pass along.
     */
    private static Object meters(String namespace, Object registry) {
        return ((IFn) const__0.getRawRoot())
                .invoke(namespace, registry, const__1.getRawRoot(), const__2.getRawRoot());
    }

    private static Object histograms(String namespace, Object registry) {
        return ((IFn) const__0.getRawRoot())
                .invoke(namespace, registry, const__3.getRawRoot(), const__4.getRawRoot());
    }
}
