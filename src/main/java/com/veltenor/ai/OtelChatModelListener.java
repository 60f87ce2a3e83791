/*
 * Traces each chat-model call as an OpenTelemetry CLIENT span and counts token usage and errors as
 * metrics. onRequest starts the span, makes it current, and stores the span and its Scope in the
 * request context's attributes map; onResponse and onError read both back from that map to finish
 * the span and close the scope, so every request is expected to be followed by exactly one of
 * them. Two ModelConfig flags decide independently whether gen_ai.* attributes, metrics and events
 * are written, and whether OpenInference-style llm.*, message.*, input.* and output.* attributes
 * are written. Messages and tool calls are flattened into indexed, string-valued span attributes.
 */
package com.veltenor.ai;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import dev.langchain4j.data.message.AiMessage;
import dev.langchain4j.data.message.Content;
import dev.langchain4j.data.message.SystemMessage;
import dev.langchain4j.data.message.TextContent;
import dev.langchain4j.data.message.ToolExecutionResultMessage;
import dev.langchain4j.data.message.UserMessage;
import dev.langchain4j.internal.JsonSchemaElementUtils;
import dev.langchain4j.model.chat.listener.ChatModelErrorContext;
import dev.langchain4j.model.chat.listener.ChatModelListener;
import dev.langchain4j.model.chat.listener.ChatModelRequestContext;
import dev.langchain4j.model.chat.listener.ChatModelResponseContext;
import dev.langchain4j.model.chat.request.ChatRequest;
import dev.langchain4j.model.chat.request.ChatRequestParameters;
import dev.langchain4j.model.chat.request.ResponseFormatType;
import dev.langchain4j.model.chat.response.ChatResponse;
import dev.langchain4j.model.output.TokenUsage;

import io.opentelemetry.api.GlobalOpenTelemetry;
import io.opentelemetry.api.baggage.Baggage;
import io.opentelemetry.api.common.AttributeKey;
import io.opentelemetry.api.common.Attributes;
import io.opentelemetry.api.common.AttributesBuilder;
import io.opentelemetry.api.metrics.LongCounter;
import io.opentelemetry.api.metrics.Meter;
import io.opentelemetry.api.trace.Span;
import io.opentelemetry.api.trace.SpanKind;
import io.opentelemetry.api.trace.StatusCode;
import io.opentelemetry.api.trace.Tracer;
import io.opentelemetry.context.Scope;

import java.util.ArrayList;
import java.util.List;

/**
 * Stateless across calls apart from the shared counters: all per-request state travels in the
 * listener context's attributes map, not in fields.
 */
public class OtelChatModelListener implements ChatModelListener {

    /**
     * Resolved once when the class loads, so it uses whatever global OpenTelemetry instance is
     * registered at that moment.
     */
    private static final Tracer TRACER = GlobalOpenTelemetry.getTracer("OtelChatModelListener");
    /**
     * Key under which onRequest stores the Scope returned by makeCurrent; onResponse and onError
     * look it up to close it.
     */
    private static final String OTEL_SCOPE_KEY_NAME = "OTelScope";
    /**
     * Key under which onRequest stores the started Span; the later callbacks end it only if they
     * find it here.
     */
    private static final String OTEL_SPAN_KEY_NAME = "OTelSpan";
    /**
     * Shared Jackson mapper used only to build the invocation-parameter JSON, including the nested
     * response_format object.
     */
    private static final ObjectMapper objectMapper = new ObjectMapper();
    /**
     * Incremented on each response with input, output and total counts as separate data points,
     * told apart by the gen_ai.token.type attribute.
     */
    private final LongCounter tokenUsageCounter;
    /**
     * Incremented by one per failed call, tagged with the provider and the exception's simple
     * class name.
     */
    private final LongCounter errorCounter;
    /**
     * Holds the two telemetry switches that are checked before each group of attributes, metrics
     * or events is written.
     */
    private final ModelConfig modelConfig;

    /**
     * Attribute key names used on spans and metrics; the llm.*, message.*, tool_call.* and
     * openinference.* keys are written only under the OpenInference flag, the gen_ai.* keys only
     * under the GenAI flag.
     */
    public static final class SpanAttributes {

        /**
         * Marks the span's kind for OpenInference consumers; this listener always sets it to the
         * LLM value.
         */
        public static final String OPENINFERENCE_SPAN_KIND = "openinference.span.kind";
        /**
         * Groups spans under a project; onRequest sets it to a fixed project name.
         */
        public static final String OPENINFERENCE_PROJECT_NAME = "openinference.project.name";
        // Basic request attributes
        public static final String INPUT_VALUE = "input.value";
        /**
         * Set to text/plain for the input, because input.value holds the message list's toString
         * rather than JSON.
         */
        public static final String INPUT_MIME_TYPE = "input.mime_type";
        public static final String OUTPUT_VALUE = "output.value";
        public static final String OUTPUT_MIME_TYPE = "output.mime_type";
        // TODO: revise if following are used
        public static final String METADATA = "metadata";
        public static final String TAG_TAGS = "tag.tags";
        public static final String SESSION_ID = "session.id";
        public static final String USER_ID = "user.id";

        // LLM specific attributes
        public static final String LLM_MODEL_NAME = "llm.model_name";
        public static final String LLM_SYSTEM = "llm.system";
        public static final String LLM_TOKEN_COUNT_PROMPT = "llm.token_count.prompt";
        public static final String LLM_TOKEN_COUNT_COMPLETION = "llm.token_count.completion";
        public static final String LLM_TOKEN_COUNT_TOTAL = "llm.token_count.total";
        public static final String LLM_INVOCATION_PARAMETERS = "llm.invocation_parameters";
        // Prompt template attributes
        public static final String LLM_PROMPT_TEMPLATE = "llm.prompt_template";
        public static final String LLM_PROMPT_TEMPLATE_VERSION = "llm.prompt_template.version";
        public static final String LLM_PROMPT_TEMPLATE_VARIABLES = "llm.prompt_template.variables";
        // Input/output message attributes
        public static final String LLM_INPUT_MESSAGES = "llm.input_messages";
        public static final String LLM_OUTPUT_MESSAGES = "llm.output_messages";
        // Message attributes
        public static final String MESSAGE_ROLE = "message.role";
        public static final String MESSAGE_CONTENT = "message.content";
        public static final String MESSAGE_CONTENT_TYPE = "message.content.type";
        public static final String MESSAGE_CONTENT_TEXT = "message.content.text";
        public static final String MESSAGE_CONTENT_IMAGE_URL =
                "message.content.image.url";
        public static final String MESSAGE_CONTENT_IMAGE_DETAIL =
                "message.content.image.detail";
        public static final String MESSAGE_CONTENT_INDEX =
                "message.content.index";
        /**
         * Prefix for indexed tool calls inside one message, for example
         * message.tool_calls.0.tool_call.function.name.
         */
        public static final String MESSAGE_TOOL_CALLS =
                "message.tool_calls";
        public static final String MESSAGE_TOOL_CALLID =
                "message.tool_call_id";
        public static final String TOOL_CALL_FUNCTION_NAME =
                "tool_call.function.name";
        public static final String TOOL_CALL_FUNCTION_ARGUMENTS =
                "tool_call.function.arguments";
        public static final String TOOL_CALL_ID =
                "tool_call.id";

        public static final String GEN_AI_MESSAGE_CONTENT = "gen_ai.message.content";
        public static final String GEN_AI_MESSAGE_ROLE = "gen_ai.message.role";
        public static final String GEN_AI_TOOL_NAME = "gen_ai.tool.name";
        public static final String GEN_AI_TOOL_PARAMETERS = "gen_ai.tool.parameters";

        public static final String GEN_AI_ERROR_MESSAGE = "gen_ai.error.message";
        public static final String GEN_AI_ERROR_TYPE = "gen_ai.error.type";
        public static final String GEN_AI_FINISH_REASON = "gen_ai.finish_reason";
        public static final String GEN_AI_SYSTEM = "gen_ai.system";
        public static final String GEN_AI_OPERATION_NAME = "gen_ai.operation.name";
        public static final String GEN_AI_REQUEST_MODEL = "gen_ai.request.model";
        /**
         * Span attributes holding the same numbers that are added to the token counter.
         */
        public static final String GEN_AI_TOKEN_COUNT_INPUT = "gen_ai.token.count.input";
        public static final String GEN_AI_TOKEN_COUNT_OUTPUT = "gen_ai.token.count.output";
        public static final String GEN_AI_TOKEN_COUNT_TOTAL = "gen_ai.token.count.total";
        /**
         * Metric attribute whose value is input, output or total, so the three counts added per
         * response stay distinguishable.
         */
        public static final String GEN_AI_TOKEN_TYPE = "gen_ai.token.type";
    }

    /**
     * Allowed values for openinference.span.kind; only LLM is written by this listener.
     */
    public static final class OpenInferenceSpanKindValues {

        public static final String LLM = "LLM";
        public static final String CHAIN = "CHAIN";
        public static final String AGENT = "AGENT";
        public static final String TOOL = "TOOL";
        public static final String RETRIEVER = "RETRIEVER";
        public static final String EMBEDDING = "EMBEDDING";
        public static final String DOCUMENT = "DOCUMENT";
    }

    /**
     * Both instruments are created once per listener from the global meter; the config reference
     * is kept because every callback consults its flags.
     */
    public OtelChatModelListener(ModelConfig modelConfig) {
        this.modelConfig = modelConfig;
        Meter meter = GlobalOpenTelemetry.getMeter("OtelChatModelListener");
        this.tokenUsageCounter =
                meter.counterBuilder("gen_ai.client.token.usage")
                        .setDescription("Number of tokens used")
                        .build();

        this.errorCounter =
                meter.counterBuilder("gen_ai.client.error.count")
                        .setDescription("Count of errors during LLM operations")
                        .build();
    }

    /**
     * Starts the span before the model is called and attaches request attributes according to the
     * flags, then makes the span current and hands the span and scope to the later callbacks
     * through the shared attributes map.
     */
    @Override
    public void onRequest(ChatModelRequestContext requestContext) {
        ChatRequest request = requestContext.chatRequest();
        ChatRequestParameters parameters = request.parameters();

        String modelProvider = requestContext.modelProvider().toString();
        String modelName = parameters.modelName();
        // Read from OpenTelemetry baggage rather than from the request, so it is present only if a
        // caller put a conversation.id entry into the current baggage; it becomes session.id.
        String conversationId = Baggage.current().getEntryValue("conversation.id");
        // startSpan uses the current context as parent, so the span nests under whatever span is
        // active on the calling thread.
        Span span = TRACER.spanBuilder("llm_request").setSpanKind(SpanKind.CLIENT).startSpan();

        // The two flags are independent: a span may carry both attribute families, either one, or
        // neither.
        if (modelConfig.isIncludeGenAiTelemetry()) {
            addGenAiRequestAttributes(span, modelProvider, modelName);
        }
        if (modelConfig.isIncludeOpenInferenceTelemetry()) {
            addOpenInferenceRequestAttributes(
                    span, modelProvider, modelName, conversationId, request);
            List<Attributes> processedMessages = processInputMessages(request);
            addMessageAttributes(span, processedMessages, SpanAttributes.LLM_INPUT_MESSAGES);
            addInvocationParameters(span, parameters);
        }

        // Done only after all attributes are set; while this scope stays open, spans started on
        // this thread during the model call become children of this span.
        Scope scope = span.makeCurrent();

        // The scope and span must be stored here, otherwise onResponse and onError find null and
        // neither end the span nor close the scope.
        requestContext.attributes().put(OTEL_SCOPE_KEY_NAME, scope);
        requestContext.attributes().put(OTEL_SPAN_KEY_NAME, span);
    }

    /**
     * Finishes the span started by onRequest, adding token counts, the reply and the finish
     * reason, then marks it OK and closes the scope.
     */
    @Override
    public void onResponse(ChatModelResponseContext responseContext) {
        ChatResponse response = responseContext.chatResponse();
        TokenUsage tokenUsage = response.tokenUsage();
        String modelProvider = responseContext.modelProvider().toString();

        // Null when onRequest stored nothing under the key; in that case no attributes are added,
        // but the scope lookup below still runs.
        Span span = (Span) responseContext.attributes().get(OTEL_SPAN_KEY_NAME);
        if (span != null) {

            if (tokenUsage != null) handleTokenUsage(span, tokenUsage, modelProvider);
            if (response != null && response.aiMessage() != null)
                handleResponseMessage(span, response);
            // The finish reason is written only as a gen_ai attribute; OpenInference mode has no
            // counterpart.
            if (response != null && response.finishReason() != null)
                if (modelConfig.isIncludeGenAiTelemetry())
                    span.setAttribute(
                            SpanAttributes.GEN_AI_FINISH_REASON,
                            response.finishReason().toString());

            // Status and end come after all attributes, because attributes set on an ended span
            // are not recorded.
            span.setStatus(StatusCode.OK);
            span.end();
        }

        // Runs even when no span was found, so an open scope is still closed; closeScope itself
        // tolerates a missing scope.
        closeScope((Scope) responseContext.attributes().get(OTEL_SCOPE_KEY_NAME));
    }

    /**
     * Ends the span with error details instead of OK, then closes the scope, mirroring onResponse.
     */
    @Override
    public void onError(ChatModelErrorContext errorContext) {
        Span span = (Span) errorContext.attributes().get(OTEL_SPAN_KEY_NAME);
        if (span != null) {
            recordError(span, errorContext.error(), errorContext.modelProvider().toString());
            span.end();
        }

        closeScope((Scope) errorContext.attributes().get(OTEL_SCOPE_KEY_NAME));
    }

    /**
     * Writes the gen_ai request attributes; the operation name is always chat_completions,
     * whatever the request holds.
     */
    private void addGenAiRequestAttributes(Span span, String modelProvider, String modelName) {
        span.setAttribute(SpanAttributes.GEN_AI_OPERATION_NAME, "chat_completions");
        span.setAttribute(SpanAttributes.GEN_AI_SYSTEM, modelProvider);
        span.setAttribute(SpanAttributes.GEN_AI_REQUEST_MODEL, modelName);
    }

    /**
     * Writes OpenInference request attributes; input.value is the toString of the whole message
     * list, so its format is whatever the message classes print.
     */
    private void addOpenInferenceRequestAttributes(
            Span span,
            String modelProvider,
            String modelName,
            String conversationId,
            ChatRequest request) {
        span.setAttribute(SpanAttributes.OPENINFERENCE_SPAN_KIND, OpenInferenceSpanKindValues.LLM);
        span.setAttribute(SpanAttributes.OPENINFERENCE_PROJECT_NAME, "pe-infra-assistant");
        span.setAttribute(SpanAttributes.LLM_MODEL_NAME, modelName);
        span.setAttribute(SpanAttributes.LLM_SYSTEM, modelProvider);
        span.setAttribute(SpanAttributes.SESSION_ID, conversationId);
        span.setAttribute(SpanAttributes.INPUT_VALUE, request.messages().toString());
        span.setAttribute(SpanAttributes.INPUT_MIME_TYPE, "text/plain");
    }

    /**
     * Returns one Attributes per request message, in request order, so list index i matches
     * message i. A message type with no case still adds an empty Attributes, which keeps later
     * indexes aligned but leaves no keys for that index once flattened.
     */
    private List<Attributes> processInputMessages(ChatRequest request) {
        List<Attributes> attributesList = new ArrayList<>();
        request.messages()
                .forEach(
                        message -> {
                            AttributesBuilder builder = Attributes.builder();
                            // Each case sets message.role and the content; only the AI and
                            // tool-result cases add tool-call details.
                            switch (message.type()) {
                                case SYSTEM -> {
                                    builder.put(SpanAttributes.MESSAGE_ROLE, "system");
                                    builder.put(
                                            SpanAttributes.MESSAGE_CONTENT,
                                            ((SystemMessage) message).text());
                                }
                                case USER -> {
                                    builder.put(SpanAttributes.MESSAGE_ROLE, "user");
                                    UserMessage userMessage = (UserMessage) message;
                                    processUserMessageContents(builder, userMessage.contents());
                                }
                                case AI -> {
                                    builder.put(SpanAttributes.MESSAGE_ROLE, "assistant");
                                    builder.put(
                                            SpanAttributes.MESSAGE_CONTENT,
                                            ((AiMessage) message).text());
                                    // Tool calls requested by an earlier assistant turn go into
                                    // the same builder under message.tool_calls.N. keys.
                                    processAiMessageToolCalls(builder, (AiMessage) message);
                                }
                                // A tool result records its tool name under
                                // tool_call.function.name and its request id under
                                // message.tool_call_id, which links it to the assistant's tool
                                // call with the same id.
                                case TOOL_EXECUTION_RESULT -> {
                                    builder.put(SpanAttributes.MESSAGE_ROLE, "tool");
                                    ToolExecutionResultMessage toolMessage =
                                            (ToolExecutionResultMessage) message;
                                    builder.put(
                                            SpanAttributes.MESSAGE_CONTENT, toolMessage.text());
                                    builder.put(
                                            SpanAttributes.TOOL_CALL_FUNCTION_NAME,
                                            toolMessage.toolName());
                                    builder.put(
                                            SpanAttributes.MESSAGE_TOOL_CALLID, toolMessage.id());
                                }
                                default -> {}
                            }

                            attributesList.add(builder.build());
                        });
        return attributesList;
    }

    /**
     * Handles three cases: one content becomes message.content directly; several become indexed
     * entries plus a space-joined summary in message.content; an empty list writes an empty
     * message.content. For example [text "hi", an ImageContent] yields
     * message.content.0.message.content.type=text, message.content.0.message.content.text=hi,
     * message.content.1.message.content.type=ImageContent, message.content.1.value set to that
     * object's toString, and message.content="hi [ImageContent]".
     */
    private void processUserMessageContents(
            AttributesBuilder builder, List<Content> contentList) {
        if (contentList.size() == 1) {
            // Single content - direct attributes
            Content content = contentList.get(0);
            if (content instanceof TextContent) {
                builder.put(SpanAttributes.MESSAGE_CONTENT, ((TextContent) content).text());
            } else {
                builder.put(SpanAttributes.MESSAGE_CONTENT, content.toString());
            }
        } else if (contentList.size() > 1) {
            // Multiple contents - indexed attributes and flattened representation
            StringBuilder flattenedContent = new StringBuilder();

            for (int i = 0; i < contentList.size(); i++) {
                Content content = contentList.get(i);
                // The index prefix is followed by full key names, so keys repeat the
                // message.content stem, as in message.content.2.message.content.text.
                String contentPrefix = SpanAttributes.MESSAGE_CONTENT + "." + i + ".";

                if (content instanceof TextContent) {
                    String text = ((TextContent) content).text();
                    builder.put(
                            contentPrefix + SpanAttributes.MESSAGE_CONTENT_TYPE, "text");
                    builder.put(
                            contentPrefix + SpanAttributes.MESSAGE_CONTENT_TEXT, text);
                    flattenedContent.append(text);
                } else {
                    // Other content types (like images) are recorded by class name and toString
                    builder.put(
                            contentPrefix + SpanAttributes.MESSAGE_CONTENT_TYPE,
                            content.getClass().getSimpleName());
                    builder.put(contentPrefix + "value", content.toString());
                    flattenedContent.append("[" + content.getClass().getSimpleName() + "]");
                }

                // Adds a separator only between items, so the summary has no trailing space.
                if (i < contentList.size() - 1) {
                    flattenedContent.append(" ");
                }
            }

            // Add flattened representation
            builder.put(SpanAttributes.MESSAGE_CONTENT, flattenedContent.toString());
        } else {
            // Empty content case
            builder.put(SpanAttributes.MESSAGE_CONTENT, "");
        }
    }

    /**
     * Works in two passes: first one Attributes per tool request with name, arguments and id, then
     * each is copied into the message builder under message.tool_calls.N. with every value
     * stringified. Two requests give keys such as message.tool_calls.0.tool_call.function.name and
     * message.tool_calls.1.tool_call.id; nothing is added when the list is null or empty.
     */
    private void processAiMessageToolCalls(AttributesBuilder builder, AiMessage aiMessage) {
        if (aiMessage.toolExecutionRequests() != null
                && !aiMessage.toolExecutionRequests().isEmpty()) {
            List<Attributes> toolCallsList = new ArrayList<>();
            aiMessage
                    .toolExecutionRequests()
                    .forEach(
                            request -> {
                                AttributesBuilder toolCallBuilder = Attributes.builder();
                                toolCallBuilder.put(
                                        SpanAttributes.TOOL_CALL_FUNCTION_NAME, request.name());
                                toolCallBuilder.put(
                                        SpanAttributes.TOOL_CALL_FUNCTION_ARGUMENTS,
                                        request.arguments());
                                toolCallBuilder.put(SpanAttributes.TOOL_CALL_ID, request.id());
                                toolCallsList.add(toolCallBuilder.build());
                            });

            // Add each tool call as an indexed attribute
            for (int j = 0; j < toolCallsList.size(); j++) {
                Attributes toolCall = toolCallsList.get(j);
                String toolCallPrefix = SpanAttributes.MESSAGE_TOOL_CALLS + "." + j + ".";

                // The key is an AttributeKey; concatenating it uses its string form, which is its
                // key name.
                toolCall.forEach(
                        (key, value) -> {
                            builder.put(
                                    toolCallPrefix + key,
                                    value.toString());
                        });
            }
        }
    }

    /**
     * Flattens the list under attributesName.i., stringifying every value; for example the second
     * input message's role becomes llm.input_messages.1.message.role=user. It writes nothing when
     * the OpenInference flag is off.
     */
    private void addMessageAttributes(Span span, List<Attributes> messages, String attributesName) {
        if (!modelConfig.isIncludeOpenInferenceTelemetry()) return;
        for (int i = 0; i < messages.size(); i++) {
            Attributes message = messages.get(i);
            String messagePrefix = attributesName + "." + i + ".";
            message.forEach((key, value) -> span.setAttribute(messagePrefix + key, value.toString()));
        }
    }

    /**
     * Serialises only the sampling parameters that are set into a JSON string. For example
     * temperature 0.2 with everything else null gives {"temperature":0.2}; with none set, the
     * attribute is still written as {}.
     */
    private void addInvocationParameters(Span span, ChatRequestParameters parameters) {
        if (!modelConfig.isIncludeOpenInferenceTelemetry()) return;
        try {
            ObjectNode paramsJson = objectMapper.createObjectNode();

            if (parameters.temperature() != null) {
                paramsJson.put("temperature", parameters.temperature());
            }
            if (parameters.topP() != null) {
                paramsJson.put("top_p", parameters.topP());
            }
            if (parameters.topK() != null) {
                paramsJson.put("top_k", parameters.topK());
            }
            if (parameters.frequencyPenalty() != null) {
                paramsJson.put("frequency_penalty", parameters.frequencyPenalty());
            }
            if (parameters.presencePenalty() != null) {
                paramsJson.put("presence_penalty", parameters.presencePenalty());
            }

            // Adds response_format to the same JSON object before it is serialised.
            processResponseFormat(paramsJson, parameters);

            span.setAttribute(SpanAttributes.LLM_INVOCATION_PARAMETERS, paramsJson.toString());
        } catch (Exception e) {
            // Any failure while building the JSON is recorded on the span and swallowed, so
            // onRequest still completes and stores the span and scope; the span status is left
            // unchanged.
            span.recordException(e);
        }
    }

    /**
     * Picks one of three outcomes: a JSON format without a schema gives {"type":"json_object"};
     * any format carrying a schema, whatever its type, gives a json_schema object with schema,
     * name and strict; otherwise nothing is added.
     */
    private void processResponseFormat(ObjectNode paramsJson, ChatRequestParameters parameters) {
        if (parameters.responseFormat() != null) {
            if (parameters.responseFormat().type() == ResponseFormatType.JSON
                    && parameters.responseFormat().jsonSchema() == null) {
                ObjectNode responseFormat = objectMapper.createObjectNode();
                responseFormat.put("type", "json_object");
                // TODO: fix with actual json schema
                paramsJson.set("response_format", responseFormat);
            } else if (parameters.responseFormat().jsonSchema() != null) {
                ObjectNode responseFormat = objectMapper.createObjectNode();
                responseFormat.put("type", "json_schema");
                ObjectNode jsonSchema = objectMapper.createObjectNode();
                // The schema's root element is turned into a plain map, then into a Jackson tree,
                // so it nests as JSON rather than as a quoted string.
                jsonSchema.set(
                        "schema",
                        objectMapper.valueToTree(
                                JsonSchemaElementUtils.toMap(
                                        parameters
                                                .responseFormat()
                                                .jsonSchema()
                                                .rootElement(),
                                        true)));
                // A null or empty schema name falls back to "response".
                String schemaName = parameters.responseFormat().jsonSchema().name();
                jsonSchema.put(
                        "name",
                        schemaName != null && !schemaName.isEmpty() ? schemaName : "response");
                // Always true here, whatever the request's own settings.
                jsonSchema.put("strict", true);
                responseFormat.set("json_schema", jsonSchema);
                paramsJson.set("response_format", responseFormat);
            }
        }
    }

    /**
     * Adds each present count to the token counter and to span attributes under the GenAI flag,
     * and writes the same counts as llm.token_count.* under the OpenInference flag. With input
     * 120, output 30 and total 150, the counter gets +120 (input), +30 (output) and +150 (total),
     * and the span gets gen_ai.token.count.input=120 and so on.
     */
    private void handleTokenUsage(Span span, TokenUsage tokenUsage, String modelProvider) {
        if (modelConfig.isIncludeGenAiTelemetry()) {
            // A count missing from the TokenUsage is skipped, here and in the span attributes.
            if (tokenUsage.inputTokenCount() != null) tokenUsageCounter.add(
                    tokenUsage.inputTokenCount().intValue(),
                    Attributes.of(
                            AttributeKey.stringKey(SpanAttributes.GEN_AI_SYSTEM),
                            modelProvider,
                            AttributeKey.stringKey(SpanAttributes.GEN_AI_TOKEN_TYPE),
                            "input"));

            if (tokenUsage.outputTokenCount() != null) tokenUsageCounter.add(
                    tokenUsage.outputTokenCount().intValue(),
                    Attributes.of(
                            AttributeKey.stringKey(SpanAttributes.GEN_AI_SYSTEM),
                            modelProvider,
                            AttributeKey.stringKey(SpanAttributes.GEN_AI_TOKEN_TYPE),
                            "output"));

            if (tokenUsage.totalTokenCount() != null) tokenUsageCounter.add(
                    tokenUsage.totalTokenCount().intValue(),
                    Attributes.of(
                            AttributeKey.stringKey(SpanAttributes.GEN_AI_SYSTEM),
                            modelProvider,
                            AttributeKey.stringKey(SpanAttributes.GEN_AI_TOKEN_TYPE),
                            "total"));

            // The int values widen to long for setAttribute, so the span stores them as numeric
            // attributes, not strings.
            if (tokenUsage.inputTokenCount() != null) span.setAttribute(
                    SpanAttributes.GEN_AI_TOKEN_COUNT_INPUT,
                    tokenUsage.inputTokenCount().intValue());
            if (tokenUsage.outputTokenCount() != null) span.setAttribute(
                    SpanAttributes.GEN_AI_TOKEN_COUNT_OUTPUT,
                    tokenUsage.outputTokenCount().intValue());
            if (tokenUsage.totalTokenCount() != null) span.setAttribute(
                    SpanAttributes.GEN_AI_TOKEN_COUNT_TOTAL,
                    tokenUsage.totalTokenCount().intValue());
        }
        // The same three counts again under OpenInference's prompt, completion and total names.
        if (modelConfig.isIncludeOpenInferenceTelemetry()) {
            if (tokenUsage.inputTokenCount() != null) span.setAttribute(
                    SpanAttributes.LLM_TOKEN_COUNT_PROMPT, tokenUsage.inputTokenCount().intValue());
            if (tokenUsage.outputTokenCount() != null) span.setAttribute(
                    SpanAttributes.LLM_TOKEN_COUNT_COMPLETION,
                    tokenUsage.outputTokenCount().intValue());
            if (tokenUsage.totalTokenCount() != null) span.setAttribute(
                    SpanAttributes.LLM_TOKEN_COUNT_TOTAL, tokenUsage.totalTokenCount().intValue());
        }
    }

    /**
     * Records the reply under the OpenInference flag. output.value is the reply text, with its
     * MIME type set to application/json for every reply. The reply's role, text and tool calls are
     * flattened under llm.output_messages.0.
     */
    private void handleResponseMessage(Span span, ChatResponse response) {
        if (modelConfig.isIncludeOpenInferenceTelemetry()) {
            span.setAttribute(SpanAttributes.OUTPUT_VALUE, response.aiMessage().text());
            span.setAttribute(SpanAttributes.OUTPUT_MIME_TYPE, "application/json");

            AttributesBuilder messageBuilder = Attributes.builder();
            messageBuilder.put(SpanAttributes.MESSAGE_ROLE, "assistant");
            messageBuilder.put(SpanAttributes.MESSAGE_CONTENT, response.aiMessage().text());

            processAiMessageToolCalls(messageBuilder, response.aiMessage());

            // Index 0 because a response carries a single AI message.
            String messagePrefix = SpanAttributes.LLM_OUTPUT_MESSAGES + ".0.";
            Attributes attributes = messageBuilder.build();

            attributes.forEach(
                    (key, value) -> {
                        span.setAttribute(
                                messagePrefix + key,
                                value.toString());
                    });
        }
    }

    /**
     * Under the GenAI flag, increments the error counter and adds a gen_ai.error event with
     * message, type and provider. The exception and ERROR status are recorded regardless of the
     * flags. A RuntimeException, for example, is tagged gen_ai.error.type=RuntimeException.
     */
    private void recordError(Span span, Throwable error, String modelProvider) {
        if (modelConfig.isIncludeGenAiTelemetry()) {
            errorCounter.add(
                    1,
                    Attributes.of(
                            AttributeKey.stringKey(SpanAttributes.GEN_AI_SYSTEM),
                            modelProvider,
                            AttributeKey.stringKey(SpanAttributes.GEN_AI_ERROR_TYPE),
                            error.getClass().getSimpleName()));

            span.addEvent(
                    "gen_ai.error",
                    Attributes.of(
                            AttributeKey.stringKey(SpanAttributes.GEN_AI_ERROR_MESSAGE),
                            error.getMessage(),
                            AttributeKey.stringKey(SpanAttributes.GEN_AI_ERROR_TYPE),
                            error.getClass().getSimpleName(),
                            AttributeKey.stringKey(SpanAttributes.GEN_AI_SYSTEM),
                            modelProvider));
        }
        // The status description is the exception message, which may be null.
        span.recordException(error);
        span.setStatus(StatusCode.ERROR, error.getMessage());
    }

    /**
     * Closing restores the context that was current before onRequest called makeCurrent.
     */
    private void closeScope(Scope scope) {
        if (scope != null) scope.close();
    }
}
