/*
 * Stand-in for the host's API (com.atlassian.jira.issue.priority.Priority), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.issue.priority;

public interface Priority {

    String getId();

    String getName();
}
