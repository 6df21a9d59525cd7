/*
 * Gets the full issue hierarchy for a user and a set of issue keys through a JiraIssueAccessor,
 * then hands that result to IssueHierarchyJGraphTImpl.create to produce the returned
 * HierarchicalJiraIssueData.
 */
package com.alnono.roadmap.jira.common.components.extension.issues.data.hierarchy;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.worklog.WorklogManager;
import com.alnono.roadmap.common.extensions.info.InfoExtension;

import java.util.Set;

public class HierarchicalJiraIssueDataExtractor {

    /**
     * Set once at construction and shared by every getData call.
     */
    private final JiraIssueAccessor jiraIssueAccessor;

    public HierarchicalJiraIssueDataExtractor(JiraIssueAccessor jiraIssueAccessor) {
        this.jiraIssueAccessor = jiraIssueAccessor;
    }

    /**
     * Any exception thrown while retrieving the hierarchy propagates unchanged to the caller; the
     * result is built only after retrieval succeeds.
     */
    public HierarchicalJiraIssueData getData(User user, Set<String> issueKeys) throws Exception {
        IssueHierarchyResult issueHierarchyResult =
                jiraIssueAccessor.retrieveFullHierarchy(user, issueKeys);

        return IssueHierarchyJGraphTImpl.create(issueHierarchyResult);
    }

    /**
     * Each call builds a new accessor from the given Jira services and wraps it in a new
     * extractor, so instances share no state.
     */
    public static HierarchicalJiraIssueDataExtractor createInstance(IssueManager issueManager, WorklogManager workLogManager,
                                                SearchService searchService, ApplicationProperties applicationProperties,
                                                InfoExtension jiraInfo) {
        return new HierarchicalJiraIssueDataExtractor(new JiraIssueAccessor(issueManager, workLogManager, searchService, applicationProperties, jiraInfo));
    }
}
