/*
 * Stand-in for the host's API (com.atlassian.jira.bc.ServiceOutcome), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.bc;

public interface ServiceOutcome<T> extends ServiceResult {

    T getReturnedValue();

    /** The same as {@link #getReturnedValue()}. */
    T get();
}
