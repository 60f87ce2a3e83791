/*
 * Fills a byte array from the shared SecureRandom on a future and waits a bounded time for it, so
 * a generator that blocks cannot stall the caller indefinitely. A finished task yields the filled
 * array. A timeout cancels the future and raises an ex-info through log-and-throw+, with :kind set
 * to the namespaced timeout keyword.
 */
package galvotor.pe_infra_assistant;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;

import java.security.SecureRandom;

/**
 * (random-bytes num-bytes): num-bytes bytes from secure-random-instance. A generator that gives
 * nothing within random-number-generator-timeout-ms fails through log-and-throw+.
 */
public final class utils$random_bytes extends AFunction {
    public static final Var const__0 = (Var) RT.var("galvotor.pe-infra-assistant.utils", "secure-random-instance");
    public static final Var const__1 = (Var) RT.var("clojure.core", "future-call");
    public static final Var const__2 = (Var) RT.var("clojure.core", "deref");
    public static final Var const__3 = (Var) RT.var("galvotor.pe-infra-assistant.utils",
            "random-number-generator-timeout-ms");
    public static final Keyword const__4 = (Keyword) RT.keyword(null, "timed-out");
    public static final Var const__5 = (Var) RT.var("clojure.core", "future-cancel");
    public static final Var const__6 = (Var) RT.var("galvotor.pe-infra-assistant.utils", "log-and-throw+");
    public static final Keyword const__7 = (Keyword) RT.keyword(null, "kind");
    public static final Keyword const__8 = (Keyword) RT.keyword("galvotor.pe-infra-assistant.utils",
            "random-number-generator-timeout");
    public static final Keyword const__9 = (Keyword) RT.keyword(null, "msg");

    @Override
    public Object invoke(Object numBytes) {
        SecureRandom random = (SecureRandom) const__0.getRawRoot();
        // The array is allocated before the task starts and filled in place, and the task returns
        // that same array. intCast rejects counts outside int range.
        byte[] bytes = new byte[RT.intCast(numBytes)];
        Object future = ((IFn) const__1.getRawRoot()).invoke(new AFunction() {
            @Override
            public Object invoke() {
                random.nextBytes(bytes);
                return bytes;
            }
        });
        Object timeoutMs = const__3.getRawRoot();
        // deref with a timeout returns the :timed-out keyword when the future has not finished in
        // time. A finished task returns a byte array, so the keyword cannot be mistaken for a real
        // result.
        Object result = ((IFn) const__2.getRawRoot()).invoke(future, timeoutMs, const__4);
        if (result == const__4) {
            ((IFn) const__5.getRawRoot()).invoke(future);
            return ((IFn) const__6.getRawRoot()).invoke(RT.map(const__7, const__8, const__9,
                    "No random bytes from the secure random number generator within " + timeoutMs + " ms"));
        }
        return result;
    }
}
