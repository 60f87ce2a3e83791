package galvotor.pe_infra_assistant;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;

import java.io.File;

/**
 * (load-or-create-key key-file): the key held in key-file; when the file is missing or blank, a
 * generated key, written to key-file first.
 */
public final class utils$load_or_create_key extends AFunction {
    public static final Var const__0 = (Var) RT.var("clojure.java.io", "file");
    public static final Var const__1 = (Var) RT.var("clojure.core", "slurp");
    public static final Var const__2 = (Var) RT.var("galvotor.pe-infra-assistant.utils", "generate-key");
    public static final Var const__3 = (Var) RT.var("galvotor.pe-infra-assistant.utils", "write-key-file!");
    public static final Var const__4 = (Var) RT.var("clojure.tools.logging.impl", "get-logger");
    public static final Var const__5 = (Var) RT.var("clojure.tools.logging", "*logger-factory*");
    public static final Var const__6 = (Var) RT.var("clojure.tools.logging.impl", "enabled?");
    public static final Var const__7 = (Var) RT.var("clojure.tools.logging", "log*");
    public static final Keyword const__8 = (Keyword) RT.keyword(null, "info");

    @Override
    public Object invoke(Object keyFile) {
        File file = (File) ((IFn) const__0.getRawRoot()).invoke(keyFile);
        if (file.exists()) {
            String key = ((String) ((IFn) const__1.getRawRoot()).invoke(file)).strip();
            if (!key.isEmpty()) {
                return key;
            }
        }
        Object key = ((IFn) const__2.getRawRoot()).invoke();
        ((IFn) const__3.getRawRoot()).invoke(file, key);
        Object logger = ((IFn) const__4.getRawRoot()).invoke(const__5.deref(), "galvotor.pe-infra-assistant.utils");
        if (RT.booleanCast(((IFn) const__6.getRawRoot()).invoke(logger, const__8))) {
            ((IFn) const__7.getRawRoot()).invoke(logger, const__8, null, "Wrote a new encryption key to " + file);
        }
        return key;
    }
}
