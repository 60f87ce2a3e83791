/*
 * Loads the galvotor.pe-infra-assistant.service namespace into the Clojure runtime. The static
 * initializer first fills every const__ field through __init0, then pushes namespace and
 * class-loader bindings and calls load, which reads those fields. load switches to the namespace,
 * runs its setup functions, turns the InfraAssistantService var into a protocol map, and binds
 * each namespace var's metadata and root value in a fixed order. The bindings pushed before load
 * are popped in a finally block, so they are undone even when loading throws.
 */
package galvotor.pe_infra_assistant;

import clojure.lang.AFn;
import clojure.lang.IFn;
import clojure.lang.IObj;
import clojure.lang.IPersistentMap;
import clojure.lang.Keyword;
import clojure.lang.LockingTransaction;
import clojure.lang.PersistentArrayMap;
import clojure.lang.PersistentList;
import clojure.lang.RT;
import clojure.lang.Symbol;
import clojure.lang.Tuple;
import clojure.lang.Var;

import java.util.Arrays;
import java.util.concurrent.Callable;

public class service__init {

   /**
    * Each const__ field is null until __init0 assigns it once; the numbering has gaps, and load
    * must not run before __init0 or it would dereference nulls.
    */
   public static Var const__0;
   public static AFn const__1;
   public static AFn const__2;
   public static Object const__3;
   public static Var const__4;
   public static Var const__5;
   public static Var const__6;
   public static Keyword const__7;
   public static Var const__8;
   public static Var const__9;
   public static AFn const__13;
   public static Keyword const__14;
   public static Keyword const__15;
   public static Keyword const__16;
   public static Keyword const__17;
   public static Var const__18;
   public static AFn const__19;
   public static Var const__20;
   public static AFn const__29;
   public static Var const__30;
   public static AFn const__32;
   public static AFn const__37;
   public static Var const__38;
   public static AFn const__40;
   public static Var const__41;
   public static Object const__42;
   public static Var const__43;
   public static AFn const__45;
   public static Object const__46;
   public static Var const__47;
   public static AFn const__49;
   public static Object const__50;
   public static Var const__51;
   public static AFn const__53;
   public static Var const__54;
   public static AFn const__56;
   public static Object const__57;
   public static Var const__58;
   public static AFn const__60;
   public static Var const__61;
   public static AFn const__63;
   public static Var const__64;
   public static Object const__65;
   public static Var const__66;
   public static AFn const__68;
   public static Var const__69;
   public static AFn const__72;
   public static Var const__73;
   public static AFn const__76;
   public static Var const__77;
   public static AFn const__79;

   /**
    * Runs the namespace body in order; any Throwable, checked or not, leaves through rethrow$
    * unchanged, so callers see the original exception type.
    */
   public static void load() {
      try {
         ((IFn) const__0.getRawRoot()).invoke(const__1);
         ((IFn) new service$loading__6789__auto____31443()).invoke();
         // The namespace symbol is compared with clojure.core; here they always differ, so the
         // Callable always runs inside LockingTransaction.runInTransaction, which gives it the
         // transaction that ref updates require.
         if (!((Symbol) const__1).equals(const__2)) {
            LockingTransaction.runInTransaction((Callable) new service$fn__33932());
         }

         ((IFn) new service$fn__33934()).invoke();
         // The steps after this line build the InfraAssistantService protocol: alter-meta! sets
         // the var's :doc to nil, alter-var-root merges in const__13 plus :sigs nil, :var, and
         // empty :method-map and :method-builders, and -reset-methods then rebuilds dispatch from
         // the var's new root.
         Object infraAssistantClass = const__3;
         ((IFn) const__4.getRawRoot()).invoke(const__5, const__6.getRawRoot(), const__7,
               null);
         ((IFn) const__8.getRawRoot()).invoke(const__5, const__9.getRawRoot(),
               ((IFn) const__6.getRawRoot()).invoke(const__13, const__14, null, const__15,
                     const__5, const__16, PersistentArrayMap.EMPTY, const__17,
                     PersistentArrayMap.EMPTY));
         ((IFn) const__18.getRawRoot()).invoke(const__5.getRawRoot());
         AFn infraAssistantSymbol = const__19;
         // One local is reused for each var below; metadata is set before the root so the var is
         // already marked, for example as private, when its value appears.
         Var var = const__20;
         var.setMeta((IPersistentMap) const__29);
         // const__29 marks make-db private with a single six-argument arity.
         var.bindRoot(new service$make_db());
         var = const__30;
         var.setMeta((IPersistentMap) const__32);
         // const__37 is a fixed PostgreSQL connection map with subprotocol, subname, user and
         // password keys.
         var.bindRoot(const__37);
         var = const__38;
         var.setMeta((IPersistentMap) const__40);
         // The timeout is computed once at load by calling sec->ms on the boxed 30 in const__42,
         // not on each use.
         var.bindRoot(((IFn) const__41.getRawRoot()).invoke(const__42));
         var = const__43;
         var.setMeta((IPersistentMap) const__45);
         // Same conversion as the line above, applied to 5.
         var.bindRoot(((IFn) const__41.getRawRoot()).invoke(const__46));
         var = const__47;
         var.setMeta((IPersistentMap) const__49);
         // Per-route and total connection defaults both bind the same boxed 20 from const__50, so
         // changing one constant changes both.
         var.bindRoot(const__50);
         var = const__51;
         var.setMeta((IPersistentMap) const__53);
         var.bindRoot(const__50);
         var = const__54;
         var.setMeta((IPersistentMap) const__56);
         // The socket timeout is bound to the literal 120000 directly, with no conversion call.
         var.bindRoot(const__57);
         var = const__58;
         var.setMeta((IPersistentMap) const__60);
         // The purge age in days reuses const__42, the same 30 that default-db-timeout passed
         // through sec->ms.
         var.bindRoot(const__42);
         var = const__61;
         var.setMeta((IPersistentMap) const__63);
         // The purge interval is days->ms applied to 1, evaluated once when the namespace loads.
         var.bindRoot(((IFn) const__64.getRawRoot()).invoke(const__65));
         var = const__66;
         var.setMeta((IPersistentMap) const__68);
         var.bindRoot("conversation-cleanup-job");
         var = const__69;
         var.setMeta((IPersistentMap) const__72);
         // make-ai-service-config is private; its metadata lists one arity taking a destructured
         // settings map and four more arguments.
         var.bindRoot(new service$make_ai_service_config());
         var = const__73;
         var.setMeta((IPersistentMap) const__76);
         // register-conversation-cleanup carries no :private key, so it stays visible to other
         // namespaces.
         var.bindRoot(new service$register_conversation_cleanup());
         var = const__77;
         var.setMeta((IPersistentMap) const__79);
         // The reify instance is created with a null argument and bound as the root of
         // pe-infra-assistant.
         var.bindRoot(new service$reify__33948((Object) null));
      } catch (Throwable undeclared$) {
         throw rethrow$(undeclared$);
      }
   }

   /**
    * Assigns every constant that load reads; RT.var finds or creates the named var, so a var
    * referenced here exists even before its namespace defines it.
    */
   public static void __init0() {
      const__0 = (Var) RT.var("clojure.core", "in-ns");
      const__1 = (AFn) Symbol.intern(null, "galvotor.pe-infra-assistant.service");
      const__2 = (AFn) Symbol.intern(null, "clojure.core");
      // The class is loaded at initialization, so if it cannot be found, the exception escapes the
      // static initializer and the class fails to initialize.
      const__3 = RT.classForName("galvotor.pe_infra_assistant.service.InfraAssistantService");
      const__4 = (Var) RT.var("clojure.core", "alter-meta!");
      const__5 = (Var) RT.var("galvotor.pe-infra-assistant.service", "InfraAssistantService");
      const__6 = (Var) RT.var("clojure.core", "assoc");
      const__7 = (Keyword) RT.keyword(null, "doc");
      const__8 = (Var) RT.var("clojure.core", "alter-var-root");
      const__9 = (Var) RT.var("clojure.core", "merge");
      // The :on key holds the class name as a symbol and :on-interface holds the loaded Class,
      // which gives the protocol map both forms.
      const__13 = (AFn) RT.map(RT.keyword(null, "on"), Symbol.intern(
            null, "galvotor.pe_infra_assistant.service.InfraAssistantService"), RT.keyword(null,
            "on-interface"), RT.classForName("galvotor.pe_infra_assistant.service.InfraAssistantService"));
      const__14 = (Keyword) RT.keyword(null, "sigs");
      const__15 = (Keyword) RT.keyword(null, "var");
      const__16 = (Keyword) RT.keyword(null, "method-map");
      const__17 = (Keyword) RT.keyword(null, "method-builders");
      const__18 = (Var) RT.var("clojure.core", "-reset-methods");
      const__19 = (AFn) Symbol.intern(null, "InfraAssistantService");
      const__20 = (Var) RT.var("galvotor.pe-infra-assistant.service", "make-db");
      // Marks make-db private with position metadata and one arity of six parameters, from db-spec
      // through bootstrapping-fn.
      const__29 = (AFn) RT.map(RT.keyword(null, "private"),
            Boolean.TRUE, RT.keyword(null, "arglists"),
            PersistentList.create(Arrays.asList(Tuple.create(Symbol.intern(null, "db-spec"), Symbol.intern(
            null, "migration-db-spec"), Symbol.intern(null, "db-timeout"), Symbol.intern(
            null, "check-timeout"), Symbol.intern(null, "replication-mode"), Symbol.intern(
            null, "bootstrapping-fn")))), RT.keyword(null, "line"), 24,
            RT.keyword(null, "column"), 1, RT.keyword(null, "file"),
            "galvotor/pe_infra_assistant/service.clj");
      const__30 = (Var) RT.var("galvotor.pe-infra-assistant.service", "default-db-spec");
      const__32 = (AFn) RT.map(RT.keyword(null, "line"), 41, RT.keyword(
            null, "column"), 1, RT.keyword(null, "file"),
            "galvotor/pe_infra_assistant/service.clj");
      const__37 = (AFn) RT.map(RT.keyword(null, "subprotocol"), "postgresql", RT
            .keyword(null, "subname"), "pe_infra_assistant_test", RT.keyword(null, "user"),
            "pe_infra_assistant_test", RT.keyword(null, "password"), "pe_infra_assistant_test");
      const__38 = (Var) RT.var("galvotor.pe-infra-assistant.service", "default-db-timeout");
      const__40 = (AFn) RT.map(RT.keyword(null, "line"), 45, RT.keyword(
            null, "column"), 1, RT.keyword(null, "file"),
            "galvotor/pe_infra_assistant/service.clj");
      const__41 = (Var) RT.var("galvotor.kitchensink.time", "sec->ms");
      // Boxed to a Long once and shared by default-db-timeout and
      // default-conversation-purge-age-days.
      const__42 = 30L;
      const__43 = (Var) RT.var("galvotor.pe-infra-assistant.service", "default-db-check-timeout");
      const__45 = (AFn) RT.map(RT.keyword(null, "line"), 46, RT.keyword(
            null, "column"), 1, RT.keyword(null, "file"),
            "galvotor/pe_infra_assistant/service.clj");
      const__46 = 5L;
      const__47 = (Var) RT.var("galvotor.pe-infra-assistant.service",
            "default-connections-per-route");
      const__49 = (AFn) RT.map(RT.keyword(null, "line"), 47, RT.keyword(
            null, "column"), 1, RT.keyword(null, "file"),
            "galvotor/pe_infra_assistant/service.clj");
      // Shared by both connection-count vars.
      const__50 = 20L;
      const__51 = (Var) RT.var("galvotor.pe-infra-assistant.service",
            "default-connections-total");
      const__53 = (AFn) RT.map(RT.keyword(null, "line"), 48, RT.keyword(
            null, "column"), 1, RT.keyword(null, "file"),
            "galvotor/pe_infra_assistant/service.clj");
      const__54 = (Var) RT.var("galvotor.pe-infra-assistant.service",
            "default-socket-timeout-milliseconds");
      const__56 = (AFn) RT.map(RT.keyword(null, "line"), 49, RT.keyword(
            null, "column"), 1, RT.keyword(null, "file"),
            "galvotor/pe_infra_assistant/service.clj");
      const__57 = 120000L;
      const__58 = (Var) RT.var("galvotor.pe-infra-assistant.service",
            "default-conversation-purge-age-days");
      const__60 = (AFn) RT.map(RT.keyword(null, "line"), 50, RT.keyword(
            null, "column"), 1, RT.keyword(null, "file"),
            "galvotor/pe_infra_assistant/service.clj");
      const__61 = (Var) RT.var("galvotor.pe-infra-assistant.service",
            "default-conversation-purge-interval-ms");
      const__63 = (AFn) RT.map(RT.keyword(null, "line"), 51, RT.keyword(
            null, "column"), 1, RT.keyword(null, "file"),
            "galvotor/pe_infra_assistant/service.clj");
      const__64 = (Var) RT.var("galvotor.kitchensink.time", "days->ms");
      const__65 = 1L;
      const__66 = (Var) RT.var("galvotor.pe-infra-assistant.service",
            "conversation-cleanup-job");
      const__68 = (AFn) RT.map(RT.keyword(null, "line"), 52, RT.keyword(
            null, "column"), 1, RT.keyword(null, "file"),
            "galvotor/pe_infra_assistant/service.clj");
      const__69 = (Var) RT.var("galvotor.pe-infra-assistant.service",
            "make-ai-service-config");
      // The arity has five parameters: a map destructured with :keys into nine names, from api-key
      // to puppet-db-agent-model-name, then http-client-options, service-urls, encryption-key and
      // metrics-registry.
      const__72 = (AFn) RT.map(RT.keyword(null, "private"),
            Boolean.TRUE, RT.keyword(null, "arglists"),
            PersistentList.create(Arrays.asList(Tuple.create(RT.map(RT.keyword(null, "keys"), RT.vector(
            Symbol.intern(null, "api-key"), Symbol.intern(null, "llm-url"), Symbol.intern(
            null, "ai-provider"), Symbol.intern(null, "store-completions"), Symbol.intern(
            null, "llm-timeout"), Symbol.intern(null, "pdb-timeout-seconds"), Symbol.intern(
            null, "azure-api-version"), Symbol.intern(null, "infra-assistant-model-name"),
            Symbol.intern(null, "puppet-db-agent-model-name"))), Symbol.intern(null,
            "http-client-options"), Symbol.intern(null, "service-urls"), Symbol.intern(
            null, "encryption-key"), Symbol.intern(null, "metrics-registry")))),
            RT.keyword(null, "line"), 54, RT.keyword(null, "column"), 1, RT.keyword(
            null, "file"), "galvotor/pe_infra_assistant/service.clj");
      const__73 = (Var) RT.var("galvotor.pe-infra-assistant.service",
            "register-conversation-cleanup");
      // One arity of two parameters, with ai-service tagged AiService so that calls on it can
      // resolve without reflection.
      const__76 = (AFn) RT.map(RT.keyword(null, "arglists"),
            PersistentList.create(Arrays.asList(Tuple.create(Symbol.intern(null, "interspaced-fn"),
            ((IObj) Symbol.intern(null, "ai-service")).withMeta((IPersistentMap) RT.map(RT.keyword(
            null, "tag"), Symbol.intern(null, "AiService")))))), RT.keyword(null,
            "line"), 81, RT.keyword(null, "column"), 1, RT.keyword(null, "file"),
            "galvotor/pe_infra_assistant/service.clj");
      const__77 = (Var) RT.var("galvotor.pe-infra-assistant.service",
            "pe-infra-assistant");
      const__79 = (AFn) RT.map(RT.keyword(null, "line"), 96, RT.keyword(
            null, "column"), 1, RT.keyword(null, "file"),
            "galvotor/pe_infra_assistant/service.clj");
   }

   // Rethrows any throwable unchecked, without wrapping it.
   private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
      // At the call site in load, T is inferred as RuntimeException, so a checked Throwable passes
      // through without a throws clause; the return type only lets callers write throw
      // rethrow$(...).
      throw (T) thrown;
   }

   static {
      // Must run before load, which reads every const__ field.
      __init0();
      // Pushes thread bindings for the current namespace and class loader so that in-ns inside
      // load changes only this thread's binding.
      clojure.lang.Compiler.pushNSandLoader(RT.classForName("galvotor.pe_infra_assistant.service__init")
            .getClassLoader());

      try {
         load();
      } finally {
         // Pops the bindings pushed above, whether load returns or throws.
         Var.popThreadBindings();
      }
   }
}
