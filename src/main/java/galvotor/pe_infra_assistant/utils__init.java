/*
 * Loads the galvotor.pe-infra-assistant.utils namespace: __init0 fills the const__ fields, and
 * then load switches to the namespace, runs its setup functions, and binds the namespace's
 * parsing, logging, formatting, encoding and random-number vars. Each var receives its metadata,
 * which includes arglists and doc strings for the functions, before its root value. Several
 * function objects run between and after the bindings, so they see only the vars bound before
 * them. Namespace and loader bindings are pushed before load and popped in a finally block.
 */
package galvotor.pe_infra_assistant;

import clojure.lang.AFn;
import clojure.lang.IFn;
import clojure.lang.IPersistentMap;
import clojure.lang.LockingTransaction;
import clojure.lang.PersistentList;
import clojure.lang.RT;
import clojure.lang.Symbol;
import clojure.lang.Tuple;
import clojure.lang.Var;

import java.security.SecureRandom;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.Callable;

public class utils__init {

   public static Var const__0;
   public static AFn const__1;
   public static AFn const__2;
   public static Var const__3;
   public static AFn const__12;
   public static Var const__13;
   public static AFn const__16;
   public static Var const__17;
   public static AFn const__20;
   public static Var const__21;
   public static AFn const__23;
   public static Var const__24;
   public static AFn const__26;
   public static Var const__27;
   public static AFn const__29;
   public static Var const__30;
   public static Object const__31;
   public static Var const__32;
   public static AFn const__34;
   public static Object const__35;
   public static Var const__36;
   public static AFn const__38;

   /**
    * Binds vars strictly in order, and any Throwable leaves through rethrow$ with its original
    * type.
    */
   public static void load() {
      try {
         ((IFn) const__0.getRawRoot()).invoke(const__1);
         ((IFn) new utils$loading__6789__auto____33538()).invoke();
         // The two symbols always differ here, so the setup Callable always runs inside a
         // LockingTransaction.
         if (!((Symbol) const__1).equals(const__2)) {
            LockingTransaction.runInTransaction((Callable) new utils$fn__33540());
         }

         Var var = const__3;
         var.setMeta((IPersistentMap) const__12);
         // parse-int-param has one arity, param and default, documented in const__12.
         var.bindRoot(new utils$parse_int_param());
         var = const__13;
         var.setMeta((IPersistentMap) const__16);
         // safe-parse-input-stream has two arities, body alone or body with key-fn and
         // array-coerce-fn.
         var.bindRoot(new utils$safe_parse_input_stream());
         var = const__17;
         var.setMeta((IPersistentMap) const__20);
         var.bindRoot(new utils$log_and_throw_PLUS_());
         var = const__21;
         var.setMeta((IPersistentMap) const__23);
         // Formats a fourteen-digit year-to-second stamp with no separators; DateTimeFormatter is
         // immutable, so one shared instance serves every caller.
         var.bindRoot(DateTimeFormatter.ofPattern((String) "yyyyMMddHHmmss"));
         var = const__24;
         var.setMeta((IPersistentMap) const__26);
         // Uses the URL-safe alphabet without '=' padding: 16 bytes encode to 22 characters
         // instead of the 24 that padding would produce.
         var.bindRoot(((Base64.Encoder) Base64.getUrlEncoder()).withoutPadding());
         ((IFn) new utils$fn__33554()).invoke();
         var = const__27;
         var.setMeta((IPersistentMap) const__29);
         // The timeout is sec->ms applied to 30, computed once when the namespace loads.
         var.bindRoot(((IFn) const__30.getRawRoot()).invoke(const__31));
         var = const__32;
         var.setMeta((IPersistentMap) const__34);
         var.bindRoot(const__35);
         var = const__36;
         var.setMeta((IPersistentMap) const__38);
         // A single SecureRandom is created at load and shared by the whole namespace.
         var.bindRoot(new SecureRandom());
         ((IFn) new utils$fn__33578()).invoke();
         ((IFn) new utils$fn__33603()).invoke();
         ((IFn) new utils$fn__33628()).invoke();
         ((IFn) new utils$fn__33651()).invoke();
      } catch (Throwable undeclared$) {
         throw rethrow$(undeclared$);
      }
   }

   /**
    * Assigns every constant that load reads; RT.var finds or creates each var.
    */
   public static void __init0() {
      const__0 = (Var) RT.var("clojure.core", "in-ns");
      const__1 = (AFn) Symbol.intern(null, "galvotor.pe-infra-assistant.utils");
      const__2 = (AFn) Symbol.intern(null, "clojure.core");
      const__3 = (Var) RT.var("galvotor.pe-infra-assistant.utils", "parse-int-param");
      const__12 = (AFn) RT.map(RT.keyword(null, "arglists"),
            PersistentList.create(Arrays.asList(Tuple.create(Symbol.intern(null, "param"), Symbol.intern(
            null, "default")))), RT.keyword(null, "doc"),
            "Parse an integer parameter with a default value", RT.keyword(null, "line"), 17,
            RT.keyword(null, "column"), 1, RT.keyword(null, "file"),
            "galvotor/pe_infra_assistant/utils.clj");
      const__13 = (Var) RT.var("galvotor.pe-infra-assistant.utils",
            "safe-parse-input-stream");
      // The metadata lists both arities and a doc string saying an unparseable body is logged and
      // yields nil.
      const__16 = (AFn) RT.map(RT.keyword(null, "arglists"),
            PersistentList.create(Arrays.asList(Tuple.create(Symbol.intern(null, "body")), Tuple.create(
            Symbol.intern(null, "body"), Symbol.intern(null, "key-fn"), Symbol.intern(
            null, "array-coerce-fn")))), RT.keyword(null, "doc"),
            "Given a body stream from an HTTP response, attempt to parse it as JSON.\n  Logs a message and returns nil if the body could not be parsed.", RT.keyword(
            null, "line"), 27, RT.keyword(null, "column"), 1, RT.keyword(null, "file"),
            "galvotor/pe_infra_assistant/utils.clj");
      const__17 = (Var) RT.var("galvotor.pe-infra-assistant.utils", "log-and-throw+");
      // One arity taking an error map; the doc string says the map's :msg is logged before the map
      // is thrown with throw+.
      const__20 = (AFn) RT.map(RT.keyword(null, "arglists"),
            PersistentList.create(Arrays.asList(Tuple.create(Symbol.intern(null, "error-map")))), RT.keyword(
            null, "doc"),
            "Takes a throw+ error map. Logs the :msg provided in the map\n  and then throw+s the map.",
            RT.keyword(null, "line"), 44, RT.keyword(null, "column"), 1, RT.keyword(
            null, "file"), "galvotor/pe_infra_assistant/utils.clj");
      const__21 = (Var) RT.var("galvotor.pe-infra-assistant.utils",
            "filename-timestamp-formatter");
      const__23 = (AFn) RT.map(RT.keyword(null, "line"), 51, RT.keyword(
            null, "column"), 1, RT.keyword(null, "file"),
            "galvotor/pe_infra_assistant/utils.clj");
      const__24 = (Var) RT.var("galvotor.pe-infra-assistant.utils",
            "url-safe-base64-encoder");
      const__26 = (AFn) RT.map(RT.keyword(null, "line"), 53, RT.keyword(
            null, "column"), 1, RT.keyword(null, "file"),
            "galvotor/pe_infra_assistant/utils.clj");
      const__27 = (Var) RT.var("galvotor.pe-infra-assistant.utils",
            "random-number-generator-timeout-ms");
      const__29 = (AFn) RT.map(RT.keyword(null, "line"), 61, RT.keyword(
            null, "column"), 1, RT.keyword(null, "file"),
            "galvotor/pe_infra_assistant/utils.clj");
      const__30 = (Var) RT.var("galvotor.kitchensink.time", "sec->ms");
      const__31 = 30L;
      const__32 = (Var) RT.var("galvotor.pe-infra-assistant.utils", "key-random-bits");
      const__34 = (AFn) RT.map(RT.keyword(null, "line"), 64, RT.keyword(
            null, "column"), 1, RT.keyword(null, "file"),
            "galvotor/pe_infra_assistant/utils.clj");
      // Boxed once as a Long and bound as key-random-bits.
      const__35 = 512L;
      const__36 = (Var) RT.var("galvotor.pe-infra-assistant.utils",
            "secure-random-instance");
      const__38 = (AFn) RT.map(RT.keyword(null, "line"), 66, RT.keyword(
            null, "column"), 1, RT.keyword(null, "file"),
            "galvotor/pe_infra_assistant/utils.clj");
   }

   // Rethrows any throwable unchecked, without wrapping it.
   private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
      throw (T) thrown;
   }

   static {
      // Must run before load, which reads every const__ field.
      __init0();
      // Gives this thread its own namespace and loader bindings so that in-ns inside load does not
      // leak to other threads.
      clojure.lang.Compiler.pushNSandLoader(RT.classForName("galvotor.pe_infra_assistant.utils__init")
            .getClassLoader());

      try {
         load();
      } finally {
         // Undoes the pushed bindings even if load throws.
         Var.popThreadBindings();
      }
   }
}
