/*
 * Defines the load-or-create-key Var as the namespace loads. It sets the metadata (arglist
 * [key-file], docstring and source position), binds the root to a new function, and returns the
 * Var. The service's init reaches the function through this Var to get its encryption key.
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
 * Defines load-or-create-key (utils$load_or_create_key).
 */
public final class utils$fn__33651 extends AFunction {
    public static final Var const__0 = (Var) RT.var("galvotor.pe-infra-assistant.utils", "load-or-create-key");
    public static final AFn const__1 = (AFn) RT.map(RT.keyword(null, "arglists"),
            PersistentList.create(Arrays.asList(Tuple.create(Symbol.intern(null, "key-file")))),
            RT.keyword(null, "doc"), "Returns the key held in key-file. When there is none, generates a key and writes\n  it to key-file first.", RT.keyword(null, "line"), 97, RT.keyword(null, "column"), 1,
            RT.keyword(null, "file"), "galvotor/pe_infra_assistant/utils.clj");

    @Override
    public Object invoke() {
        Var var = const__0;
        var.setMeta((IPersistentMap) const__1);
        // Binding the root is what makes the Var callable; before this runs, dereferencing it
        // gives an unbound value.
        var.bindRoot(new utils$load_or_create_key());
        return var;
    }
}
