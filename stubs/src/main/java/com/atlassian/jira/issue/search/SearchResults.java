/*
 * Stand-in for the host's API (com.atlassian.jira.issue.search.SearchResults), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.issue.search;

import com.atlassian.jira.issue.Issue;

import java.util.List;

public interface SearchResults {

    List<Issue> getIssues();

    int getTotal();
}
