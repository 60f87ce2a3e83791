package com.veltenor.ai.pe.orchestrator;

import dev.langchain4j.model.output.structured.Description;

/**
 * The paging, sorting and filters of a plan job listing, sent as JobsPaginationInput's are.
 */
public record PlanJobPaginationInput(
        @Description("How many plan jobs to return, at most 50") int limit,
        @Description("How many plan jobs to skip") int offset,
        JobOrderBy orderBy,
        Order order,
        @Description("Only plan jobs with this result state, such as success or failure") String results,
        @Description("Only plan jobs that finished at or after this ISO-8601 timestamp") String minFinishTimestamp,
        @Description("Only plan jobs that finished at or before this ISO-8601 timestamp") String maxFinishTimestamp) {
}
