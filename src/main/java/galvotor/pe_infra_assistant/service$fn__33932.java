/*
 * Adds the service namespace's symbol to *loaded-libs*, so later requires of that namespace skip
 * reloading it.
 */
package galvotor.pe_infra_assistant;

import clojure.lang.AFn;
import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Symbol;
import clojure.lang.Var;

/**
 * Run in a transaction by the loader: adds the namespace to clojure.core/*loaded-libs*.
 */
public final class service$fn__33932 extends AFunction {

   public static final Var const__0 = RT.var("clojure.core", "commute");
   public static final Var const__1 = RT.var("clojure.core", "*loaded-libs*");
   public static final Var const__2 = RT.var("clojure.core", "conj");
   public static final AFn const__3 = Symbol.intern(null, "galvotor.pe-infra-assistant.service");

   public Object invoke() {
      // Var.get returns the ref held by *loaded-libs*. commute then applies conj to that ref and
      // must run inside a transaction.
      return ((IFn) const__0.getRawRoot()).invoke(const__1.get(), const__2.getRawRoot(), const__3);
   }
}
