/*
 * Runs the namespace's setup. With Compiler.LOADER bound to this class's loader, it refers
 * clojure.core and requires clojure.tools.logging under the alias log, and it returns what require
 * returns.
 */
package galvotor.pe_infra_assistant;

import clojure.lang.AFn;
import clojure.lang.AFunction;
import clojure.lang.Compiler;
import clojure.lang.IFn;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Symbol;
import clojure.lang.Var;

/**
 * The ns form of galvotor.pe-infra-assistant.metrics: refers clojure.core and requires the namespaces it uses, with this class's
 * loader bound as the current one.
 */
public final class metrics$loading__6789__auto____33477 extends AFunction {
    public static final Var const__0 = (Var) RT.var("clojure.core", "refer");
    public static final AFn const__1 = (AFn) Symbol.intern(null, "clojure.core");
    public static final Var const__2 = (Var) RT.var("clojure.core", "require");
    public static final Keyword const__3 = (Keyword) RT.keyword(null, "as");

    @Override
    public Object invoke() {
        // With LOADER bound, classes loaded for the required namespaces are resolved through the
        // same loader that loaded this class.
        Var.pushThreadBindings(RT.mapUniqueKeys(Compiler.LOADER, getClass().getClassLoader()));
        try {
            ((IFn) const__0.getRawRoot()).invoke(const__1);
            return ((IFn) const__2.getRawRoot()).invoke(RT.vector(Symbol.intern(null, "clojure.tools.logging"), const__3, Symbol.intern(null, "log")));
        } finally {
            // The binding is popped in finally, so it is undone even when refer or require throws
            // and cannot leak into later loads on this thread.
            Var.popThreadBindings();
        }
    }
}
