/*
 * Installs message->response by setting the var's private metadata and binding its root to a
 * function over convert. convert renders a Message with string ids, sender and timestamps, and
 * copies the token counts as given. It builds nested vectors by mapping message-content->response
 * over the contents and tool-call->response over the tool calls. Both of those vars are read at
 * each call, so their roots must be bound before convert runs.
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

import com.veltenor.ai.infraassistant.message.Message;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Defines message->response: a Message, with its contents and tool calls, as the Message schema.
 */
public final class routes$fn__33790 extends AFunction {
    public static final Var const__0 = RT.var("galvotor.pe-infra-assistant.routes", "message->response");
    public static final AFn const__1 = (AFn) RT.map(RT.keyword(null, "private"), Boolean.TRUE,
            RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[] {Tuple.create(Symbol.intern(null, "message"))})),
            RT.keyword(null, "line"), Integer.valueOf(136), RT.keyword(null, "column"), Integer.valueOf(1),
            RT.keyword(null, "file"), "galvotor/pe_infra_assistant/routes.clj");

    public static final Var const__2 = RT.var("clojure.core", "mapv");
    public static final Var const__3 = RT.var("galvotor.pe-infra-assistant.routes", "message-content->response");
    /**
     * The converters are held as vars rather than as functions, so a later rebinding of either one
     * is seen by the next call.
     */
    public static final Var const__4 = RT.var("galvotor.pe-infra-assistant.routes", "tool-call->response");

    /**
     * Resolves clojure.core/mapv and the element converter from their vars at call time. A null
     * list is treated as empty, so the key holds [] rather than nil.
     */
    private static Object mapv(Var f, List<?> items) {
        return ((IFn) const__2.getRawRoot()).invoke(f.getRawRoot(), items == null ? List.of() : items);
    }

    static Object convert(Object message) {
        Message m = (Message) message;
        // For example, a message with two contents and a null tool-call list gives :content as a
        // two-element vector and :tool_calls as [].
        return RT.mapUniqueKeys(RT.keyword(null, "id"), Objects.toString(m.id(), null),
                RT.keyword(null, "conversation_id"), Objects.toString(m.conversationId(), null),
                RT.keyword(null, "sender"), Objects.toString(m.sender(), null),
                RT.keyword(null, "start_timestamp"), Objects.toString(m.startTimestamp(), null),
                RT.keyword(null, "stop_timestamp"), Objects.toString(m.stopTimestamp(), null),
                RT.keyword(null, "content"), mapv(const__3, m.messageContents()),
                RT.keyword(null, "tool_calls"), mapv(const__4, m.toolCalls()),
                RT.keyword(null, "parent_message_id"), Objects.toString(m.parentMessageId(), null),
                RT.keyword(null, "input_token_count"), m.inputTokenCount(),
                RT.keyword(null, "output_token_count"), m.outputTokenCount(),
                RT.keyword(null, "cached_token_count"), m.cachedTokenCount(),
                RT.keyword(null, "reasoning_token_count"), m.reasoningTokenCount());
    }

    public routes$fn__33790() {
    }

    public Object invoke() {
        const__0.setMeta((IPersistentMap) const__1);
        const__0.bindRoot(new AFunction() {
            public Object invoke(Object message) {
                return convert(message);
            }
        });
        return const__0;
    }
}
