/*
 * Returns the stored key or creates one. The path becomes a File, and its content is read and
 * stripped; only a non-empty result is returned as it is. Otherwise generate-key makes a key,
 * write-key-file! stores it, and the key is logged as written and then returned.
 */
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
    public static final Keyword const__8 = (Keyword) RT.keyword(null, "info");

    @Override
    public Object invoke(Object keyFile) {
        File file = (File) ((IFn) const__0.getRawRoot()).invoke(keyFile);
        if (file.exists()) {
            // strip removes surrounding whitespace, so "abc\n" gives "abc". A file holding only
            // whitespace is treated the same as a missing file.
            String key = ((String) ((IFn) const__1.getRawRoot()).invoke(file)).strip();
            if (!key.isEmpty()) {
                return key;
            }
        }
        // The key is written before it is returned, so the next call reads the same key instead of
        // creating another.
        Object key = ((IFn) const__2.getRawRoot()).invoke();
        ((IFn) const__3.getRawRoot()).invoke(file, key);
        // The log line names the file path but never the key.
        Logging.log("galvotor.pe-infra-assistant.utils", const__8, "Wrote a new encryption key to " + file);
        return key;
    }
}
