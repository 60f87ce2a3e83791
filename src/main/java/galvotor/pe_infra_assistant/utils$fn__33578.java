/*
 * Defines the random-bytes Var as the namespace loads. It sets the metadata, whose single arglist
 * is [num-bytes] and whose docstring describes the timed wait, then binds the root to a new
 * function object and returns the Var. Callers that read the root afterwards, such as
 * generate-key, get this function.
 */
package galvotor.pe_infra_assistant;

import clojure.lang.AFn;
import clojure.lang.AFunction;
import clojure.lang.IPersistentMap;
import clojure.lang.PersistentList;
import clojure.lang.RT;
import clojure.lang.Symbol;
import clojure.lang.Tuple;
import clojure.lang.Var;

import java.util.Arrays;

/**
 * Defines random-bytes (utils$random_bytes).
 */
public final class utils$fn__33578 extends AFunction {
    public static final Var const__0 = (Var) RT.var("galvotor.pe-infra-assistant.utils", "random-bytes");
    public static final AFn const__1 = (AFn) RT.map(RT.keyword(null, "arglists"),
            PersistentList.create(Arrays.asList(Tuple.create(Symbol.intern(null, "num-bytes")))),
            RT.keyword(null, "doc"), "Returns num-bytes random bytes from secure-random-instance, waiting at most\n  random-number-generator-timeout-ms for them.", RT.keyword(null, "line"), 68, RT.keyword(null, "column"), 1,
            RT.keyword(null, "file"), "galvotor/pe_infra_assistant/utils.clj");

    @Override
    public Object invoke() {
        Var var = const__0;
        var.setMeta((IPersistentMap) const__1);
        // Binding replaces any earlier root, so reloading the namespace swaps in a fresh function.
        var.bindRoot(new utils$random_bytes());
        return var;
    }
}
