/*
 * Stand-in for the host's API (com.atlassian.jira.issue.link.LinkCollection), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.issue.link;

import com.atlassian.jira.issue.Issue;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public interface LinkCollection {

    Set<IssueLinkType> getLinkTypes();

    List<Issue> getOutwardIssues(String linkName);

    List<Issue> getInwardIssues(String linkName);

    Collection<Issue> getAllIssues();
}
