/*
 * Holds the arguments of the patch group listing. Inside this record, Order names the nested enum,
 * not com.veltenor.ai.pe.orchestrator.Order. The strings come from getField and getDirection
 * rather than getValue.
 */
package com.veltenor.ai.pe.patching;

import dev.langchain4j.model.output.structured.Description;

/**
 * Paging, sorting and the updates filter of the patch group listing; null values are not sent.
 */
public record GroupParams(
        @Description("How many patch groups to return, at most 50") Integer limit,
        @Description("How many patch groups to skip") Integer offset,
        OrderBy orderBy,
        Order order,
        @Description("Only patch groups with pending updates") Boolean withUpdatesOnly) {

    @Description("The field to sort the patch groups by")
    public enum OrderBy {
        NAME("name"),
        CREATED_AT("created_at"),
        UPDATED_AT("updated_at");

        private final String field;

        OrderBy(String field) {
            this.field = field;
        }

        public String getField() {
            return field;
        }
    }

    /**
     * This enum has the same constants and strings as the orchestrator's Order but is a separate
     * type, so a value of one must be mapped to pass as the other.
     */
    @Description("The sort direction")
    public enum Order {
        ASC("asc"),
        DESC("desc");

        private final String direction;

        Order(String direction) {
            this.direction = direction;
        }

        public String getDirection() {
            return direction;
        }
    }
}
