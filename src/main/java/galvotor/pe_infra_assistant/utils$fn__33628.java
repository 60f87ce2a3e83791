/*
 * Defines the write-key-file! Var as the namespace loads. It attaches metadata whose arglist is
 * [key-file key], with a docstring saying an existing file is renamed with a timestamp suffix
 * rather than overwritten. It then binds the root to a new function instance and returns the Var.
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
 * Defines write-key-file! (utils$write_key_file_BANG_).
 */
public final class utils$fn__33628 extends AFunction {
    public static final Var const__0 = (Var) RT.var("galvotor.pe-infra-assistant.utils", "write-key-file!");
    public static final AFn const__1 = (AFn) RT.map(RT.keyword(null, "arglists"),
            PersistentList.create(Arrays.asList(Tuple.create(Symbol.intern(null, "key-file"), Symbol.intern(null, "key")))),
            RT.keyword(null, "doc"), "Writes key to key-file, creating its parent directories. An existing file is first\n  renamed with a timestamp suffix, so no key is lost.", RT.keyword(null, "line"), 85, RT.keyword(null, "column"), 1,
            RT.keyword(null, "file"), "galvotor/pe_infra_assistant/utils.clj");

    @Override
    public Object invoke() {
        Var var = const__0;
        var.setMeta((IPersistentMap) const__1);
        // load-or-create-key calls this function through the Var root after generating a key, so
        // the binding must exist before that call runs.
        var.bindRoot(new utils$write_key_file_BANG_());
        return var;
    }
}
