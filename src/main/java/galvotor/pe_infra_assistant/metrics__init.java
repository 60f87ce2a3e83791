/*
 * Loads a Clojure namespace from Java: a static initializer first fills the static constant
 * fields, then switches into the namespace and binds each function Var to its function object
 * along with its metadata. __init0 must run before load, because load reads every const field and
 * would hit nulls otherwise. Thread bindings pushed around load are always popped afterwards, even
 * if loading throws. Nine Vars get root bindings, and all but create-status-callback-fn are marked
 * private.
 */
package galvotor.pe_infra_assistant;

import clojure.lang.AFn;
import clojure.lang.IFn;
import clojure.lang.IObj;
import clojure.lang.IPersistentMap;
import clojure.lang.LockingTransaction;
import clojure.lang.PersistentList;
import clojure.lang.RT;
import clojure.lang.Symbol;
import clojure.lang.Tuple;
import clojure.lang.Var;

import java.util.Arrays;
import java.util.concurrent.Callable;

public class metrics__init {
    /**
     * Constants come in pairs: each Var field is followed by the metadata map that load attaches
     * to it before the Var's root is bound.
     */
    public static Var const__0;
    /**
     * Symbol of this namespace, passed to in-ns and compared with const__2 to decide whether the
     * namespace-registration step runs.
     */
    public static AFn const__1;
    public static AFn const__2;
    public static Var const__3;
    public static AFn const__12;
    public static Var const__13;
    public static AFn const__16;
    public static Var const__17;
    public static AFn const__20;
    public static Var const__21;
    public static AFn const__24;
    public static Var const__25;
    public static AFn const__28;
    public static Var const__29;
    public static AFn const__32;
    public static Var const__33;
    public static AFn const__36;
    public static Var const__37;
    public static AFn const__40;
    public static Var const__41;
    public static AFn const__44;

    static {
        // Must come first, so every const field is non-null by the time load reads it.
        __init0();
        // Pushes thread bindings for the current namespace and for this class's loader, so Vars
        // and classes resolved during load use them.
        clojure.lang.Compiler.pushNSandLoader(RT.classForName("galvotor.pe_infra_assistant.metrics__init").getClassLoader());
        try {
            load();
        } finally {
            // Runs even when load throws, so the bindings pushed above never leak into the thread
            // that triggered class initialization.
            Var.popThreadBindings();
        }
    }

    /**
     * Can be called again after class initialization; it then re-runs in-ns and replaces every Var
     * root with a new function object.
     */
    public static void load() {
        try {
            ((IFn) const__0.getRawRoot()).invoke(const__1);
            ((IFn) new metrics$loading__6789__auto____33477()).invoke();
            // Symbol equality compares namespace and name, so
            // "galvotor.pe-infra-assistant.metrics" against "clojure.core" is unequal and the
            // transactional step below always runs for this class.
            if (!((Symbol) const__1).equals(const__2)) {
                // Runs the function object inside a Clojure STM transaction, so any ref changes it
                // makes commit together or not at all.
                LockingTransaction.runInTransaction((Callable) new metrics$fn__33479());
            }
            // Each Var below follows the same two steps: replace its metadata, then install a new
            // function object as its root.
            Var calculateMetricsFromTimerVar = const__3;
            // setMeta replaces the whole metadata map rather than merging, so any earlier metadata
            // on the Var is lost.
            calculateMetricsFromTimerVar.setMeta((IPersistentMap) const__12);
            // bindRoot swaps the root value for all threads that have no binding of their own;
            // callers that looked up the Var see the new function on their next call.
            calculateMetricsFromTimerVar.bindRoot(new metrics$calculate_metrics_from_timer());
            Var httpClientMetricsSummaryVar = const__13;
            httpClientMetricsSummaryVar.setMeta((IPersistentMap) const__16);
            httpClientMetricsSummaryVar.bindRoot(new metrics$http_client_metrics_summary());
            Var extractNamespacedMetricsVar = const__17;
            extractNamespacedMetricsVar.setMeta((IPersistentMap) const__20);
            extractNamespacedMetricsVar.bindRoot(new metrics$extract_namespaced_metrics());
            Var formatHistogramVar = const__21;
            formatHistogramVar.setMeta((IPersistentMap) const__24);
            formatHistogramVar.bindRoot(new metrics$format_histogram());
            Var getMetersVar = const__25;
            getMetersVar.setMeta((IPersistentMap) const__28);
            getMetersVar.bindRoot(new metrics$get_meters());
            Var getHistosVar = const__29;
            getHistosVar.setMeta((IPersistentMap) const__32);
            getHistosVar.bindRoot(new metrics$get_histos());
            Var getCountVar = const__33;
            getCountVar.setMeta((IPersistentMap) const__36);
            getCountVar.bindRoot(new metrics$get_count());
            Var aiServiceMetricsVar = const__37;
            aiServiceMetricsVar.setMeta((IPersistentMap) const__40);
            aiServiceMetricsVar.bindRoot(new metrics$ai_service_metrics());
            // The only Var here whose metadata has no private flag, so other namespaces can refer
            // to it.
            Var createStatusCallbackFnVar = const__41;
            createStatusCallbackFnVar.setMeta((IPersistentMap) const__44);
            createStatusCallbackFnVar.bindRoot(new metrics$create_status_callback_fn());
        } catch (Throwable e) {
            // Rethrows the original throwable unchanged, checked or not; rethrow never returns, so
            // the throw keyword only satisfies the compiler's flow check.
            throw rethrow(e);
        }
    }

    /**
     * Fills every constant field; it only builds symbols, Vars and maps and calls none of the
     * namespace's functions.
     */
    public static void __init0() {
        // RT.var looks up or creates the interned Var, so the same Var object is returned however
        // often this runs.
        const__0 = (Var) RT.var("clojure.core", "in-ns");
        const__1 = (AFn) Symbol.intern(null, "galvotor.pe-infra-assistant.metrics");
        const__2 = (AFn) Symbol.intern(null, "clojure.core");
        const__3 = (Var) RT.var("galvotor.pe-infra-assistant.metrics", "calculate-metrics-from-timer");
        // Metadata keys: the private flag, the argument lists, and the source file, line and
        // column; the arglists hold one vector with a single symbol whose tag metadata names
        // UrlAndMethodClientTimer.
        const__12 = (AFn) RT.map(
                RT.keyword(null, "private"), Boolean.TRUE,
                RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(
                        Tuple.create(((IObj) Symbol.intern(null, "timer")).withMeta((IPersistentMap) RT.map(RT.keyword(null, "tag"), Symbol.intern(null, "UrlAndMethodClientTimer")))))),
                RT.keyword(null, "line"), 11,
                RT.keyword(null, "column"), 1,
                RT.keyword(null, "file"), "galvotor/pe_infra_assistant/metrics.clj");
        const__13 = (Var) RT.var("galvotor.pe-infra-assistant.metrics", "http-client-metrics-summary");
        const__16 = (AFn) RT.map(
                RT.keyword(null, "private"), Boolean.TRUE,
                RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(
                        Tuple.create(Symbol.intern(null, "metrics-registry")))),
                RT.keyword(null, "line"), 28,
                RT.keyword(null, "column"), 1,
                RT.keyword(null, "file"), "galvotor/pe_infra_assistant/metrics.clj");
        const__17 = (Var) RT.var("galvotor.pe-infra-assistant.metrics", "extract-namespaced-metrics");
        // The arglists here hold a single four-argument vector, and only the first parameter,
        // namespace, carries a tag (String).
        const__20 = (AFn) RT.map(
                RT.keyword(null, "private"), Boolean.TRUE,
                RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(
                        Tuple.create(((IObj) Symbol.intern(null, "namespace")).withMeta((IPersistentMap) RT.map(RT.keyword(null, "tag"), Symbol.intern(null, "String"))),
                        Symbol.intern(null, "registry"),
                        Symbol.intern(null, "extractor"),
                        Symbol.intern(null, "formatter")))),
                RT.keyword(null, "line"), 35,
                RT.keyword(null, "column"), 1,
                RT.keyword(null, "file"), "galvotor/pe_infra_assistant/metrics.clj");
        const__21 = (Var) RT.var("galvotor.pe-infra-assistant.metrics", "format-histogram");
        const__24 = (AFn) RT.map(
                RT.keyword(null, "private"), Boolean.TRUE,
                RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(
                        Tuple.create(((IObj) Symbol.intern(null, "histogram")).withMeta((IPersistentMap) RT.map(RT.keyword(null, "tag"), Symbol.intern(null, "Histogram")))))),
                RT.keyword(null, "line"), 45,
                RT.keyword(null, "column"), 1,
                RT.keyword(null, "file"), "galvotor/pe_infra_assistant/metrics.clj");
        // get-meters and get-histos carry the same argument list (registry tagged MetricRegistry,
        // filter tagged MetricFilter) and differ only in their Var names and source lines.
        const__25 = (Var) RT.var("galvotor.pe-infra-assistant.metrics", "get-meters");
        const__28 = (AFn) RT.map(
                RT.keyword(null, "private"), Boolean.TRUE,
                RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(
                        Tuple.create(((IObj) Symbol.intern(null, "registry")).withMeta((IPersistentMap) RT.map(RT.keyword(null, "tag"), Symbol.intern(null, "MetricRegistry"))),
                        ((IObj) Symbol.intern(null, "filter")).withMeta((IPersistentMap) RT.map(RT.keyword(null, "tag"), Symbol.intern(null, "MetricFilter")))))),
                RT.keyword(null, "line"), 54,
                RT.keyword(null, "column"), 1,
                RT.keyword(null, "file"), "galvotor/pe_infra_assistant/metrics.clj");
        const__29 = (Var) RT.var("galvotor.pe-infra-assistant.metrics", "get-histos");
        const__32 = (AFn) RT.map(
                RT.keyword(null, "private"), Boolean.TRUE,
                RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(
                        Tuple.create(((IObj) Symbol.intern(null, "registry")).withMeta((IPersistentMap) RT.map(RT.keyword(null, "tag"), Symbol.intern(null, "MetricRegistry"))),
                        ((IObj) Symbol.intern(null, "filter")).withMeta((IPersistentMap) RT.map(RT.keyword(null, "tag"), Symbol.intern(null, "MetricFilter")))))),
                RT.keyword(null, "line"), 58,
                RT.keyword(null, "column"), 1,
                RT.keyword(null, "file"), "galvotor/pe_infra_assistant/metrics.clj");
        const__33 = (Var) RT.var("galvotor.pe-infra-assistant.metrics", "get-count");
        const__36 = (AFn) RT.map(
                RT.keyword(null, "private"), Boolean.TRUE,
                RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(
                        Tuple.create(((IObj) Symbol.intern(null, "meter")).withMeta((IPersistentMap) RT.map(RT.keyword(null, "tag"), Symbol.intern(null, "Meter")))))),
                RT.keyword(null, "line"), 62,
                RT.keyword(null, "column"), 1,
                RT.keyword(null, "file"), "galvotor/pe_infra_assistant/metrics.clj");
        const__37 = (Var) RT.var("galvotor.pe-infra-assistant.metrics", "ai-service-metrics");
        const__40 = (AFn) RT.map(
                RT.keyword(null, "private"), Boolean.TRUE,
                RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(
                        Tuple.create(((IObj) Symbol.intern(null, "metrics-registry")).withMeta((IPersistentMap) RT.map(RT.keyword(null, "tag"), Symbol.intern(null, "MetricRegistry")))))),
                RT.keyword(null, "line"), 66,
                RT.keyword(null, "column"), 1,
                RT.keyword(null, "file"), "galvotor/pe_infra_assistant/metrics.clj");
        const__41 = (Var) RT.var("galvotor.pe-infra-assistant.metrics", "create-status-callback-fn");
        // Has no private key, unlike the other eight maps; of its four parameters only ai-service
        // carries a tag (AiService).
        const__44 = (AFn) RT.map(
                RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(
                        Tuple.create(Symbol.intern(null, "http-metrics"),
                        Symbol.intern(null, "metrics-registry"),
                        Symbol.intern(null, "db"),
                        ((IObj) Symbol.intern(null, "ai-service")).withMeta((IPersistentMap) RT.map(RT.keyword(null, "tag"), Symbol.intern(null, "AiService")))))),
                RT.keyword(null, "line"), 75,
                RT.keyword(null, "column"), 1,
                RT.keyword(null, "file"), "galvotor/pe_infra_assistant/metrics.clj");
    }

    /**
     * Generic parameter T is erased, so the cast inside does nothing at runtime and the throwable
     * passes through without being wrapped, while the signature lets callers write throw
     * rethrow(e) with no checked-exception declaration.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        // The cast to T is never checked, so this throws the exact object it was given.
        throw (T) throwable;
    }
}
