package com.atlassian.jpo.apis.plugins;

/**
 * A plug-in, or the service asked of it, can't be reached.
 */
public class PluginNotAvailableException extends Exception {

    public PluginNotAvailableException(String message) {
        super(message);
    }

    public PluginNotAvailableException(String message, Throwable cause) {
        super(message, cause);
    }
}
