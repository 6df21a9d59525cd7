/*
 * Stand-in for the host's API (com.atlassian.jira.issue.Issue), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.issue;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.priority.Priority;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.version.Version;

import java.sql.Timestamp;
import java.util.Collection;

public interface Issue {

    Long getId();

    String getKey();

    String getSummary();

    String getDescription();

    Long getProjectId();

    Project getProjectObject();

    IssueType getIssueTypeObject();

    Status getStatusObject();

    Long getOriginalEstimate();

    Long getEstimate();

    Long getTimeSpent();

    Collection<Version> getFixVersions();

    Collection<Issue> getSubTaskObjects();

    Object getCustomFieldValue(CustomField customField);
}
