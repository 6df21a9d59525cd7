/*
 * Raw outcome of a Jira lookup: the fetched issues and their info by Jira key, each parent key's
 * set of child keys, and the mapping from requested key to Jira key.
 */
package com.alnono.roadmap.jira.common.components.extension.issues.data.hierarchy;

import com.atlassian.jira.issue.Issue;
import com.alnono.roadmap.common.extensions.workitems.IssueInfo;

import java.util.Map;
import java.util.Set;

interface IssueHierarchyResult {
    Map<String, Issue> getIssuesByKey();

    Map<String, IssueInfo> getIssueInfoByKey();

    Map<String, Set<String>> getSubIssueRelationships();

    Map<String, String> getJpoJiraKeyMap();
}
