package com.atlassian.jpo.jira.api.issue;

import com.atlassian.jira.exception.CreateException;
import com.atlassian.jira.issue.Issue;

/**
 * The sub-task manager of the Jira version in use.
 */
public interface SubtaskManagerBridge {

    void createSubTaskIssueLink(Issue parent, Issue subtask) throws CreateException;
}
