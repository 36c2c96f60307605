/*
 * Carries the outcome of fetching a config: either the config map or the error, as ConfigFetcher
 * fills them.
 */
package com.mob.secverify.pure.core;

import com.mob.secverify.common.exception.VerifyException;

import java.util.HashMap;

/**
 * A config, or the error that kept it from being fetched
 */
public class OperatorResult {
    private HashMap<String, Object> config;
    private VerifyException error;

    /**
     * This constructor leaves both the config and the error null, and setConfig can fill in the
     * config later.
     */
    public OperatorResult() {
    }

    public OperatorResult(HashMap<String, Object> config, VerifyException error) {
        this.config = config;
        this.error = error;
    }

    public HashMap<String, Object> getConfig() {
        return config;
    }

    public void setConfig(HashMap<String, Object> config) {
        this.config = config;
    }

    public VerifyException getError() {
        return error;
    }
}
