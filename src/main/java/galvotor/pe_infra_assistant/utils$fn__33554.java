/*
 * Defines the url-safe-base64 Var as the namespace loads. It attaches the Var's metadata (arglist
 * [bytes], docstring and source position), binds its root to a new function instance, and returns
 * the Var.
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
 * Defines url-safe-base64 (utils$url_safe_base64).
 */
public final class utils$fn__33554 extends AFunction {
    public static final Var const__0 = (Var) RT.var("galvotor.pe-infra-assistant.utils", "url-safe-base64");
    public static final AFn const__1 = (AFn) RT.map(RT.keyword(null, "arglists"),
            PersistentList.create(Arrays.asList(Tuple.create(Symbol.intern(null, "bytes")))),
            RT.keyword(null, "doc"), "Encodes bytes as an unpadded url-safe base64 string.", RT.keyword(null, "line"), 55, RT.keyword(null, "column"), 1,
            RT.keyword(null, "file"), "galvotor/pe_infra_assistant/utils.clj");

    @Override
    public Object invoke() {
        Var var = const__0;
        // The metadata map replaces any metadata the Var already had.
        var.setMeta((IPersistentMap) const__1);
        // The new root is seen by every later getRawRoot caller, such as generate-key.
        var.bindRoot(new utils$url_safe_base64());
        return var;
    }
}
