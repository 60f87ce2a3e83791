/*
 * Installs message-content->response by setting the var's private metadata and binding its root to
 * a function over convert. convert maps a MessageContent to :message_id, :content_index, :kind and
 * :content. :content depends on the payload type: a table becomes headers plus data, markdown and
 * PQL query payloads give their value, and any other type gives nil.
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

import com.fasterxml.jackson.databind.ObjectMapper;
import com.veltenor.ai.infraassistant.message.MessageContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Defines message-content->response: a MessageContent as the MessageContent schema, a TABLE as {headers, data}.
 */
public final class routes$fn__33735 extends AFunction {
    public static final Var const__0 = RT.var("galvotor.pe-infra-assistant.routes", "message-content->response");
    public static final AFn const__1 = (AFn) RT.map(RT.keyword(null, "private"), Boolean.TRUE,
            RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[] {Tuple.create(Symbol.intern(null, "content"))})),
            RT.keyword(null, "line"), Integer.valueOf(108), RT.keyword(null, "column"), Integer.valueOf(1),
            RT.keyword(null, "file"), "galvotor/pe_infra_assistant/routes.clj");

    /**
     * One mapper serves all rows. It is never reconfigured after construction, so concurrent calls
     * can share it.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    static Object convert(Object content) {
        MessageContent c = (MessageContent) content;
        Object value;
        // Pattern-matching instanceof binds the typed payload. A null content() fails every test
        // and takes the nil branch.
        if (c.content() instanceof MessageContent.Table table) {
            List<Object> headers = new ArrayList<>();
            // Each header keeps only its id and name, in the table's order.
            for (MessageContent.Header h : table.headers()) {
                headers.add(RT.mapUniqueKeys(RT.keyword(null, "id"), h.id(), RT.keyword(null, "name"), h.name()));
            }
            List<Object> data = new ArrayList<>();
            for (Object row : table.data()) {
                // convertValue with Object.class turns a row into plain maps, lists, strings,
                // numbers and booleans, so the encoder never sees the row's own type. For example,
                // a bean with getters host and count becomes a map with keys "host" and "count".
                data.add(OBJECT_MAPPER.convertValue(row, Object.class));
            }
            value = RT.mapUniqueKeys(RT.keyword(null, "headers"), headers, RT.keyword(null, "data"), data);
        } else if (c.content() instanceof MessageContent.Markdown markdown) {
            value = markdown.value();
        } else if (c.content() instanceof MessageContent.PqlQuery pql) {
            value = pql.value();
        } else {
            value = null;
        }
        // messageId and kind go through toString with null kept as nil, and content_index is
        // passed through unchanged.
        return RT.mapUniqueKeys(RT.keyword(null, "message_id"), Objects.toString(c.messageId(), null),
                RT.keyword(null, "content_index"), c.contentIndex(),
                RT.keyword(null, "kind"), Objects.toString(c.kind(), null),
                RT.keyword(null, "content"), value);
    }

    public routes$fn__33735() {
    }

    public Object invoke() {
        const__0.setMeta((IPersistentMap) const__1);
        const__0.bindRoot(new AFunction() {
            public Object invoke(Object content) {
                return convert(content);
            }
        });
        return const__0;
    }
}
