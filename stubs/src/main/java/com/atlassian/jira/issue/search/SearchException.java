/*
 * Stand-in for the host's API (com.atlassian.jira.issue.search.SearchException), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.issue.search;

public class SearchException extends Exception {

    public SearchException(String message) {
        super(message);
    }

    public SearchException(String message, Throwable cause) {
        super(message, cause);
    }
}
