/*
 * Stand-in for the host's API (com.atlassian.jira.issue.fields.layout.field.FieldLayoutManager), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.issue.fields.layout.field;

import com.atlassian.jira.project.Project;

public interface FieldLayoutManager {

    FieldLayout getFieldLayout(Project project, String issueTypeId);
}
