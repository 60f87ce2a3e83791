package com.veltenor.ai.pe.orchestrator;

import dev.langchain4j.model.output.structured.Description;

/**
 * The fields the orchestrator sorts job and plan job listings by.
 */
@Description("The field to sort the jobs by")
public enum JobOrderBy {
    OWNER("owner"),
    TIMESTAMP("timestamp"),
    ENVIRONMENT("environment"),
    NAME("name"),
    STATE("state");

    private final String value;

    JobOrderBy(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
