/*
 * Parses a request body stream as UTF-8 JSON with clojure.data.json. The one-argument form makes
 * keys keywords and does no array coercion. The three-argument form passes its key-fn straight
 * through and, when an array-coerce-fn is given, adds a value-fn that pours each array into the
 * collection chosen for its key. Any exception is logged at warn level and gives nil.
 */
package galvotor.pe_infra_assistant;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.IPersistentVector;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * (safe-parse-input-stream body) reads a JSON body with keyword keys. The 3-arity takes the key-fn
 * and an array-coerce-fn, which is called with an array's key (after key-fn) and gives the
 * collection its elements go into. Any failure is logged and gives nil.
 */
public final class utils$safe_parse_input_stream extends AFunction {
    public static final Var const__0 = (Var) RT.var("clojure.data.json", "read");
    public static final Keyword const__1 = (Keyword) RT.keyword(null, "key-fn");
    public static final Keyword const__2 = (Keyword) RT.keyword(null, "value-fn");
    public static final Var const__3 = (Var) RT.var("clojure.core", "keyword");
    public static final Var const__4 = (Var) RT.var("clojure.core", "into");
    public static final Keyword const__9 = (Keyword) RT.keyword(null, "warn");

    @Override
    public Object invoke(Object body) {
        return invoke(body, const__3.getRawRoot(), null);
    }

    @Override
    public Object invoke(Object body, Object keyFn, Object arrayCoerceFn) {
        try {
            InputStreamReader reader = new InputStreamReader((InputStream) body, StandardCharsets.UTF_8);
            if (arrayCoerceFn == null) {
                // With no coercion function, arrays stay as the vectors data.json produces.
                return ((IFn) const__0.getRawRoot()).invoke(reader, const__1, keyFn);
            }
            IFn valueFn = new AFunction() {
                @Override
                public Object invoke(Object key, Object value) {
                    // Only vectors are converted; maps and scalars pass through unchanged. For
                    // example, if array-coerce-fn returns #{} for :tags, then {"tags":[1,1,2]}
                    // reads as {:tags #{1 2}}.
                    return value instanceof IPersistentVector
                            ? ((IFn) const__4.getRawRoot()).invoke(((IFn) arrayCoerceFn).invoke(key), value)
                            : value;
                }
            };
            return ((IFn) const__0.getRawRoot()).invoke(reader, const__1, keyFn, const__2, valueFn);
        } catch (Exception e) {
            Logging.log("galvotor.pe-infra-assistant.utils", const__9, "Could not parse the request body as JSON: " + e.getMessage());
            return null;
        }
    }
}
