/*
 * Gives a model one tool that runs a PQL string against PuppetDB through PEClient and returns the
 * query together with its JSON result, so the reply can quote the query.
 */
package com.veltenor.ai.infraassistant;

import com.fasterxml.jackson.databind.JsonNode;
import com.veltenor.ai.RequestContext;
import com.veltenor.ai.pe.PEClient;
import com.veltenor.ai.pe.puppetdb.PqlResponse;

import dev.langchain4j.agent.tool.P;
import dev.langchain4j.agent.tool.Tool;
import dev.langchain4j.agent.tool.ToolMemoryId;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class PuppetDBTools {
    final PEClient peClient;

    public PuppetDBTools(PEClient peClient) {
        this.peClient = peClient;
    }

    @Tool(
            """
            Executes a valid Puppet Query Language (PQL) query against PuppetDB and returns the resulting data. Use this after calling queryPuppetDb to get the result. Include the query in the response to the user.
            """
    )
    public PqlResponse runPqlQuery(
            @ToolMemoryId RequestContext context,
            @P("A raw PQL query string. Must not be wrapped in backticks. Must not contain newlines.")
            String pql) {
        // Any failure, from PEClient or from building the response, becomes a RuntimeException
        // that holds the PQL and the underlying message; the original exception is not attached as
        // its cause.
        try {
            // The query is logged at trace level, below the debug level used for the result.
            log.trace("Executing PQL: {}", pql);

            JsonNode node = peClient.queryPDB(pql, context);
            log.debug("Result: {}", node);

            return new PqlResponse(pql, node);
        } catch (Exception e) {
            throw new RuntimeException(
                    "Error when trying to execute PQL. PQL to execute:\n `"
                            + pql + "`.\n\n Error from PuppetDB: \n" + e.getMessage()
            );
        }
    }
}
