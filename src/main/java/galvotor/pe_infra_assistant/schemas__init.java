/*
 * Loads the Clojure namespace galvotor.pe-infra-assistant.schemas into the runtime when the class
 * is initialised. The static block first fills every public static const__ field through __init0
 * and __init1, then pushes a namespace and class-loader binding for the current thread, calls
 * load, and pops that binding afterwards even if load fails. load switches to the namespace, then
 * for each Var sets its metadata map and binds its root, mostly to Prismatic schema.core values
 * built from maps, enums, predicates and nested schemas. Later Vars read earlier Vars' roots
 * through getRawRoot, so the order of bindings in load is what lets composite schemas such as
 * Message and Conversation contain their parts.
 */
package galvotor.pe_infra_assistant;

import clojure.lang.AFn;
import clojure.lang.IFn;
import clojure.lang.IPersistentMap;
import clojure.lang.Keyword;
import clojure.lang.LockingTransaction;
import clojure.lang.PersistentList;
import clojure.lang.RT;
import clojure.lang.Symbol;
import clojure.lang.Tuple;
import clojure.lang.Var;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

/**
 * Holds the constants and the load sequence for the Clojure namespace
 * galvotor.pe-infra-assistant.schemas. Initialising the class defines every Var listed below.
 */
public class schemas__init {
    /**
     * Var fields are found or interned by namespace and name, AFn fields hold metadata maps or
     * symbols, and Keyword fields are map keys used inside the schemas; load reads all of them, so
     * both init methods must have run before it.
     */
    public static Var const__0;
    public static AFn const__1;
    public static AFn const__2;
    public static Var const__3;
    public static AFn const__11;
    public static Var const__12;
    public static AFn const__14;
    public static Var const__15;
    public static AFn const__16;
    public static Var const__17;
    public static AFn const__20;
    public static Var const__21;
    public static AFn const__23;
    public static AFn const__24;
    public static Var const__25;
    public static AFn const__28;
    public static Var const__29;
    public static AFn const__31;
    public static AFn const__32;
    public static Var const__33;
    public static AFn const__35;
    public static Var const__36;
    public static Var const__37;
    public static AFn const__38;
    public static Var const__39;
    public static AFn const__42;
    public static Var const__43;
    public static Var const__44;
    public static Var const__45;
    public static Var const__46;
    public static AFn const__47;
    public static Var const__48;
    public static Keyword const__49;
    public static Var const__50;
    public static AFn const__52;
    public static Keyword const__53;
    public static Keyword const__54;
    public static Var const__55;
    public static AFn const__56;
    public static Var const__57;
    public static AFn const__59;
    public static Keyword const__60;
    public static Keyword const__61;
    public static AFn const__62;
    public static Var const__63;
    public static AFn const__65;
    public static AFn const__66;
    public static Var const__67;
    public static AFn const__69;
    public static AFn const__70;
    public static Var const__71;
    public static AFn const__73;
    public static AFn const__74;
    public static Var const__75;
    public static AFn const__77;
    public static Keyword const__78;
    public static AFn const__79;
    public static Var const__80;
    public static AFn const__82;
    public static Keyword const__83;
    public static Keyword const__84;
    public static Var const__85;
    public static AFn const__86;
    public static Var const__87;
    public static AFn const__89;
    public static Keyword const__90;
    public static Keyword const__91;
    public static Var const__92;
    public static Keyword const__93;
    public static Keyword const__94;
    public static Var const__95;
    public static Var const__96;
    public static Var const__97;
    public static AFn const__98;
    public static Var const__99;
    public static AFn const__101;
    public static Keyword const__102;
    public static Keyword const__103;
    public static Keyword const__104;
    public static Keyword const__105;
    public static Keyword const__106;
    public static Keyword const__107;
    public static Keyword const__108;
    public static Keyword const__109;
    public static AFn const__110;
    public static Var const__111;
    public static AFn const__113;
    public static Keyword const__114;
    public static Keyword const__115;
    public static Keyword const__116;
    public static Keyword const__117;
    public static Keyword const__118;
    public static Keyword const__119;
    public static Keyword const__120;
    public static AFn const__121;
    public static Var const__122;
    public static AFn const__124;
    public static AFn const__125;
    public static Var const__126;
    public static AFn const__128;
    public static Keyword const__129;
    public static AFn const__130;
    public static Var const__131;
    public static AFn const__133;
    public static AFn const__134;
    public static Var const__135;
    public static AFn const__137;
    public static Keyword const__138;
    public static Keyword const__139;
    public static Keyword const__140;
    public static AFn const__141;
    public static Var const__142;
    public static AFn const__144;
    public static AFn const__145;
    public static Var const__146;
    public static AFn const__148;
    /**
     * Typed as Object but holds the java.util.regex.Pattern built in __init1, which load installs
     * as the root of auth-token-regexp and, through it, of TokenSymbol.
     */
    public static Object const__149;
    public static Var const__150;
    public static AFn const__152;

    static {
        // Both init methods must finish before load runs; neither reads the other's fields, so
        // their relative order does not matter.
        __init0();
        __init1();
        // load the namespace with this class's loader bound as the current one
        clojure.lang.Compiler.pushNSandLoader(RT.classForName("galvotor.pe_infra_assistant.schemas__init")
                .getClassLoader());
        // pushNSandLoader pushes thread bindings, and the finally block pops them so they are
        // removed whether load returns or throws.
        try {
            load();
        } finally {
            Var.popThreadBindings();
        }
    }

    /**
     * Binds every Var in an order where each schema appears before any schema that embeds it. A
     * value read through getRawRoot is taken once, at this point, so a later rebinding of a part
     * does not change a composite that was already built.
     */
    public static void load() {
        // The first call invokes clojure.core/in-ns with the namespace symbol so that the Vars
        // below land in that namespace; the loading class is then invoked with no arguments.
        try {
            ((IFn) const__0.getRawRoot()).invoke(const__1);
            ((IFn) new schemas$loading__6789__auto____33518()).invoke();
            // The transaction runs only when the namespace symbol differs from clojure.core, and
            // the two symbols held here are different.
            if (!((Symbol) const__1).equals(const__2)) {
                LockingTransaction.runInTransaction((Callable) new schemas$fn__33520());
            }
            // Each Var receives its metadata map before its root is bound, so source position,
            // arglists and doc keys are in place as soon as the value is visible.
            const__3.setMeta((IPersistentMap) const__11);
            // The root is an instance of the predicate function class; the metadata records a
            // single argument list [maybe-integer].
            const__3.bindRoot(new schemas$non_negative_integer_QMARK_());
            const__12.setMeta((IPersistentMap) const__14);
            // Calls schema.core/pred with the predicate's current root and the symbol
            // non-negative-integer?, which names the check in validation errors. This reads
            // const__3, so it must follow the binding above; reordering would wrap an unbound
            // value.
            const__12.bindRoot(((IFn) const__15.getRawRoot()).invoke(const__3.getRawRoot(), const__16));
            const__17.setMeta((IPersistentMap) const__20);
            // Same pattern as non-negative-integer?: bind the predicate function first, with
            // arglists [maybe-str] in its metadata.
            const__17.bindRoot(new schemas$valid_timestamp_QMARK_());
            const__21.setMeta((IPersistentMap) const__23);
            // Wraps valid-timestamp? with pred and names it by the symbol valid-timestamp?; this
            // depends on the root bound in the previous statement.
            const__21.bindRoot(((IFn) const__15.getRawRoot()).invoke(const__17.getRawRoot(), const__24));
            const__25.setMeta((IPersistentMap) const__28);
            // Binds the UUID predicate function, whose metadata records an argument list [uuid].
            const__25.bindRoot(new schemas$valid_uuid_string_QMARK_());
            const__29.setMeta((IPersistentMap) const__31);
            // UUIDString is pred over valid-uuid-string?, named by the matching symbol, and is
            // reused as the id schema across the conversation and message maps.
            const__29.bindRoot(((IFn) const__15.getRawRoot()).invoke(const__25.getRawRoot(), const__32));
            const__33.setMeta((IPersistentMap) const__35);
            // schema.core/constrained first requires the value to satisfy s/Str and then the
            // fn__33536 postcondition; on failure the error names non-blank. Every later
            // NonBlankString field therefore rejects non-strings before the extra check is
            // applied.
            const__33.bindRoot(((IFn) const__36.getRawRoot())
                    .invoke(const__37.getRawRoot(), new schemas$fn__33536(), const__38));
            // The doc text for PaginationParams lives in this metadata map.
            const__39.setMeta((IPersistentMap) const__42);
            // Builds a map schema whose four keys are all optional-key over strings, so keys must
            // be the strings order_by, order, limit and offset rather than keywords, and an empty
            // map passes. Example: {"order" "up"} fails because the enum allows only "asc" or
            // "desc", and a map with a key outside the four also fails, since a Prismatic map
            // schema rejects extra keys. schema-with-name then attaches the name PaginationParams,
            // and vary-meta with assoc adds :ns set to the namespace symbol.
            const__39.bindRoot(((IFn) const__43.getRawRoot())
                    .invoke(((IFn) const__44.getRawRoot())
                    .invoke(RT.map(((IFn) const__45.getRawRoot()).invoke("order_by"),
                    const__33.getRawRoot(), ((IFn) const__45.getRawRoot()).invoke("order"),
                    ((IFn) const__46.getRawRoot()).invoke("asc", "desc"),
                    ((IFn) const__45.getRawRoot()).invoke("limit"), const__12.getRawRoot(),
                    ((IFn) const__45.getRawRoot()).invoke("offset"), const__12.getRawRoot()), const__47),
                    const__48.getRawRoot(), const__49, const__1));
            // Every named schema from here on uses the same wrapping as PaginationParams:
            // schema-with-name with the schema's symbol, then vary-meta assoc :ns with the
            // namespace symbol.
            const__50.setMeta((IPersistentMap) const__52);
            // :message is required and must pass NonBlankString. :title is optional and wrapped in
            // s/maybe, so it may be absent, nil, or a NonBlankString. RT.map is used here because
            // the second key is produced by a call.
            const__50.bindRoot(((IFn) const__43.getRawRoot())
                    .invoke(((IFn) const__44.getRawRoot())
                    .invoke(RT.map(const__53, const__33.getRawRoot(),
                    ((IFn) const__45.getRawRoot()).invoke(const__54),
                    ((IFn) const__55.getRawRoot()).invoke(const__33.getRawRoot())), const__56),
                    const__48.getRawRoot(), const__49, const__1));
            // The summary takes its title from plain s/Str, so an empty title passes here even
            // though the request and Conversation schemas require NonBlankString.
            const__57.setMeta((IPersistentMap) const__59);
            // All three keys are required: :id through UUIDString, :title through s/Str and
            // :created_at through TimestampAsString.
            const__57.bindRoot(((IFn) const__43.getRawRoot())
                    .invoke(((IFn) const__44.getRawRoot())
                    .invoke(RT.mapUniqueKeys(const__60, const__29.getRawRoot(), const__54,
                    const__37.getRawRoot(), const__61, const__21.getRawRoot()), const__62),
                    const__48.getRawRoot(), const__49, const__1));
            const__63.setMeta((IPersistentMap) const__65);
            // The enum holds strings, so "USER" passes while the keyword :USER or the lowercase
            // "user" fails.
            const__63.bindRoot(((IFn) const__43.getRawRoot())
                    .invoke(((IFn) const__44.getRawRoot())
                    .invoke(((IFn) const__46.getRawRoot()).invoke("USER", "ASSISTANT"), const__66),
                    const__48.getRawRoot(), const__49, const__1));
            const__67.setMeta((IPersistentMap) const__69);
            // Allowed kinds are the three strings MARKDOWN, TABLE and PQL; nothing here ties a
            // kind to the shape of the content it accompanies.
            const__67.bindRoot(((IFn) const__43.getRawRoot())
                    .invoke(((IFn) const__44.getRawRoot())
                    .invoke(((IFn) const__46.getRawRoot()).invoke("MARKDOWN", "TABLE", "PQL"), const__70),
                    const__48.getRawRoot(), const__49, const__1));
            const__71.setMeta((IPersistentMap) const__73);
            // Provider names are checked as exact strings, so case must match.
            const__71.bindRoot(((IFn) const__43.getRawRoot())
                    .invoke(((IFn) const__44.getRawRoot())
                    .invoke(((IFn) const__46.getRawRoot()).invoke("OPENAI", "AZURE_OPEN_AI"), const__74),
                    const__48.getRawRoot(), const__49, const__1));
            const__75.setMeta((IPersistentMap) const__77);
            // A header is a two-key map, :id and :name, both plain strings, with nothing else
            // allowed.
            const__75.bindRoot(((IFn) const__43.getRawRoot())
                    .invoke(((IFn) const__44.getRawRoot())
                    .invoke(RT.mapUniqueKeys(const__60, const__37.getRawRoot(), const__78, const__37.getRawRoot()),
                    const__79), const__48.getRawRoot(), const__49, const__1));
            const__80.setMeta((IPersistentMap) const__82);
            // Tuple.create with one element yields a one-item vector, which schema reads as a
            // sequence whose every element matches that item. Here :headers must be a sequence of
            // TableHeader maps and :data a sequence of anything, and empty sequences pass both.
            const__80.bindRoot(((IFn) const__43.getRawRoot())
                    .invoke(((IFn) const__44.getRawRoot())
                    .invoke(RT.mapUniqueKeys(const__83, Tuple.create(const__75.getRawRoot()), const__84,
                    Tuple.create(const__85.getRawRoot())), const__86), const__48.getRawRoot(), const__49, const__1));
            // Required keys are :message_id as a UUIDString, :content_index as s/Int and :kind as
            // ContentKind. :content is validated without reference to :kind, so a string content
            // marked TABLE still passes at this level. TableContent must already be bound above,
            // because its root is read here.
            const__87.setMeta((IPersistentMap) const__89);
            // content is chosen by conditional. A string is checked as Str and a map as TableContent.
            // A value that is neither fails. content_index must be an Int.
            const__87.bindRoot(((IFn) const__43.getRawRoot())
                    .invoke(((IFn) const__44.getRawRoot())
                    .invoke(RT.mapUniqueKeys(const__90, const__29.getRawRoot(), const__91,
                    const__92.getRawRoot(), const__93, const__67.getRawRoot(), const__94,
                    ((IFn) const__95.getRawRoot())
                    .invoke(const__96.getRawRoot(), const__37.getRawRoot(), const__97.getRawRoot(),
                    const__80.getRawRoot())), const__98), const__48.getRawRoot(), const__49, const__1));
            // ToolCall must be bound before Message, which embeds it.
            const__99.setMeta((IPersistentMap) const__101);
            // All ten keys are required. Both timestamps go through TimestampAsString, the two id
            // keys through UUIDString, and :name, :output, :input and :request_id through s/Str.
            // :tool_call_index must be an s/Int, while :parent_tool_call_index is s/maybe Int and
            // so may be nil but must still be present.
            const__99.bindRoot(((IFn) const__43.getRawRoot())
                    .invoke(((IFn) const__44.getRawRoot())
                    .invoke(RT.mapUniqueKeys(const__102, const__21.getRawRoot(), const__103,
                    const__21.getRawRoot(), const__78, const__37.getRawRoot(), const__104,
                    const__29.getRawRoot(), const__105, const__37.getRawRoot(), const__90,
                    const__29.getRawRoot(), const__106,
                    ((IFn) const__55.getRawRoot()).invoke(const__92.getRawRoot()), const__107, const__92.getRawRoot(),
                    const__108, const__37.getRawRoot(), const__109, const__37.getRawRoot()), const__110),
                    const__48.getRawRoot(), const__49, const__1));
            const__111.setMeta((IPersistentMap) const__113);
            // Key presence and nil-ability differ per field. :start_timestamp, :conversation_id
            // and :id must be non-nil, and :sender must be a MessageSender string.
            // :stop_timestamp, :parent_message_id and the four token counts are s/maybe, so nil
            // passes. :content and :tool_calls are vectors of s/maybe schemas: the key must hold a
            // sequence, but individual elements may be nil. Example: {:content [nil {...}]} is
            // accepted for that key.
            const__111.bindRoot(((IFn) const__43.getRawRoot())
                    .invoke(((IFn) const__44.getRawRoot())
                    .invoke(RT.mapUniqueKeys(const__102,
                    ((IFn) const__55.getRawRoot()).invoke(const__21.getRawRoot()), const__103,
                    const__21.getRawRoot(), const__94,
                    Tuple.create(((IFn) const__55.getRawRoot()).invoke(const__87.getRawRoot())),
                    const__104, ((IFn) const__55.getRawRoot()).invoke(const__29.getRawRoot()), const__114,
                    const__29.getRawRoot(), const__115,
                    Tuple.create(((IFn) const__55.getRawRoot()).invoke(const__99.getRawRoot())),
                    const__116, ((IFn) const__55.getRawRoot()).invoke(const__92.getRawRoot()), const__60,
                    const__29.getRawRoot(), const__117,
                    ((IFn) const__55.getRawRoot()).invoke(const__92.getRawRoot()), const__118,
                    const__63.getRawRoot(), const__119,
                    ((IFn) const__55.getRawRoot()).invoke(const__92.getRawRoot()), const__120,
                    ((IFn) const__55.getRawRoot()).invoke(const__92.getRawRoot())), const__121), const__48.getRawRoot(),
                    const__49, const__1));
            const__122.setMeta((IPersistentMap) const__124);
            // A send request has exactly one key, :message, which must pass NonBlankString.
            const__122.bindRoot(((IFn) const__43.getRawRoot())
                    .invoke(((IFn) const__44.getRawRoot())
                    .invoke(RT.mapUniqueKeys(const__53, const__33.getRawRoot()), const__125),
                    const__48.getRawRoot(), const__49, const__1));
            const__126.setMeta((IPersistentMap) const__128);
            // Requires a non-blank :title, unlike ConversationSummary, and a :messages sequence
            // where every element must pass the Message schema bound earlier; an empty sequence
            // passes.
            const__126.bindRoot(((IFn) const__43.getRawRoot())
                    .invoke(((IFn) const__44.getRawRoot())
                    .invoke(RT.mapUniqueKeys(const__60, const__29.getRawRoot(), const__54,
                    const__33.getRawRoot(), const__61, const__21.getRawRoot(), const__129,
                    Tuple.create(const__111.getRawRoot())), const__130), const__48.getRawRoot(),
                    const__49, const__1));
            const__131.setMeta((IPersistentMap) const__133);
            // Wraps one Message under :message, so this Var must follow the Message binding.
            const__131.bindRoot(((IFn) const__43.getRawRoot())
                    .invoke(((IFn) const__44.getRawRoot())
                    .invoke(RT.mapUniqueKeys(const__53, const__111.getRawRoot()), const__134),
                    const__48.getRawRoot(), const__49, const__1));
            const__135.setMeta((IPersistentMap) const__137);
            // :api_key and :url must be non-blank strings, and :provider must be one of the
            // AiProvider strings.
            const__135.bindRoot(((IFn) const__43.getRawRoot())
                    .invoke(((IFn) const__44.getRawRoot())
                    .invoke(RT.mapUniqueKeys(const__138, const__33.getRawRoot(), const__139,
                    const__33.getRawRoot(), const__140, const__71.getRawRoot()), const__141),
                    const__48.getRawRoot(), const__49, const__1));
            const__142.setMeta((IPersistentMap) const__144);
            // The response adds :id and :created_at and lists no :api_key key, so a response map
            // that still carries :api_key fails, because map schemas reject undeclared keys.
            const__142.bindRoot(((IFn) const__43.getRawRoot())
                    .invoke(((IFn) const__44.getRawRoot())
                    .invoke(RT.mapUniqueKeys(const__60, const__29.getRawRoot(), const__61,
                    const__21.getRawRoot(), const__139, const__33.getRawRoot(), const__140,
                    const__71.getRawRoot()), const__145), const__48.getRawRoot(), const__49, const__1));
            const__146.setMeta((IPersistentMap) const__148);
            // The root is the Pattern object itself rather than a schema wrapper.
            const__146.bindRoot(const__149);
            const__150.setMeta((IPersistentMap) const__152);
            // TokenSymbol takes the same Pattern instance read from auth-token-regexp at this
            // moment. Used as a schema, a Pattern matches strings against the regex; because the
            // regex is anchored at both ends, the whole string must match.
            const__150.bindRoot(const__146.getRawRoot());
        } catch (Throwable undeclared$) {
            // Any failure is passed through unchanged, rather than wrapped, to whoever triggered
            // class initialisation.
            throw rethrow(undeclared$);
        }
    }

    /**
     * Fills the first half of the constants. RT.var finds or interns each Var by namespace and
     * name, so the schemas Vars exist, still unbound, before load gives them roots.
     */
    public static void __init0() {
        // Used by load to switch the current namespace before anything is defined.
        const__0 = (Var) RT.var("clojure.core", "in-ns");
        // The namespace symbol serves three purposes: the in-ns argument, the comparison in load,
        // and the :ns value attached to every named schema.
        const__1 = (AFn) Symbol.intern(null, "galvotor.pe-infra-assistant.schemas");
        const__2 = (AFn) Symbol.intern(null, "clojure.core");
        const__3 = (Var) RT.var("galvotor.pe-infra-assistant.schemas", "non-negative-integer?");
        // Metadata maps carry :line, :column and :file for the defining form, :arglists for
        // functions, and :doc where a docstring is given.
        const__11 = (AFn) RT.map(RT.keyword(null, "arglists"),
                PersistentList.create(Arrays.asList(new Object[]{Tuple.create(Symbol.intern(null, "maybe-integer"))})),
                RT.keyword(null, "line"), 11, RT.keyword(null, "column"), 1, RT.keyword(null, "file"),
                "galvotor/pe_infra_assistant/schemas.clj");
        const__12 = (Var) RT.var("galvotor.pe-infra-assistant.schemas", "NonNegativeIntegerAsString");
        const__14 = (AFn) RT.map(RT.keyword(null, "line"), 27, RT.keyword(null, "column"), 1, RT.keyword(null, "file"),
                "galvotor/pe_infra_assistant/schemas.clj");
        // schema.core/pred turns a plain predicate function into a schema; the symbol passed with
        // it names the check in error output.
        const__15 = (Var) RT.var("schema.core", "pred");
        const__16 = (AFn) Symbol.intern(null, "non-negative-integer?");
        const__17 = (Var) RT.var("galvotor.pe-infra-assistant.schemas", "valid-timestamp?");
        const__20 = (AFn) RT.map(RT.keyword(null, "arglists"),
                PersistentList.create(Arrays.asList(new Object[]{Tuple.create(Symbol.intern(null, "maybe-str"))})),
                RT.keyword(null, "line"), 29, RT.keyword(null, "column"), 1, RT.keyword(null, "file"),
                "galvotor/pe_infra_assistant/schemas.clj");
        const__21 = (Var) RT.var("galvotor.pe-infra-assistant.schemas", "TimestampAsString");
        const__23 = (AFn) RT.map(RT.keyword(null, "line"), 42, RT.keyword(null, "column"), 1, RT.keyword(null, "file"),
                "galvotor/pe_infra_assistant/schemas.clj");
        const__24 = (AFn) Symbol.intern(null, "valid-timestamp?");
        const__25 = (Var) RT.var("galvotor.pe-infra-assistant.schemas", "valid-uuid-string?");
        const__28 = (AFn) RT.map(RT.keyword(null, "arglists"),
                PersistentList.create(Arrays.asList(new Object[]{Tuple.create(Symbol.intern(null, "uuid"))})),
                RT.keyword(null, "line"), 44, RT.keyword(null, "column"), 1, RT.keyword(null, "file"),
                "galvotor/pe_infra_assistant/schemas.clj");
        const__29 = (Var) RT.var("galvotor.pe-infra-assistant.schemas", "UUIDString");
        const__31 = (AFn) RT.map(RT.keyword(null, "line"), 57, RT.keyword(null, "column"), 1, RT.keyword(null, "file"),
                "galvotor/pe_infra_assistant/schemas.clj");
        const__32 = (AFn) Symbol.intern(null, "valid-uuid-string?");
        const__33 = (Var) RT.var("galvotor.pe-infra-assistant.schemas", "NonBlankString");
        const__35 = (AFn) RT.map(RT.keyword(null, "line"), 59, RT.keyword(null, "column"), 1, RT.keyword(null, "file"),
                "galvotor/pe_infra_assistant/schemas.clj");
        // constrained and Str together build NonBlankString in load.
        const__36 = (Var) RT.var("schema.core", "constrained");
        const__37 = (Var) RT.var("schema.core", "Str");
        const__38 = (AFn) Symbol.intern(null, "non-blank");
        // The doc text in the following map ends up as the :doc of this Var.
        const__39 = (Var) RT.var("galvotor.pe-infra-assistant.schemas", "PaginationParams");
        const__42 = (AFn) RT.map(RT.keyword(null, "line"), 62, RT.keyword(null, "column"), 1, RT.keyword(null, "file"),
                "galvotor/pe_infra_assistant/schemas.clj", RT.keyword(null, "doc"),
                "Query parameters for paginating endpoint results");
        // vary-meta, schema-with-name and assoc form the wrapper that load applies around each
        // named schema.
        const__43 = (Var) RT.var("clojure.core", "vary-meta");
        const__44 = (Var) RT.var("schema.core", "schema-with-name");
        // optional-key is only used on the PaginationParams string keys and the :title key of
        // CreateConversationRequest.
        const__45 = (Var) RT.var("schema.core", "optional-key");
        // schema.core/enum accepts a value only if it equals one of the listed items.
        const__46 = (Var) RT.var("schema.core", "enum");
        const__47 = (AFn) Symbol.intern(null, "PaginationParams");
        const__48 = (Var) RT.var("clojure.core", "assoc");
        // The :ns keyword, paired with the namespace symbol, is what the assoc in each wrapper
        // adds to the schema's metadata.
        const__49 = (Keyword) RT.keyword(null, "ns");
        const__50 = (Var) RT.var("galvotor.pe-infra-assistant.schemas", "CreateConversationRequest");
        const__52 = (AFn) RT.map(RT.keyword(null, "line"), 69, RT.keyword(null, "column"), 1, RT.keyword(null, "file"),
                "galvotor/pe_infra_assistant/schemas.clj", RT.keyword(null, "doc"), "");
        const__53 = (Keyword) RT.keyword(null, "message");
        const__54 = (Keyword) RT.keyword(null, "title");
        // schema.core/maybe accepts nil or a value matching the wrapped schema; it does not make a
        // map key optional.
        const__55 = (Var) RT.var("schema.core", "maybe");
        const__56 = (AFn) Symbol.intern(null, "CreateConversationRequest");
        const__57 = (Var) RT.var("galvotor.pe-infra-assistant.schemas", "ConversationSummary");
        const__59 = (AFn) RT.map(RT.keyword(null, "line"), 73, RT.keyword(null, "column"), 1, RT.keyword(null, "file"),
                "galvotor/pe_infra_assistant/schemas.clj", RT.keyword(null, "doc"), "");
        const__60 = (Keyword) RT.keyword(null, "id");
        const__61 = (Keyword) RT.keyword(null, "created_at");
        const__62 = (AFn) Symbol.intern(null, "ConversationSummary");
        const__63 = (Var) RT.var("galvotor.pe-infra-assistant.schemas", "MessageSender");
        const__65 = (AFn) RT.map(RT.keyword(null, "line"), 78, RT.keyword(null, "column"), 1, RT.keyword(null, "file"),
                "galvotor/pe_infra_assistant/schemas.clj", RT.keyword(null, "doc"), "");
        const__66 = (AFn) Symbol.intern(null, "MessageSender");
        const__67 = (Var) RT.var("galvotor.pe-infra-assistant.schemas", "ContentKind");
        const__69 = (AFn) RT.map(RT.keyword(null, "line"), 81, RT.keyword(null, "column"), 1, RT.keyword(null, "file"),
                "galvotor/pe_infra_assistant/schemas.clj", RT.keyword(null, "doc"), "");
        const__70 = (AFn) Symbol.intern(null, "ContentKind");
        const__71 = (Var) RT.var("galvotor.pe-infra-assistant.schemas", "AiProvider");
        const__73 = (AFn) RT.map(RT.keyword(null, "line"), 84, RT.keyword(null, "column"), 1, RT.keyword(null, "file"),
                "galvotor/pe_infra_assistant/schemas.clj", RT.keyword(null, "doc"), "");
        const__74 = (AFn) Symbol.intern(null, "AiProvider");
        const__75 = (Var) RT.var("galvotor.pe-infra-assistant.schemas", "TableHeader");
        const__77 = (AFn) RT.map(RT.keyword(null, "line"), 87, RT.keyword(null, "column"), 1, RT.keyword(null, "file"),
                "galvotor/pe_infra_assistant/schemas.clj", RT.keyword(null, "doc"), "");
        const__78 = (Keyword) RT.keyword(null, "name");
        const__79 = (AFn) Symbol.intern(null, "TableHeader");
        const__80 = (Var) RT.var("galvotor.pe-infra-assistant.schemas", "TableContent");
        const__82 = (AFn) RT.map(RT.keyword(null, "line"), 91, RT.keyword(null, "column"), 1, RT.keyword(null, "file"),
                "galvotor/pe_infra_assistant/schemas.clj", RT.keyword(null, "doc"), "");
        const__83 = (Keyword) RT.keyword(null, "headers");
        const__84 = (Keyword) RT.keyword(null, "data");
        // s/Any accepts every value and only appears as the element schema of table :data.
        const__85 = (Var) RT.var("schema.core", "Any");
        const__86 = (AFn) Symbol.intern(null, "TableContent");
        const__87 = (Var) RT.var("galvotor.pe-infra-assistant.schemas", "MessageContent");
        const__89 = (AFn) RT.map(RT.keyword(null, "line"), 95, RT.keyword(null, "column"), 1, RT.keyword(null, "file"),
                "galvotor/pe_infra_assistant/schemas.clj", RT.keyword(null, "doc"), "");
        const__90 = (Keyword) RT.keyword(null, "message_id");
        const__91 = (Keyword) RT.keyword(null, "content_index");
        // s/Int is used for content and tool-call indexes and for the token counts.
        const__92 = (Var) RT.var("schema.core", "Int");
        const__93 = (Keyword) RT.keyword(null, "kind");
        const__94 = (Keyword) RT.keyword(null, "content");
        // conditional receives predicate and schema pairs in order, and the first predicate that
        // the value satisfies selects the schema.
        const__95 = (Var) RT.var("schema.core", "conditional");
        // clojure.core string? and map? are the two predicates given to conditional for
        // MessageContent, tried in that order.
        const__96 = (Var) RT.var("clojure.core", "string?");
        const__97 = (Var) RT.var("clojure.core", "map?");
        const__98 = (AFn) Symbol.intern(null, "MessageContent");
        const__99 = (Var) RT.var("galvotor.pe-infra-assistant.schemas", "ToolCall");
    }

    /**
     * Fills the remaining constants, from the ToolCall metadata through TokenSymbol's metadata.
     */
    public static void __init1() {
        const__101 = (AFn) RT.map(RT.keyword(null, "line"), 101, RT.keyword(null, "column"), 1,
                RT.keyword(null, "file"), "galvotor/pe_infra_assistant/schemas.clj", RT.keyword(null, "doc"), "");
        // These keywords are shared by ToolCall and Message; the same Keyword instance is reused
        // wherever a key name repeats, such as :stop_timestamp in both maps.
        const__102 = (Keyword) RT.keyword(null, "stop_timestamp");
        const__103 = (Keyword) RT.keyword(null, "start_timestamp");
        const__104 = (Keyword) RT.keyword(null, "parent_message_id");
        const__105 = (Keyword) RT.keyword(null, "output");
        const__106 = (Keyword) RT.keyword(null, "parent_tool_call_index");
        const__107 = (Keyword) RT.keyword(null, "tool_call_index");
        const__108 = (Keyword) RT.keyword(null, "input");
        const__109 = (Keyword) RT.keyword(null, "request_id");
        const__110 = (AFn) Symbol.intern(null, "ToolCall");
        const__111 = (Var) RT.var("galvotor.pe-infra-assistant.schemas", "Message");
        const__113 = (AFn) RT.map(RT.keyword(null, "line"), 113, RT.keyword(null, "column"), 1,
                RT.keyword(null, "file"), "galvotor/pe_infra_assistant/schemas.clj", RT.keyword(null, "doc"), "");
        // Keys specific to Message; :id and :sender reuse keywords created in __init0.
        const__114 = (Keyword) RT.keyword(null, "conversation_id");
        const__115 = (Keyword) RT.keyword(null, "tool_calls");
        const__116 = (Keyword) RT.keyword(null, "reasoning_token_count");
        const__117 = (Keyword) RT.keyword(null, "output_token_count");
        const__118 = (Keyword) RT.keyword(null, "sender");
        const__119 = (Keyword) RT.keyword(null, "cached_token_count");
        const__120 = (Keyword) RT.keyword(null, "input_token_count");
        const__121 = (AFn) Symbol.intern(null, "Message");
        const__122 = (Var) RT.var("galvotor.pe-infra-assistant.schemas", "SendMessageRequest");
        const__124 = (AFn) RT.map(RT.keyword(null, "line"), 127, RT.keyword(null, "column"), 1,
                RT.keyword(null, "file"), "galvotor/pe_infra_assistant/schemas.clj", RT.keyword(null, "doc"), "");
        const__125 = (AFn) Symbol.intern(null, "SendMessageRequest");
        const__126 = (Var) RT.var("galvotor.pe-infra-assistant.schemas", "Conversation");
        const__128 = (AFn) RT.map(RT.keyword(null, "line"), 130, RT.keyword(null, "column"), 1,
                RT.keyword(null, "file"), "galvotor/pe_infra_assistant/schemas.clj", RT.keyword(null, "doc"), "");
        const__129 = (Keyword) RT.keyword(null, "messages");
        const__130 = (AFn) Symbol.intern(null, "Conversation");
        const__131 = (Var) RT.var("galvotor.pe-infra-assistant.schemas", "MessageResponse");
        const__133 = (AFn) RT.map(RT.keyword(null, "line"), 136, RT.keyword(null, "column"), 1,
                RT.keyword(null, "file"), "galvotor/pe_infra_assistant/schemas.clj", RT.keyword(null, "doc"), "");
        const__134 = (AFn) Symbol.intern(null, "MessageResponse");
        const__135 = (Var) RT.var("galvotor.pe-infra-assistant.schemas", "CreateAiProviderSettingsRequest");
        const__137 = (AFn) RT.map(RT.keyword(null, "line"), 139, RT.keyword(null, "column"), 1,
                RT.keyword(null, "file"), "galvotor/pe_infra_assistant/schemas.clj", RT.keyword(null, "doc"), "");
        // Keys for the provider settings request and response; :url and :provider appear in both.
        const__138 = (Keyword) RT.keyword(null, "api_key");
        const__139 = (Keyword) RT.keyword(null, "url");
        const__140 = (Keyword) RT.keyword(null, "provider");
        const__141 = (AFn) Symbol.intern(null, "CreateAiProviderSettingsRequest");
        const__142 = (Var) RT.var("galvotor.pe-infra-assistant.schemas", "CreateAiProviderSettingsResponse");
        const__144 = (AFn) RT.map(RT.keyword(null, "line"), 144, RT.keyword(null, "column"), 1,
                RT.keyword(null, "file"), "galvotor/pe_infra_assistant/schemas.clj", RT.keyword(null, "doc"), "");
        const__145 = (AFn) Symbol.intern(null, "CreateAiProviderSettingsResponse");
        // The regex Var's doc explains the token alphabet the pattern below enforces.
        const__146 = (Var) RT.var("galvotor.pe-infra-assistant.schemas", "auth-token-regexp");
        const__148 = (AFn) RT.map(RT.keyword(null, "line"), 150, RT.keyword(null, "column"), 1,
                RT.keyword(null, "file"), "galvotor/pe_infra_assistant/schemas.clj", RT.keyword(null, "doc"),
                "Authentication tokens are base-64 url safe tagless encodings\n  which implies upper and lower case and numbers 0-9 - and _");
        // Matches one or more letters, digits, hyphens or underscores spanning the whole string.
        // Example: "ab-1_Z" matches, while "ab.1", "a=b" and the empty string do not.
        const__149 = Pattern.compile("^[a-zA-Z0-9\\-_]+$");
        // TokenSymbol's doc states that JWT-style tokens are outside what it supports; dots are
        // not in the pattern's character set.
        const__150 = (Var) RT.var("galvotor.pe-infra-assistant.schemas", "TokenSymbol");
        const__152 = (AFn) RT.map(RT.keyword(null, "line"), 155, RT.keyword(null, "column"), 1,
                RT.keyword(null, "file"), "galvotor/pe_infra_assistant/schemas.clj", RT.keyword(null, "doc"),
                "Token representations that are used for authentication with RBAC.\n  Does not support JWT based tokens.");
    }

    /**
     * The unchecked cast to T is erased at runtime, so any Throwable, checked ones included, is
     * thrown as is without a declared throws clause. The return type lets callers write throw
     * rethrow(...), but the method never returns normally.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable undeclared$) throws T {
        throw (T) undeclared$;
    }

    /**
     * Holds no instance state; all work happens in static initialisation.
     */
    public schemas__init()
    {
    }
}
