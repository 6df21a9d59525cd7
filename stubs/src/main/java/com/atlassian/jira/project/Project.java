/*
 * Stand-in for the host's API (com.atlassian.jira.project.Project), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.project;

import com.atlassian.jira.issue.issuetype.IssueType;

import java.util.Collection;

public interface Project {

    Long getId();

    String getKey();

    String getName();

    String getDescription();

    Collection<IssueType> getIssueTypes();
}
