/*
 * Describes one indexed content part of a message, tagged by a kind, with a payload that is
 * markdown text, a table of headers and JSON nodes, or a query string.
 */
package com.veltenor.ai.infraassistant.message;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.UUID;

import lombok.Builder;

@Builder
public record MessageContent(
        UUID messageId,
        int contentIndex,
        ContentKind kind,
        Content content) {

    public enum ContentKind {
        MARKDOWN,
        TABLE,
        PQL
    }

    /**
     * Marker type with no members; every record below except Header implements it.
     */
    public interface Content {
    }

    public record Markdown(String value) implements Content {
    }

    public record Header(String id, String name) {
    }

    public record Table(List<Header> headers, List<JsonNode> data) implements Content {
    }

    public record PqlQuery(String value) implements Content {
    }
}
