package com.veltenor.ai;

import dev.langchain4j.model.TokenCountEstimator;
import dev.langchain4j.model.openai.OpenAiTokenCountEstimator;

import java.util.Objects;

/**
 * Factory class for creating token count estimators.
 * This factory method creates an OpenAiTokenCountEstimator based on the model name specified in the ModelConfig.
 */
public class TokenCountEstimatorFactory {
    /**
     * A null config or model name throws NullPointerException here. The estimator is built for the
     * config's model name.
     */
    public static TokenCountEstimator createEstimator(ModelConfig config) {
        Objects.requireNonNull(config, "ModelConfig cannot be null");
        Objects.requireNonNull(config.getModelName(), "Model name cannot be null");
        return new OpenAiTokenCountEstimator(config.getModelName());
    }
}
