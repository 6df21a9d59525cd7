package com.atlassian.jpo.apis;

/**
 * Hands out the implementation of an interface that fits the running version.
 */
public interface VersionProxy<T> {

    T get();
}
