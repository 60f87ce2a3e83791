/*
 * Prepares the service namespace while it loads. Within a Compiler.LOADER binding to this class's
 * loader, it refers clojure.core and then requires five namespaces, including the routes
 * namespace, in a single require call.
 */
package galvotor.pe_infra_assistant;

import clojure.lang.AFn;
import clojure.lang.AFunction;
import clojure.lang.Compiler;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Symbol;
import clojure.lang.Var;

/**
 * The ns form of galvotor.pe-infra-assistant.service: refers clojure.core and requires the
 * namespaces whose vars the service reaches.
 */
public final class service$loading__6789__auto____31443 extends AFunction {

   public static final Var const__0 = RT.var("clojure.core", "refer");
   public static final AFn const__1 = Symbol.intern(null, "clojure.core");
   public static final Var const__2 = RT.var("clojure.core", "require");
   public static final AFn const__3 = Symbol.intern(null, "clojure.tools.logging");
   public static final AFn const__7 = Symbol.intern(null, "galvotor.kitchensink.time");
   public static final AFn const__4 = Symbol.intern(null, "galvotor.pe-infra-assistant.utils");
   public static final AFn const__5 = Symbol.intern(null, "galvotor.pe-infra-assistant.metrics");
   public static final AFn const__6 = Symbol.intern(null, "galvotor.pe-infra-assistant.routes");

   public Object invoke() {
      Var.pushThreadBindings(RT.mapUniqueKeys(Compiler.LOADER, getClass().getClassLoader()));
      try {
         ((IFn) const__0.getRawRoot()).invoke(const__1);
         // require loads the symbols in argument order: logging, time, utils, metrics, then
         // routes. By the time this returns, the routes namespace has been loaded along with its
         // own requires and imports.
         return ((IFn) const__2.getRawRoot()).invoke(const__3, const__7, const__4, const__5, const__6);
      } finally {
         // Popping in finally keeps the loader binding from leaking past a failed require.
         Var.popThreadBindings();
      }
   }
}
