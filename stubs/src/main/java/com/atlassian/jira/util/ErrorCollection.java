/*
 * Stand-in for the host's API (com.atlassian.jira.util.ErrorCollection), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.util;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public interface ErrorCollection {

    enum Reason {
        NOT_FOUND(404), NOT_LOGGED_IN(401), FORBIDDEN(403), VALIDATION_FAILED(400), CONFLICT(409), SERVER_ERROR(500);

        private final int httpStatusCode;

        Reason(final int httpStatusCode) {
            this.httpStatusCode = httpStatusCode;
        }

        public int getHttpStatusCode() {
            return httpStatusCode;
        }
    }

    Collection<String> getErrorMessages();

    Map<String, String> getErrors();

    Set<Reason> getReasons();

    boolean hasAnyErrors();
}
