/*
 * Stand-in for the host's API (com.atlassian.jira.issue.IssueManager), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.issue;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.exception.CreateException;
import com.atlassian.jira.user.ApplicationUser;

public interface IssueManager {

    MutableIssue getIssueObject(String key);

    MutableIssue getIssueObject(Long id);

    Issue createIssueObject(User remoteUser, Issue issue) throws CreateException;

    Issue createIssueObject(ApplicationUser remoteUser, Issue issue) throws CreateException;
}
