/*
 * Holds the arguments of a scheduled job listing, with its own sort-field and type enums; each
 * constant carries the lowercase string that getValue returns. Its sort fields differ from
 * JobOrderBy's: it has next_run_time and type, but no timestamp, name or state.
 */
package com.veltenor.ai.pe.orchestrator;

import dev.langchain4j.model.output.structured.Description;

/**
 * The paging, sorting and type filter of a scheduled job listing.
 */
public record ScheduledJobPaginationInput(
        @Description("How many scheduled jobs to return, at most 50") int limit,
        @Description("How many scheduled jobs to skip") int offset,
        OrderBy orderBy,
        Order order,
        @Description("The scheduled job type: deploy for Puppet runs, task for tasks, plan for plans")
        ScheduledJobType type) {

    @Description("The field to sort the scheduled jobs by")
    public enum OrderBy {
        OWNER("owner"),
        NEXT_RUN_TIME("next_run_time"),
        ENVIRONMENT("environment"),
        TYPE("type");

        private final String value;

        OrderBy(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum ScheduledJobType {
        DEPLOY("deploy"),
        TASK("task"),
        /**
         * PLAN's string is plan, not the plan_task of JobsPaginationInput.JobType, so the two type
         * enums cannot stand in for each other.
         */
        PLAN("plan");

        private final String value;

        ScheduledJobType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
