package com.atlassian.jpo.agile.api;

/**
 * Hands out the implementation of an interface that fits the installed Agile version.
 */
public interface AgileVersionProxy<T> {

    T get() throws AgileNotAvailableException;
}
