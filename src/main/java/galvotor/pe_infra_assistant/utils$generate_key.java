/*
 * Makes a new key string by drawing random bytes and encoding them with url-safe-base64.
 */
package galvotor.pe_infra_assistant;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;

/**
 * (generate-key): key-random-bits random bits, url-safe base64 encoded.
 */
public final class utils$generate_key extends AFunction {
    public static final Var const__0 = (Var) RT.var("galvotor.pe-infra-assistant.utils", "url-safe-base64");
    public static final Var const__1 = (Var) RT.var("galvotor.pe-infra-assistant.utils", "random-bytes");
    public static final Var const__2 = (Var) RT.var("galvotor.pe-infra-assistant.utils", "key-random-bits");

    @Override
    public Object invoke() {
        // Bits become bytes by integer division. For example, 256 bits give 32 bytes, and a bit
        // count not divisible by 8 is rounded down.
        long numBytes = RT.longCast(const__2.getRawRoot()) / 8;
        return ((IFn) const__0.getRawRoot()).invoke(((IFn) const__1.getRawRoot()).invoke(numBytes));
    }
}
