package com.veltenor.ai.persist;

/**
 * A secret such as an API key. The value is read only through value(); toString hides it, so the
 * secret stays out of logs.
 */
public record SensitiveString(String value) {
    @Override
    public String toString() {
        return "********";
    }
}
