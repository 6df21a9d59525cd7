/*
 * Read-only view of one hierarchy lookup: the loaded issues and their info by issue key,
 * parent-to-child key sets, and a mapping from each requested key to the loaded issue's key.
 */
package com.alnono.roadmap.jira.common.components.links;

import com.atlassian.jira.issue.Issue;
import com.alnono.roadmap.common.extensions.workitems.IssueInfo;

import java.util.Map;
import java.util.Set;

public interface IssueHierarchyResult {

	Map<String, Issue> getIssuesByKey();

	Map<String, IssueInfo> getIssueInfoByKey();

	Map<String, Set<String>> getSubIssueRelationships();

	Map<String, String> getJpoJiraKeyMap();

}
