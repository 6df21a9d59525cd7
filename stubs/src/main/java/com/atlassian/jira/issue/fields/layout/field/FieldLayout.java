/*
 * Stand-in for the host's API (com.atlassian.jira.issue.fields.layout.field.FieldLayout), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.issue.fields.layout.field;

import com.atlassian.jira.project.Project;

import java.util.List;

public interface FieldLayout {

    List<FieldLayoutItem> getRequiredFieldLayoutItems(Project project, List<String> issueTypes);
}
