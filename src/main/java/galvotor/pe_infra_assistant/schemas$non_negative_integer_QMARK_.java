package galvotor.pe_infra_assistant;

import clojure.lang.AFunction;

import java.util.regex.Pattern;

/**
 * True for a string of decimal digits whose value fits an int (so it is >= 0).
 */
public final class schemas$non_negative_integer_QMARK_ extends AFunction {
    private static final Pattern DIGITS = Pattern.compile("\\d+");

    @Override
    public Object invoke(Object maybeInteger) {
        if (!(maybeInteger instanceof String s) || !DIGITS.matcher(s).matches()) {
            return Boolean.FALSE;
        }
        try {
            Integer.parseInt(s);
            return Boolean.TRUE;
        } catch (NumberFormatException tooLarge) {
            return Boolean.FALSE;
        }
    }
}
