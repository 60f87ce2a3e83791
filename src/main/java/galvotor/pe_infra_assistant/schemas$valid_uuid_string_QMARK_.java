package galvotor.pe_infra_assistant;

import clojure.lang.AFunction;

import java.util.regex.Pattern;

/**
 * True for a string in the canonical 8-4-4-4-12 hexadecimal UUID form.
 */
public final class schemas$valid_uuid_string_QMARK_ extends AFunction {
    private static final Pattern UUID_FORM =
            Pattern.compile("[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}");

    @Override
    public Object invoke(Object uuid) {
        return uuid instanceof String s && UUID_FORM.matcher(s).matches();
    }
}
