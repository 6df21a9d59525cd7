/*
 * Stand-in for the host's API (com.atlassian.jira.issue.status.category.StatusCategory), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.issue.status.category;

public interface StatusCategory {

    String getKey();

    String getName();

    String getColorName();
}
