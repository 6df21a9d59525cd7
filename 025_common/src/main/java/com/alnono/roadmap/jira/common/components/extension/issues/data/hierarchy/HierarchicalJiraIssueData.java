/*
 * Read-only view of an issue hierarchy keyed by issue key: children, descendants, roots, per-issue
 * enrichment data, raw issues, and the requested-to-Jira key mapping.
 */
package com.alnono.roadmap.jira.common.components.extension.issues.data.hierarchy;

import com.atlassian.jira.issue.Issue;

import java.util.Map;
import java.util.Set;

public interface HierarchicalJiraIssueData {
    Set<String> getSubIssues(String linkId);

    Set<String> getTransitiveSuccessors(String linkId);

    Set<String> getRoots();

    Map<String, JiraLinkEnrichmentData> getIssueInfoByKey();

    JiraLinkEnrichmentData getIssueData(String linkId);

    Map<String, Issue> getIssuesByKey();

    Map<String, String> getJpoJiraKeyMap();
}
