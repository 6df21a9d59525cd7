/*
 * Stand-in for the host's API (com.atlassian.jira.issue.IssueFactory), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.issue;

public interface IssueFactory {

    MutableIssue getIssue();
}
