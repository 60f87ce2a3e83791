/*
 * Installs tool-call->response by setting the var's private metadata and binding its root to a
 * function over convert. convert copies a MessageToolCall into a map with snake_case keys. Ids and
 * timestamps become strings, while the indexes, request id, name, input and output pass through
 * unchanged.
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

import com.veltenor.ai.infraassistant.message.MessageToolCall;

import java.util.Arrays;
import java.util.Objects;

/**
 * Defines tool-call->response: a MessageToolCall as the ToolCall schema.
 */
public final class routes$fn__33763 extends AFunction {
    public static final Var const__0 = RT.var("galvotor.pe-infra-assistant.routes", "tool-call->response");
    public static final AFn const__1 = (AFn) RT.map(RT.keyword(null, "private"), Boolean.TRUE,
            RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[] {Tuple.create(Symbol.intern(null, "tool-call"))})),
            RT.keyword(null, "line"), Integer.valueOf(122), RT.keyword(null, "column"), Integer.valueOf(1),
            RT.keyword(null, "file"), "galvotor/pe_infra_assistant/routes.clj");

    static Object convert(Object toolCall) {
        MessageToolCall t = (MessageToolCall) toolCall;
        // Objects.toString with a null default keeps absent values as nil, so a tool call without
        // a parent gives :parent_message_id nil rather than "null".
        return RT.mapUniqueKeys(RT.keyword(null, "message_id"), Objects.toString(t.messageId(), null),
                RT.keyword(null, "tool_call_index"), t.toolCallIndex(),
                RT.keyword(null, "parent_message_id"), Objects.toString(t.parentMessageId(), null),
                RT.keyword(null, "parent_tool_call_index"), t.parentToolCallIndex(),
                RT.keyword(null, "request_id"), t.requestId(),
                RT.keyword(null, "name"), t.name(),
                RT.keyword(null, "input"), t.input(),
                RT.keyword(null, "output"), t.output(),
                RT.keyword(null, "start_timestamp"), Objects.toString(t.startTimestamp(), null),
                RT.keyword(null, "stop_timestamp"), Objects.toString(t.stopTimestamp(), null));
    }

    public routes$fn__33763() {
    }

    /**
     * Calling this again rebinds the root to a fresh function, which callers pick up the next time
     * they read the var.
     */
    public Object invoke() {
        const__0.setMeta((IPersistentMap) const__1);
        const__0.bindRoot(new AFunction() {
            public Object invoke(Object toolCall) {
                return convert(toolCall);
            }
        });
        return const__0;
    }
}
