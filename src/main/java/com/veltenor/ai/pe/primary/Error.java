package com.veltenor.ai.pe.primary;

/**
 * The error body PE services answer with.
 */
public record Error(String kind, String msg) {
}
