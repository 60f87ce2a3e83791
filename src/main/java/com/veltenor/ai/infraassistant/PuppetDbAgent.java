/*
 * Answers a user's question about PuppetDB data through a LangChain4j AI service that returns a
 * structured answer plus the PQL it used. The constructor builds the chat model from the config
 * and registers a tools object built from the PE client. It also gives each distinct memory id its
 * own window memory. Each call to chat passes the request context as that memory id, so history is
 * kept per context.
 */
package com.veltenor.ai.infraassistant;

import com.veltenor.ai.ChatModelFactory;
import com.veltenor.ai.ModelConfig;
import com.veltenor.ai.RequestContext;
import com.veltenor.ai.pe.PEClient;

import dev.langchain4j.memory.chat.MessageWindowChatMemory;
import dev.langchain4j.model.chat.ChatModel;
import dev.langchain4j.model.output.structured.Description;
import dev.langchain4j.service.AiServices;
import dev.langchain4j.service.MemoryId;
import dev.langchain4j.service.Result;
import dev.langchain4j.service.SystemMessage;
import dev.langchain4j.service.UserMessage;
import dev.langchain4j.service.V;

import java.time.Instant;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class PuppetDbAgent {
    public interface PuppetDbAssistant {

        @SystemMessage(fromResource = "/prompts/pdb-agent-message.md")
        Result<PuppetDbAgentResponse> chat(
                @MemoryId RequestContext ctx,
                @V("currentTime") String currentTime,
                @UserMessage String question
        );
    }

    public record PuppetDbAgentResponse(
            @Description("The results of the PQL query")
            String response,
            @Description("The PQL query that will answer the users question")
            String pqlUsed
    ) {
    }

    final PuppetDbAssistant assistant;
    final PEClient peClient;

    public PuppetDbAgent(ModelConfig config, PEClient peClient) {
        final ChatModel model = ChatModelFactory.createModel(config);
        final PuppetDBTools tools = new PuppetDBTools(peClient);
        this.peClient = peClient;
        // The memory provider is called once for each new memory id, so every distinct
        // RequestContext gets its own history capped at the 10 most recent messages; older
        // messages drop out of what the model sees.
        this.assistant = AiServices.builder(PuppetDbAssistant.class)
                .chatModel(model)
                .tools(tools)
                .chatMemoryProvider(memoryId -> MessageWindowChatMemory.withMaxMessages(10))
                .build();
    }

    public PuppetDbAgentResponse chat(RequestContext requestContext, String userMessage) {
        // Instant.now().toString() gives the current UTC time as ISO-8601 text, and content()
        // keeps only the parsed response, dropping the rest of the Result.
        return assistant.chat(requestContext, Instant.now().toString(), userMessage).content();
    }
}
