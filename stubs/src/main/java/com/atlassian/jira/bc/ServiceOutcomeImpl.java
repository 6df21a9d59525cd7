/*
 * Part of the stand-in for the host's API, which no registry serves:
 * an implementation of the host API that the host-side code runs on.
 */
package com.atlassian.jira.bc;

import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;

public class ServiceOutcomeImpl<T> extends ServiceResultImpl implements ServiceOutcome<T> {

    private final T value;

    public ServiceOutcomeImpl(final ErrorCollection errorCollection, final T value) {
        super(errorCollection);
        this.value = value;
    }

    public static <T> ServiceOutcomeImpl<T> ok(final T value) {
        return new ServiceOutcomeImpl<T>(new SimpleErrorCollection(), value);
    }

    public static <T> ServiceOutcomeImpl<T> error(final String errorMessage) {
        final SimpleErrorCollection errors = new SimpleErrorCollection();
        errors.addErrorMessage(errorMessage);
        return new ServiceOutcomeImpl<T>(errors, null);
    }

    @Override
    public T getReturnedValue() {
        return value;
    }

    @Override
    public T get() {
        return value;
    }
}
