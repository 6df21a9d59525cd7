/*
 * Stand-in for the host's API (com.atlassian.jira.issue.customfields.CustomFieldType), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.issue.customfields;

public interface CustomFieldType {

    String getKey();

    String getName();
}
