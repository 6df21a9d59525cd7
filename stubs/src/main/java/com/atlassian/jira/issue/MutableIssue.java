/*
 * Stand-in for the host's API (com.atlassian.jira.issue.MutableIssue), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.issue;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.priority.Priority;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.version.Version;

import java.util.Collection;

public interface MutableIssue extends Issue {

    void setProjectObject(Project project);

    void setIssueTypeObject(IssueType issueType);

    void setSummary(String summary);

    void setDescription(String description);

    void setAssignee(User assignee);

    void setReporter(User reporter);

    void setPriorityObject(Priority priority);

    void setFixVersions(Collection<Version> fixVersions);

    void setOriginalEstimate(Long estimate);

    void setEstimate(Long estimate);

    void setCustomFieldValue(CustomField customField, Object value);
}
