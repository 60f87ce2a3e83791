package galvotor.pe_infra_assistant;

import clojure.lang.AFunction;
import clojure.lang.PersistentArrayMap;
import clojure.lang.RT;
import clojure.lang.Var;

/**
 * The protocol's defonce: binds the InfraAssistantService var to an empty map unless it already
 * has a root.
 */
public final class service$fn__33934 extends AFunction {

   public static final Var const__0 = RT.var("galvotor.pe-infra-assistant.service", "InfraAssistantService");

   public Object invoke() {
      Var v = const__0;
      if (v.hasRoot()) {
         return null;
      }
      v.bindRoot(PersistentArrayMap.EMPTY);
      return v;
   }
}
