/*
 * Stand-in for the host's API (com.atlassian.jira.issue.link.IssueLink), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.issue.link;

import com.atlassian.jira.issue.Issue;

public interface IssueLink {

    Long getId();
}
