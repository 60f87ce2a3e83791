/*
 * Predicate used by the schemas. It returns Boolean TRUE only when Instant.parse accepts the
 * value.
 */
package galvotor.pe_infra_assistant;

import clojure.lang.AFunction;

import java.time.Instant;
import java.time.format.DateTimeParseException;

/**
 * True for a string holding an ISO-8601 instant, such as "2025-01-31T12:00:00Z".
 */
public final class schemas$valid_timestamp_QMARK_ extends AFunction {
    @Override
    public Object invoke(Object maybeStr) {
        // Non-strings, including null, are rejected before any parsing.
        if (!(maybeStr instanceof String s)) {
            return Boolean.FALSE;
        }
        try {
            // A date alone, with no time or zone, throws here and yields FALSE.
            Instant.parse(s);
            return Boolean.TRUE;
        } catch (DateTimeParseException e) {
            return Boolean.FALSE;
        }
    }
}
