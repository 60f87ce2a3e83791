/*
 * Defines the generate-key Var as the namespace loads. Its metadata lists one empty arglist,
 * meaning the function takes no arguments, along with the docstring and source position. The root
 * is then bound to a new function instance, and the Var is returned.
 */
package galvotor.pe_infra_assistant;

import clojure.lang.AFn;
import clojure.lang.AFunction;
import clojure.lang.IPersistentMap;
import clojure.lang.PersistentList;
import clojure.lang.RT;
import clojure.lang.Tuple;
import clojure.lang.Var;

import java.util.Arrays;

/**
 * Defines generate-key (utils$generate_key).
 */
public final class utils$fn__33603 extends AFunction {
    public static final Var const__0 = (Var) RT.var("galvotor.pe-infra-assistant.utils", "generate-key");
    public static final AFn const__1 = (AFn) RT.map(RT.keyword(null, "arglists"),
            PersistentList.create(Arrays.asList(Tuple.create())),
            RT.keyword(null, "doc"), "Returns a new key of key-random-bits random bits, url-safe base64 encoded.", RT.keyword(null, "line"), 80, RT.keyword(null, "column"), 1,
            RT.keyword(null, "file"), "galvotor/pe_infra_assistant/utils.clj");

    @Override
    public Object invoke() {
        Var var = const__0;
        var.setMeta((IPersistentMap) const__1);
        // load-or-create-key reads this root each time it needs a key, so it picks up the function
        // bound here.
        var.bindRoot(new utils$generate_key());
        return var;
    }
}
