/*
 * Installs conversation->response as the root of its var in the routes namespace and marks the var
 * private through its metadata. invoke runs once: it sets the metadata, binds an anonymous
 * function that delegates to convert, and returns the var. convert casts its argument to
 * Conversation and builds a keyword map of id, title, created_at and messages, with each message
 * turned by message->response through mapv.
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

import clojure.lang.IFn;

import com.veltenor.ai.infraassistant.conversation.Conversation;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Defines conversation->response: a Conversation, with its messages, as the Conversation schema.
 */
public final class routes$fn__33813 extends AFunction {
    public static final Var const__0 = RT.var("galvotor.pe-infra-assistant.routes", "conversation->response");
    public static final AFn const__1 = (AFn) RT.map(RT.keyword(null, "private"), Boolean.TRUE,
            RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[] {Tuple.create(Symbol.intern(null, "conversation"))})),
            RT.keyword(null, "line"), Integer.valueOf(152), RT.keyword(null, "column"), Integer.valueOf(1),
            RT.keyword(null, "file"), "galvotor/pe_infra_assistant/routes.clj");

    public static final Var const__2 = RT.var("clojure.core", "mapv");
    public static final Var const__3 = RT.var("galvotor.pe-infra-assistant.routes", "message->response");

    static Object convert(Object conversation) {
        Conversation c = (Conversation) conversation;
        // Objects.toString with a null default leaves a missing id or createdAt as null rather
        // than the string "null". A null messages list is swapped for an empty list, so the
        // messages key holds a vector, which is [] when there are no messages.
        return RT.mapUniqueKeys(RT.keyword(null, "id"), Objects.toString(c.id(), null),
                RT.keyword(null, "title"), c.title(),
                RT.keyword(null, "created_at"), Objects.toString(c.createdAt(), null),
                RT.keyword(null, "messages"), ((IFn) const__2.getRawRoot()).invoke(const__3.getRawRoot(),
                        c.messages() == null ? List.of() : c.messages()));
    }

    public routes$fn__33813() {
    }

    public Object invoke() {
        const__0.setMeta((IPersistentMap) const__1);
        const__0.bindRoot(new AFunction() {
            public Object invoke(Object conversation) {
                return convert(conversation);
            }
        });
        return const__0;
    }
}
