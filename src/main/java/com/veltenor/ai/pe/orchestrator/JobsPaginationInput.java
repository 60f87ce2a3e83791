package com.veltenor.ai.pe.orchestrator;

import dev.langchain4j.model.output.structured.Description;

/**
 * The paging, sorting and filters of a job listing. PEClient sends a limit outside 1..50 as 50,
 * leaves out an offset of 0, and leaves out null and blank values.
 */
public record JobsPaginationInput(
        @Description("How many jobs to return, at most 50") int limit,
        @Description("How many jobs to skip") int offset,
        JobOrderBy orderBy,
        Order order,
        @Description("The job type: deploy for Puppet runs, task for tasks, plan_task for tasks run by plans")
        JobType type,
        @Description("Only jobs that ran this task") String task,
        @Description("Only jobs that finished at or after this ISO-8601 timestamp") String minFinishTimestamp,
        @Description("Only jobs that finished at or before this ISO-8601 timestamp") String maxFinishTimestamp) {

    public enum JobType {
        DEPLOY("deploy"),
        TASK("task"),
        PLAN_TASK("plan_task");

        private final String value;

        JobType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
