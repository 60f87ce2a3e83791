/*
 * Implements a two-argument Clojure function that writes a key to a file through clojure.java.io
 * and clojure.core. Before writing, it renames any file already at that path to a timestamped name
 * so the old key is kept.
 */
package galvotor.pe_infra_assistant;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;

import java.io.File;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * (write-key-file! key-file key): writes key to key-file, creating its parent directories. An
 * existing file is first renamed to key-file.<filename-timestamp-formatter stamp>.
 */
public final class utils$write_key_file_BANG_ extends AFunction {
    public static final Var const__0 = (Var) RT.var("clojure.java.io", "file");
    public static final Var const__1 = (Var) RT.var("clojure.java.io", "make-parents");
    public static final Var const__2 = (Var) RT.var("clojure.core", "spit");
    public static final Var const__3 = (Var) RT.var("galvotor.pe-infra-assistant.utils",
            "filename-timestamp-formatter");

    @Override
    public Object invoke(Object keyFile, Object key) {
        File file = (File) ((IFn) const__0.getRawRoot()).invoke(keyFile);
        if (file.exists()) {
            String stamp = ((DateTimeFormatter) const__3.getRawRoot()).format(LocalDateTime.now());
            // The backup path is the original path, a dot and the stamp, so a file keys/app.key is
            // renamed to keys/app.key.<stamp>.
            file.renameTo(new File(file.getPath() + "." + stamp));
        }
        ((IFn) const__1.getRawRoot()).invoke(file);
        // spit replaces the file's contents with the key's string form and returns nil, which
        // becomes this function's result.
        return ((IFn) const__2.getRawRoot()).invoke(file, key);
    }
}
