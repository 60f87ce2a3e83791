/*
 * Implements a one-argument Clojure function that turns a byte array into a Base64 string with the
 * encoder held in the utils namespace's url-safe-base64-encoder var.
 */
package galvotor.pe_infra_assistant;

import clojure.lang.AFunction;
import clojure.lang.RT;
import clojure.lang.Var;

import java.util.Base64;

/**
 * (url-safe-base64 bytes): bytes encoded with url-safe-base64-encoder.
 */
public final class utils$url_safe_base64 extends AFunction {
    public static final Var const__0 = (Var) RT.var("galvotor.pe-infra-assistant.utils", "url-safe-base64-encoder");

    @Override
    public Object invoke(Object bytes) {
        // The var's root is read on every call, so a changed root takes effect at once.
        return ((Base64.Encoder) const__0.getRawRoot()).encodeToString((byte[]) bytes);
    }
}
