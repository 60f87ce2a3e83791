package com.veltenor.ai.pe.puppetdb;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * A PQL query that ran and PuppetDB's result for it.
 */
public record PqlResponse(String pql, JsonNode result) {
}
