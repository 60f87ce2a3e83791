package com.veltenor.ai.pe.patching;

import dev.langchain4j.model.output.structured.Description;

/**
 * Limit and offset of a patching listing. PEClient sends a null limit or one above 50 as 50.
 */
public record BasicPagination(
        @Description("How many items to return, at most 50") Integer limit,
        @Description("How many items to skip") Integer offset) {
}
