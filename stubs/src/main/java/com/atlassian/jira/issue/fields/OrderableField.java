/*
 * Stand-in for the host's API (com.atlassian.jira.issue.fields.OrderableField), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.issue.fields;

public interface OrderableField {

    String getId();

    String getName();
}
