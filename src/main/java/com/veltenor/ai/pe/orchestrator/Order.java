/*
 * Pairs each sort direction with the lowercase string that getValue returns: ASC gives asc, DESC
 * gives desc.
 */
package com.veltenor.ai.pe.orchestrator;

import dev.langchain4j.model.output.structured.Description;

/**
 * The sort direction of an orchestrator listing.
 */
@Description("The sort direction")
public enum Order {
    ASC("asc"),
    DESC("desc");

    private final String value;

    Order(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
