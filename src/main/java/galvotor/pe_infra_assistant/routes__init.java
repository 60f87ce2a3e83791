/*
 * Loads the Clojure namespace galvotor.pe-infra-assistant.routes into the running runtime when the
 * class is first initialised. The static initialiser first fills the static fields with interned
 * vars, symbols and metadata maps through __init0, then calls load with the current namespace and
 * class loader pushed as thread bindings. load switches to the namespace, runs its setup
 * functions, and gives each var its metadata and then its root value, in source order. Any failure
 * during loading is passed on unchanged to whoever triggered class initialisation.
 */
package galvotor.pe_infra_assistant;

import clojure.lang.AFn;
import clojure.lang.IFn;
import clojure.lang.IObj;
import clojure.lang.IPersistentMap;
import clojure.lang.LockingTransaction;
import clojure.lang.PersistentList;
import clojure.lang.RT;
import clojure.lang.Symbol;
import clojure.lang.Tuple;
import clojure.lang.Var;

import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * Loads the galvotor.pe-infra-assistant.routes namespace when this class is initialised, by
 * interning its vars and binding each to its value and metadata.
 */
public class routes__init {

    /**
     * Var fields hold the namespace's vars, plus the in-ns var; AFn fields hold symbols or
     * metadata maps, each map belonging to the Var declared just before it. All are written once
     * by __init0 and read by load.
     */
    public static Var const__0;
    /**
     * Symbol naming the namespace being loaded; it is passed to in-ns and compared with const__2
     * in load.
     */
    public static AFn const__1;
    public static AFn const__2;
    public static Var const__3;
    /**
     * Metadata map for const__3, applied in load before its value is bound.
     */
    public static AFn const__9;
    public static Var const__10;
    public static AFn const__13;
    public static Var const__14;
    public static AFn const__16;
    public static Var const__17;
    public static AFn const__19;
    public static Var const__20;
    public static AFn const__22;
    public static Var const__23;
    public static AFn const__25;
    public static Var const__26;
    public static AFn const__28;
    public static Var const__29;
    public static AFn const__33;
    public static Var const__34;
    public static AFn const__38;
    public static Var const__39;
    public static AFn const__42;
    public static Var const__43;
    public static AFn const__46;
    public static Var const__47;
    public static AFn const__50;
    public static Var const__51;
    public static AFn const__54;
    public static Var const__55;
    public static AFn const__58;
    public static Var const__59;
    public static AFn const__62;
    public static Var const__63;
    public static AFn const__66;
    public static Var const__67;
    public static AFn const__70;
    public static Var const__71;
    public static AFn const__74;

    /**
     * Builds every constant load needs; it must finish before load runs, because load dereferences
     * these fields and would otherwise hit nulls.
     */
    public static void __init0() {
        // RT.var returns the var clojure.core/in-ns, creating it if absent, so later code can call
        // its root function.
        const__0 = (Var) RT.var("clojure.core", "in-ns");
        const__1 = (AFn) Symbol.intern(null, "galvotor.pe-infra-assistant.routes");
        const__2 = (AFn) Symbol.intern(null, "clojure.core");
        // Interning creates the var in the routes namespace if it does not exist yet, so it can be
        // looked up before load gives it a value.
        const__3 = (Var) RT.var("galvotor.pe-infra-assistant.routes", "json-content-type-header");
        const__9 = (AFn) RT.map(RT.keyword(null, "line"), Integer.valueOf(24), RT.keyword(null, "column"), Integer.valueOf(1), RT.keyword(null, "file"), "galvotor/pe_infra_assistant/routes.clj");
        const__10 = (Var) RT.var("galvotor.pe-infra-assistant.routes", "wrap-schema-validate-exception-handler");
        // Besides location, this map carries a :doc string, so documentation lookups on the var
        // return the text shown here.
        const__13 = (AFn) RT.map(RT.keyword(null, "line"), Integer.valueOf(26), RT.keyword(null, "column"), Integer.valueOf(1), RT.keyword(null, "file"), "galvotor/pe_infra_assistant/routes.clj", RT.keyword(null, "doc"), "Ring middleware which catches schema validation exceptions and returns a predictable result");
        const__14 = (Var) RT.var("galvotor.pe-infra-assistant.routes", "wrap-resource-not-found-error");
        const__16 = (AFn) RT.map(RT.keyword(null, "line"), Integer.valueOf(42), RT.keyword(null, "column"), Integer.valueOf(1), RT.keyword(null, "file"), "galvotor/pe_infra_assistant/routes.clj");
        const__17 = (Var) RT.var("galvotor.pe-infra-assistant.routes", "wrap-entity-not-found-error");
        const__19 = (AFn) RT.map(RT.keyword(null, "line"), Integer.valueOf(54), RT.keyword(null, "column"), Integer.valueOf(1), RT.keyword(null, "file"), "galvotor/pe_infra_assistant/routes.clj");
        const__20 = (Var) RT.var("galvotor.pe-infra-assistant.routes", "wrap-not-configured-error");
        const__22 = (AFn) RT.map(RT.keyword(null, "line"), Integer.valueOf(66), RT.keyword(null, "column"), Integer.valueOf(1), RT.keyword(null, "file"), "galvotor/pe_infra_assistant/routes.clj");
        const__23 = (Var) RT.var("galvotor.pe-infra-assistant.routes", "wrap-handle-permissions-error");
        const__25 = (AFn) RT.map(RT.keyword(null, "line"), Integer.valueOf(78), RT.keyword(null, "column"), Integer.valueOf(1), RT.keyword(null, "file"), "galvotor/pe_infra_assistant/routes.clj");
        const__26 = (Var) RT.var("galvotor.pe-infra-assistant.routes", "wrap-handle-conversation-lock-error");
        const__28 = (AFn) RT.map(RT.keyword(null, "line"), Integer.valueOf(90), RT.keyword(null, "column"), Integer.valueOf(1), RT.keyword(null, "file"), "galvotor/pe_infra_assistant/routes.clj");
        const__29 = (Var) RT.var("galvotor.pe-infra-assistant.routes", "create-request-context");
        // The :arglists entry records one arity taking a single argument named request.
        const__33 = (AFn) RT.map(RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[] {Tuple.create(Symbol.intern(null, "request"))})), RT.keyword(null, "line"), Integer.valueOf(162), RT.keyword(null, "column"), Integer.valueOf(1), RT.keyword(null, "file"), "galvotor/pe_infra_assistant/routes.clj");
        const__34 = (Var) RT.var("galvotor.pe-infra-assistant.routes", "handle-list-conversations");
        // :private true marks the var as private to the namespace, and :arglists records one arity
        // whose first argument is a map destructured for is-permitted? and ai-service (tagged
        // AiService), followed by request.
        const__38 = (AFn) RT.map(RT.keyword(null, "private"), Boolean.TRUE, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[] {Tuple.create(RT.map(RT.keyword(null, "keys"), Tuple.create(Symbol.intern(null, "is-permitted?"), (((IObj) Symbol.intern(null, "ai-service")).withMeta((IPersistentMap) RT.map(RT.keyword(null, "tag"), Symbol.intern(null, "AiService")))))), Symbol.intern(null, "request"))})), RT.keyword(null, "line"), Integer.valueOf(170), RT.keyword(null, "column"), Integer.valueOf(1), RT.keyword(null, "file"), "galvotor/pe_infra_assistant/routes.clj");
        const__39 = (Var) RT.var("galvotor.pe-infra-assistant.routes", "handle-create-conversation");
        const__42 = (AFn) RT.map(RT.keyword(null, "private"), Boolean.TRUE, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[] {Tuple.create(RT.map(RT.keyword(null, "keys"), Tuple.create(Symbol.intern(null, "is-permitted?"), (((IObj) Symbol.intern(null, "ai-service")).withMeta((IPersistentMap) RT.map(RT.keyword(null, "tag"), Symbol.intern(null, "AiService")))))), Symbol.intern(null, "request"))})), RT.keyword(null, "line"), Integer.valueOf(198), RT.keyword(null, "column"), Integer.valueOf(1), RT.keyword(null, "file"), "galvotor/pe_infra_assistant/routes.clj");
        const__43 = (Var) RT.var("galvotor.pe-infra-assistant.routes", "handle-get-conversation-by-id");
        const__46 = (AFn) RT.map(RT.keyword(null, "private"), Boolean.TRUE, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[] {Tuple.create(RT.map(RT.keyword(null, "keys"), Tuple.create(Symbol.intern(null, "is-permitted?"), (((IObj) Symbol.intern(null, "ai-service")).withMeta((IPersistentMap) RT.map(RT.keyword(null, "tag"), Symbol.intern(null, "AiService")))))), Symbol.intern(null, "request"))})), RT.keyword(null, "line"), Integer.valueOf(214), RT.keyword(null, "column"), Integer.valueOf(1), RT.keyword(null, "file"), "galvotor/pe_infra_assistant/routes.clj");
        const__47 = (Var) RT.var("galvotor.pe-infra-assistant.routes", "handle-delete-conversation-by-id");
        const__50 = (AFn) RT.map(RT.keyword(null, "private"), Boolean.TRUE, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[] {Tuple.create(RT.map(RT.keyword(null, "keys"), Tuple.create(Symbol.intern(null, "is-permitted?"), (((IObj) Symbol.intern(null, "ai-service")).withMeta((IPersistentMap) RT.map(RT.keyword(null, "tag"), Symbol.intern(null, "AiService")))))), Symbol.intern(null, "request"))})), RT.keyword(null, "line"), Integer.valueOf(230), RT.keyword(null, "column"), Integer.valueOf(1), RT.keyword(null, "file"), "galvotor/pe_infra_assistant/routes.clj");
        const__51 = (Var) RT.var("galvotor.pe-infra-assistant.routes", "handle-send-message");
        const__54 = (AFn) RT.map(RT.keyword(null, "private"), Boolean.TRUE, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[] {Tuple.create(RT.map(RT.keyword(null, "keys"), Tuple.create(Symbol.intern(null, "is-permitted?"), (((IObj) Symbol.intern(null, "ai-service")).withMeta((IPersistentMap) RT.map(RT.keyword(null, "tag"), Symbol.intern(null, "AiService")))))), Symbol.intern(null, "request"))})), RT.keyword(null, "line"), Integer.valueOf(245), RT.keyword(null, "column"), Integer.valueOf(1), RT.keyword(null, "file"), "galvotor/pe_infra_assistant/routes.clj");
        const__55 = (Var) RT.var("galvotor.pe-infra-assistant.routes", "handle-create-ai-provider-settings");
        const__58 = (AFn) RT.map(RT.keyword(null, "private"), Boolean.TRUE, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[] {Tuple.create(RT.map(RT.keyword(null, "keys"), Tuple.create(Symbol.intern(null, "is-permitted?"), (((IObj) Symbol.intern(null, "ai-service")).withMeta((IPersistentMap) RT.map(RT.keyword(null, "tag"), Symbol.intern(null, "AiService")))))), Symbol.intern(null, "request"))})), RT.keyword(null, "line"), Integer.valueOf(261), RT.keyword(null, "column"), Integer.valueOf(1), RT.keyword(null, "file"), "galvotor/pe_infra_assistant/routes.clj");
        const__59 = (Var) RT.var("galvotor.pe-infra-assistant.routes", "handle-list-ai-provider-settings");
        const__62 = (AFn) RT.map(RT.keyword(null, "private"), Boolean.TRUE, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[] {Tuple.create(RT.map(RT.keyword(null, "keys"), Tuple.create(Symbol.intern(null, "is-permitted?"), (((IObj) Symbol.intern(null, "ai-service")).withMeta((IPersistentMap) RT.map(RT.keyword(null, "tag"), Symbol.intern(null, "AiService")))))), Symbol.intern(null, "request"))})), RT.keyword(null, "line"), Integer.valueOf(277), RT.keyword(null, "column"), Integer.valueOf(1), RT.keyword(null, "file"), "galvotor/pe_infra_assistant/routes.clj");
        const__63 = (Var) RT.var("galvotor.pe-infra-assistant.routes", "conversation-api-routes");
        // One arity taking a single options argument; like the handlers above, the var is marked
        // private.
        const__66 = (AFn) RT.map(RT.keyword(null, "private"), Boolean.TRUE, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[] {Tuple.create(Symbol.intern(null, "options"))})), RT.keyword(null, "line"), Integer.valueOf(288), RT.keyword(null, "column"), Integer.valueOf(1), RT.keyword(null, "file"), "galvotor/pe_infra_assistant/routes.clj");
        const__67 = (Var) RT.var("galvotor.pe-infra-assistant.routes", "ai-provider-settings-routes");
        const__70 = (AFn) RT.map(RT.keyword(null, "private"), Boolean.TRUE, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[] {Tuple.create(Symbol.intern(null, "options"))})), RT.keyword(null, "line"), Integer.valueOf(303), RT.keyword(null, "column"), Integer.valueOf(1), RT.keyword(null, "file"), "galvotor/pe_infra_assistant/routes.clj");
        const__71 = (Var) RT.var("galvotor.pe-infra-assistant.routes", "api-routes");
        // One arity taking a map that destructures api-prefix and keeps the whole map as options.
        const__74 = (AFn) RT.map(RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[] {Tuple.create(RT.map(RT.keyword(null, "keys"), Tuple.create(Symbol.intern(null, "api-prefix")), RT.keyword(null, "as"), Symbol.intern(null, "options")))})), RT.keyword(null, "line"), Integer.valueOf(311), RT.keyword(null, "column"), Integer.valueOf(1), RT.keyword(null, "file"), "galvotor/pe_infra_assistant/routes.clj");
    }

    /**
     * Runs the namespace body in order; it relies on the *ns* binding pushed by the static
     * initialiser, so in-ns changes only that thread-local binding.
     */
    public static void load() {
        // Every step sits in one try so that any Throwable, checked or not, leaves through
        // rethrow$.
        try {
            ((IFn) const__0.getRawRoot()).invoke(const__1);
            ((IFn) new routes$loading__6789__auto____33516()).invoke();
            // Both symbols are fixed constants and differ, so this branch is taken and the
            // function runs inside an STM transaction, committing any ref changes it makes
            // atomically or retrying on conflict.
            if(!((Symbol) const__1).equals(const__2))
                LockingTransaction.runInTransaction((Callable) new routes$fn__33671());
            // Metadata is set before the root is bound, so by the time the var has a value its
            // location and other metadata are already in place.
            const__3.setMeta((IPersistentMap) const__9);
            // The root is a plain string constant rather than a function.
            const__3.bindRoot("application/json; charset=utf-8");
            const__10.setMeta((IPersistentMap) const__13);
            // Each wrap- var gets a fresh function object as its root; these come before the later
            // top-level functions and handlers, so code run during load that reads them finds them
            // bound.
            const__10.bindRoot(new routes$wrap_schema_validate_exception_handler());
            const__14.setMeta((IPersistentMap) const__16);
            const__14.bindRoot(new routes$wrap_resource_not_found_error());
            const__17.setMeta((IPersistentMap) const__19);
            const__17.bindRoot(new routes$wrap_entity_not_found_error());
            const__20.setMeta((IPersistentMap) const__22);
            const__20.bindRoot(new routes$wrap_not_configured_error());
            const__23.setMeta((IPersistentMap) const__25);
            const__23.bindRoot(new routes$wrap_handle_permissions_error());
            const__26.setMeta((IPersistentMap) const__28);
            const__26.bindRoot(new routes$wrap_handle_conversation_lock_error());
            ((IFn) new routes$fn__33710()).invoke();
            ((IFn) new routes$fn__33735()).invoke();
            ((IFn) new routes$fn__33763()).invoke();
            ((IFn) new routes$fn__33790()).invoke();
            ((IFn) new routes$fn__33813()).invoke();
            ((IFn) new routes$fn__33836()).invoke();
            // Bound after the six preceding top-level functions have run, keeping the order in
            // which the namespace defines its forms.
            const__29.setMeta((IPersistentMap) const__33);
            const__29.bindRoot(new routes$create_request_context());
            // The handler vars share the same private metadata shape and each gets its own
            // function object as root.
            const__34.setMeta((IPersistentMap) const__38);
            const__34.bindRoot(new routes$handle_list_conversations());
            const__39.setMeta((IPersistentMap) const__42);
            const__39.bindRoot(new routes$handle_create_conversation());
            const__43.setMeta((IPersistentMap) const__46);
            const__43.bindRoot(new routes$handle_get_conversation_by_id());
            const__47.setMeta((IPersistentMap) const__50);
            const__47.bindRoot(new routes$handle_delete_conversation_by_id());
            const__51.setMeta((IPersistentMap) const__54);
            const__51.bindRoot(new routes$handle_send_message());
            const__55.setMeta((IPersistentMap) const__58);
            const__55.bindRoot(new routes$handle_create_ai_provider_settings());
            const__59.setMeta((IPersistentMap) const__62);
            const__59.bindRoot(new routes$handle_list_ai_provider_settings());
            const__63.setMeta((IPersistentMap) const__66);
            // The route-building vars are bound after the handlers, so any load-time reference
            // from them to the handler vars sees bound values.
            const__63.bindRoot(new routes$conversation_api_routes());
            const__67.setMeta((IPersistentMap) const__70);
            const__67.bindRoot(new routes$ai_provider_settings_routes());
            const__71.setMeta((IPersistentMap) const__74);
            // Bound last; a caller that reads api-routes after this class has initialised finds it
            // along with every var it depends on in this namespace.
            const__71.bindRoot(new routes$api_routes());
        } catch (Throwable undeclared$) {
            // Throwing the call's result keeps the compiler satisfied that the catch block ends
            // abruptly; rethrow$ itself never returns.
            throw rethrow$(undeclared$);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The cast to the type parameter is unchecked and erased, so the original Throwable,
        // checked or not, is thrown as is without being wrapped or declared.
        throw (T) thrown;
    }

    static {
        // Runs first, because load and the class lookup below depend on the fields it sets.
        __init0();
        // Pushes thread bindings for the current namespace and the context class loader, using
        // this class's own loader so classes defined by the namespace resolve from the same place.
        clojure.lang.Compiler.pushNSandLoader(RT.classForName("galvotor.pe_infra_assistant.routes__init").getClassLoader());
        try {
            // Any exception here still reaches the finally block before propagating out of class
            // initialisation.
            load();
        } finally {
            // Pops the bindings pushed above even when load fails, so the namespace switch made by
            // in-ns does not leak into the thread that triggered initialisation.
            Var.popThreadBindings();
        }
    }
}
