/*
 * Builds the per-issue extension data for one request. It loads the issue hierarchy for the
 * requested keys through an extractor that is created once in the constructor and reused on every
 * call. From that hierarchy it derives four maps keyed by issue key: status, self progress, full
 * progress across the hierarchy, and time data. It returns them bundled with the requested-to-Jira
 * key mapping, so callers can look entries up by the key they asked for.
 */
package com.alnono.roadmap.jira.common.components.extension.issues.data;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.worklog.WorklogManager;
import com.google.common.collect.Maps;
import com.alnono.roadmap.common.extensions.info.InfoExtension;
import com.alnono.roadmap.common.extensions.workitems.ProgressConfiguration;
import com.alnono.roadmap.common.extensions.workitems.ProgressData;
import com.alnono.roadmap.common.extensions.workitems.StatusData;
import com.alnono.roadmap.common.extensions.workitems.WorkData;
import com.alnono.roadmap.jira.common.components.extension.issues.data.hierarchy.HierarchicalJiraIssueData;
import com.alnono.roadmap.jira.common.components.extension.issues.data.hierarchy.HierarchicalJiraIssueDataExtractor;
import com.alnono.roadmap.jira.common.components.extension.issues.data.hierarchy.JiraLinkEnrichmentData;
import com.alnono.roadmap.jira.common.components.extension.issues.data.progress.FullProgressCalculator;
import com.alnono.roadmap.jira.common.components.extension.issues.data.progress.FullProgressCalculatorFactory;
import com.alnono.roadmap.jira.common.components.extension.issues.data.progress.ProgressDataExtractorFactory;
import com.alnono.roadmap.jira.common.components.extension.issues.data.progress.SelfProgressExtractor;
import com.alnono.roadmap.jira.common.components.extension.issues.data.time.JiraIssueTimeData;
import com.alnono.util.RmUtils;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class IssueDataRequestHandler {
    private final HierarchicalJiraIssueDataExtractor hierarchicalJiraIssueDataExtractor;

    public IssueDataRequestHandler(IssueManager issueManager, WorklogManager workLogManager, SearchService searchService, ApplicationProperties applicationProperties, InfoExtension jiraInfo) {
        hierarchicalJiraIssueDataExtractor = HierarchicalJiraIssueDataExtractor.createInstance(issueManager, workLogManager, searchService, applicationProperties, jiraInfo);
    }

    /**
     * The hierarchy is fetched first because every later step reads from it. Self progress uses
     * only each issue's own data. Full progress is calculated over the whole hierarchy by a
     * separate calculator. The returned object resolves requested keys to Jira keys on lookup.
     */
    public JiraExtensionData getData(User user, Set<String> issueKeys, ProgressConfiguration progressConfiguration) throws Exception {
        HierarchicalJiraIssueData issueHierarchy = hierarchicalJiraIssueDataExtractor.getData(user, issueKeys);
        // The extractor is chosen from the progress configuration and receives the raw issue
        // objects. Its result is then computed from the enrichment data map on the next lines.
        SelfProgressExtractor selfProgressDataExtractor = ProgressDataExtractorFactory.createInstance(progressConfiguration, issueHierarchy.getIssuesByKey());
        Map<String, JiraLinkEnrichmentData> issueInfosByKey = issueHierarchy.getIssueInfoByKey();
        Map<String, ProgressData> selfProgressMap = selfProgressDataExtractor.getProgressData(issueInfosByKey);
        FullProgressCalculator progress = FullProgressCalculatorFactory.create(issueHierarchy, progressConfiguration);
        Map<String, ProgressData> fullProgresses = progress.calculate();

        return new JiraExtensionData(createStatusData(issueInfosByKey), selfProgressMap, fullProgresses, createTimeData(issueHierarchy), issueHierarchy.getJpoJiraKeyMap());
    }

    /**
     * Produces one WorkData per issue key that combines the issue's own info with the info of
     * every issue reachable below it. For A with child B and grandchild C, A is combined with B
     * and C, B with C only, and C with an empty collection.
     */
    private Map<String, WorkData> createTimeData(HierarchicalJiraIssueData issueHierarchy) {
        Map<String, JiraLinkEnrichmentData> issueInfoByKey = issueHierarchy.getIssueInfoByKey();
        Map<String, WorkData> timeDataMap = Maps.newHashMap();
        for (String link : issueInfoByKey.keySet()) {
            JiraLinkEnrichmentData issueInfo = issueInfoByKey.get(link);
            // Keys whose enrichment entry is null are left out of the result, so getTimeData
            // returns null for them.
            if (issueInfo == null) {
                continue;
            }
            // Narrows the enrichment map to the issue's transitive successors, which are all
            // descendants excluding the issue itself, and keeps only their values.
            Collection<JiraLinkEnrichmentData> transitiveSuccessorInfos = RmUtils.filterMapByNullableKeys(issueInfoByKey, issueHierarchy.getTransitiveSuccessors(link)).values();
            WorkData linkStatus = JiraIssueTimeData.create(issueInfo, transitiveSuccessorInfos);
            timeDataMap.put(link, linkStatus);
        }
        return timeDataMap;
    }

    /**
     * Unlike the time data, this wraps every key, including one whose enrichment entry is null.
     */
    private Map<String, StatusData> createStatusData(Map<String, JiraLinkEnrichmentData> issuesByKey) {
        Map<String, StatusData> statusMap = Maps.newHashMap();
        for (String link : issuesByKey.keySet()) {
            JiraLinkEnrichmentData issue = issuesByKey.get(link);
            statusMap.put(link, new JiraLinkStatusDataWrapper(issue));
        }
        return statusMap;
    }
}
