package com.atlassian.jpo.apis;

/**
 * No bridge implementation of an interface supports the running API version.
 */
public class NoBridgeAvailableException extends RuntimeException {

    public NoBridgeAvailableException(Version version, Class<?> bridgeInterface) {
        super(String.format("No bridge implementation for %s available for API version %s.", bridgeInterface, version));
    }
}
