/*
 * Sets up the routes namespace while it loads. With this class's loader bound to Compiler.LOADER,
 * it refers clojure.core and requires five namespaces under short aliases. It then imports ten
 * classes into the current namespace so the route code can name them unqualified.
 */
package galvotor.pe_infra_assistant;

import clojure.lang.AFn;
import clojure.lang.AFunction;
import clojure.lang.Compiler;
import clojure.lang.IFn;
import clojure.lang.Namespace;
import clojure.lang.RT;
import clojure.lang.Symbol;
import clojure.lang.Var;

/**
 * The ns form of galvotor.pe-infra-assistant.routes: refers clojure.core, requires the namespaces
 * the routes use and imports the library classes the handlers name.
 */
public final class routes$loading__6789__auto____33516 extends AFunction {
    public static final Var const__0 = RT.var("clojure.core", "refer");
    public static final AFn const__1 = Symbol.intern(null, "clojure.core");
    public static final Var const__2 = RT.var("clojure.core", "require");

    public routes$loading__6789__auto____33516() {
    }

    private static Object alias(String ns, String as) {
        return RT.vector(Symbol.intern(null, ns), RT.keyword(null, "as"), Symbol.intern(null, as));
    }

    public Object invoke() {
        // Binding Compiler.LOADER to this class's loader lets require find the namespaces through
        // it. The binding is thread-local.
        Var.pushThreadBindings(RT.mapUniqueKeys(Compiler.LOADER, getClass().getClassLoader()));
        try {
            ((IFn) const__0.getRawRoot()).invoke(const__1);
            ((IFn) const__2.getRawRoot()).invoke(
                    alias("clojure.data.json", "json"),
                    alias("clojure.tools.logging", "log"),
                    alias("galvotor.pe-infra-assistant.schemas", "schemas"),
                    alias("galvotor.pe-infra-assistant.utils", "utils"),
                    alias("schema.core", "s"));
            // Imports go into whichever namespace is current, so this must run while the routes
            // namespace is being loaded.
            Namespace ns = (Namespace) RT.CURRENT_NS.deref();
            for (String name : new String[] {"com.veltenor.ai.AiService", "com.veltenor.ai.RequestContext",
                    "com.veltenor.ai.NotConfiguredException", "com.veltenor.ai.ConversationLockedException",
                    "com.veltenor.ai.persist.SensitiveString", "com.veltenor.ai.settings.AiProvider",
                    "jakarta.ws.rs.NotFoundException", "jakarta.persistence.NoResultException",
                    "jakarta.persistence.EntityNotFoundException", "java.util.UUID"}) {
                // classForNameNonLoading resolves each class without running its static
                // initializer. A name that is not on the classpath fails the whole namespace load.
                ns.importClass(RT.classForNameNonLoading(name));
            }
            return null;
        } finally {
            // The binding is popped in finally so it does not outlive this call, even when require
            // or an import throws.
            Var.popThreadBindings();
        }
    }
}
