/*
 * Flattens a Forge module document into one record. Scalar fields become Java strings or null,
 * structured fields stay as JsonNode subtrees, and supported falls back to false.
 */
package com.veltenor.ai.pe.primary;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * The current release of a Forge module, as the getLatestModuleReleaseForList tool describes it.
 */
public record ModuleRelease(
        String name,
        String version,
        String license,
        String sourceUrl,
        JsonNode dependencies,
        JsonNode operatingsystemSupport,
        JsonNode requirements,
        String description,
        JsonNode tags,
        boolean supported,
        JsonNode tasks,
        JsonNode plans,
        String createdAt,
        String updatedAt,
        String deletedAt) {

    /**
     * Reads the current_release of a Forge module document.
     */
    public static ModuleRelease from(JsonNode moduleInfo) {
        // path never returns null. With no current_release it yields a missing node, and every
        // later path is missing too, so the record is all nulls with supported false.
        JsonNode release = moduleInfo.path("current_release");
        JsonNode metadata = release.path("metadata");
        // JsonNode fields use get, which gives null for an absent key but keeps a JSON null as a
        // NullNode. description reads metadata's summary, and sourceUrl reads its source.
        return new ModuleRelease(
                text(metadata.path("name")),
                text(metadata.path("version")),
                text(metadata.path("license")),
                text(metadata.path("source")),
                metadata.get("dependencies"),
                metadata.get("operatingsystem_support"),
                metadata.get("requirements"),
                text(metadata.path("summary")),
                release.get("tags"),
                release.path("supported").asBoolean(false),
                release.get("tasks"),
                release.get("plans"),
                text(release.path("created_at")),
                text(release.path("updated_at")),
                text(release.path("deleted_at")));
    }

    private static String text(JsonNode node) {
        // Missing and JSON null both give null; a number such as 3 gives "3".
        return node.isMissingNode() || node.isNull() ? null : node.asText();
    }
}
