/*
 * Installs conversation-summary->response. It sets the var's metadata, binds the root to a
 * one-argument function that delegates to convert, and returns the var. convert turns a summary
 * into a map with :id, :title and :created_at.
 */
package galvotor.pe_infra_assistant;

import clojure.lang.AFn;
import clojure.lang.AFunction;
import clojure.lang.IPersistentMap;
import clojure.lang.PersistentList;
import clojure.lang.RT;
import clojure.lang.Symbol;
import clojure.lang.Tuple;
import clojure.lang.Var;

import com.veltenor.ai.infraassistant.conversation.ConversationSummary;

import java.util.Arrays;
import java.util.Objects;

/**
 * Defines conversation-summary->response: a ConversationSummary as the ConversationSummary schema.
 */
public final class routes$fn__33710 extends AFunction {
    public static final Var const__0 = RT.var("galvotor.pe-infra-assistant.routes", "conversation-summary->response");
    /**
     * The metadata marks the var private and records its argument list and source position.
     */
    public static final AFn const__1 = (AFn) RT.map(RT.keyword(null, "private"), Boolean.TRUE,
            RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[] {Tuple.create(Symbol.intern(null, "summary"))})),
            RT.keyword(null, "line"), Integer.valueOf(102), RT.keyword(null, "column"), Integer.valueOf(1),
            RT.keyword(null, "file"), "galvotor/pe_infra_assistant/routes.clj");

    static Object convert(Object summary) {
        ConversationSummary s = (ConversationSummary) summary;
        // id and createdAt are rendered with toString, and a null stays nil instead of becoming
        // "null". The title is passed through unchanged.
        return RT.mapUniqueKeys(RT.keyword(null, "id"), Objects.toString(s.id(), null),
                RT.keyword(null, "title"), s.title(),
                RT.keyword(null, "created_at"), Objects.toString(s.createdAt(), null));
    }

    public routes$fn__33710() {
    }

    public Object invoke() {
        // setMeta replaces the var's metadata with this map, to which the var adds its own :name
        // and :ns.
        const__0.setMeta((IPersistentMap) const__1);
        const__0.bindRoot(new AFunction() {
            public Object invoke(Object summary) {
                return convert(summary);
            }
        });
        return const__0;
    }
}
