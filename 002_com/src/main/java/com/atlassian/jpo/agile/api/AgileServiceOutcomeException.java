package com.atlassian.jpo.agile.api;

import java.util.List;

/**
 * An Agile service answered with errors; carries their message keys.
 */
public class AgileServiceOutcomeException extends Exception {

    private final List<String> errorKeys;

    public AgileServiceOutcomeException(String message, List<String> errorKeys) {
        super(message);
        this.errorKeys = errorKeys;
    }

    public List<String> getErrorKeys() {
        return errorKeys;
    }
}
