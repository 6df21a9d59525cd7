/*
 * Stand-in for the host's API (com.atlassian.jira.issue.fields.FieldManager), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.issue.fields;

public interface FieldManager {

    NavigableField getNavigableField(String id);
}
