/*
 * Stand-in for the host's API (com.atlassian.jira.issue.worklog.WorklogManager), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.issue.worklog;

import com.atlassian.jira.issue.Issue;

import java.util.List;

public interface WorklogManager {

    List<Worklog> getByIssue(Issue issue);
}
