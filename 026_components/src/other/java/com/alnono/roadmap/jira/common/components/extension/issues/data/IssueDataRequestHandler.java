/*
 * Collects per-issue data for a set of issue keys. It first loads the issue hierarchy as the given
 * user, then derives status, self progress, full progress, time and estimate-ratio maps from it,
 * each keyed by issue key. These are bundled with the hierarchy's key map into one result. Self
 * progress must be computed before the estimate ratios, because the ratios are built from the
 * self-progress values of related issues. Full progress is calculated separately from the whole
 * hierarchy.
 */
package com.alnono.roadmap.jira.common.components.extension.issues.data;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.worklog.WorklogManager;
import com.google.common.base.Predicates;
import com.google.common.collect.Maps;
import com.alnono.roadmap.common.extensions.info.InfoExtension;
import com.alnono.roadmap.common.extensions.workitems.EstimateRatioData;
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
import com.alnono.roadmap.jira.common.components.utils.customfields.CustomFields;
import com.alnono.util.RmUtils;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class IssueDataRequestHandler {

    /**
     * Created once through a factory that is given the Jira managers. customFields is also kept
     * here because the progress extractor and calculator are built anew on every getData call.
     */
    private final HierarchicalJiraIssueDataExtractor hierarchicalJiraIssueDataExtractor;
    private final CustomFields customFields;

    public IssueDataRequestHandler(IssueManager issueManager, WorklogManager workLogManager, SearchService searchService, ApplicationProperties applicationProperties, InfoExtension jiraInfo, CustomFields customFields) {
        this.customFields = customFields;
        this.hierarchicalJiraIssueDataExtractor = HierarchicalJiraIssueDataExtractor.createInstance(issueManager, workLogManager, searchService, applicationProperties, jiraInfo, customFields);
    }

    /**
     * Every derived map starts from one hierarchy load. That load both restricts and extends the
     * set of keys the maps end up containing.
     */
    public JiraExtensionData getData(User user, Set<String> issueKeys, ProgressConfiguration progressConfiguration) throws Exception {
        HierarchicalJiraIssueData issueHierarchy = hierarchicalJiraIssueDataExtractor.getData(user, issueKeys);
        // The progress extractor is chosen per call from the progress configuration, so a
        // different configuration can change how self progress is read for the same issues.
        SelfProgressExtractor selfProgressDataExtractor = ProgressDataExtractorFactory.createInstance(progressConfiguration, customFields, issueHierarchy.getIssuesByKey());
        Map<String, JiraLinkEnrichmentData> issueInfosByKey = issueHierarchy.getIssueInfoByKey();
        Map<String, ProgressData> selfProgressMap = selfProgressDataExtractor.getProgressData(issueInfosByKey);
        // Full progress is calculated from the whole hierarchy and does not read selfProgressMap.
        FullProgressCalculator progress = FullProgressCalculatorFactory.create(issueHierarchy, progressConfiguration, customFields);
        Map<String, ProgressData> fullProgresses = progress.calculate();
        return new JiraExtensionData(createStatusData(issueInfosByKey), selfProgressMap, fullProgresses, createTimeData(issueHierarchy),
                createEstimateRatioData(issueHierarchy.getEstimateRatioRelevantRelations(), selfProgressMap), issueHierarchy.getJpoJiraKeyMap());
    }

    /**
     * For each key in the relation map, gathers the self-progress values of its related ids. For
     * example, with {A:{B,C}} where only B has self progress, A gets a ratio built from B's
     * progress alone. A key whose related ids all lack progress gets a ratio from an empty
     * collection.
     */
    private Map<String, EstimateRatioData> createEstimateRatioData(Map<String, Set<String>> estimateRatioRelevantRelations,
            Map<String, ProgressData> selfProgressMap) {
        Map<String, EstimateRatioData> estimateRatioData = Maps.newHashMap();

        for (Map.Entry<String, Set<String>> entry : estimateRatioRelevantRelations.entrySet()) {
            estimateRatioData.put(entry.getKey(),
                    EstimateRatioData.create(getRelatedProgresses(selfProgressMap, entry.getValue())));
        }

        return estimateRatioData;
    }

    private Collection<ProgressData> getRelatedProgresses(Map<String, ProgressData> selfProgressMap, Set<String> relatedIds) {
        // filterKeys returns a live view. Ids not present in selfProgressMap are simply dropped,
        // with no error.
        return Maps.filterKeys(selfProgressMap, Predicates.in(relatedIds)).values();
    }

    /**
     * Each issue's time data combines its own info with the infos of all its transitive successors
     * that are present in the hierarchy's info map.
     */
    private Map<String, WorkData> createTimeData(HierarchicalJiraIssueData issueHierarchy) {
        Map<String, JiraLinkEnrichmentData> issueInfoByKey = issueHierarchy.getIssueInfoByKey();

        Map<String, WorkData> timeDataMap = Maps.newHashMap();
        for (String link : issueInfoByKey.keySet()) {
            JiraLinkEnrichmentData issueInfo = issueInfoByKey.get(link);
            // A key mapped to a null info is left out of the time map entirely.
            if (issueInfo == null) {
                continue;
            }
            // Keeps only the info entries whose keys are transitive successors of this link.
            // Successors with no info entry contribute nothing.
            Collection<JiraLinkEnrichmentData> transitiveSuccessorInfos =
                    RmUtils.filterMapByNullableKeys(issueInfoByKey, issueHierarchy.getTransitiveSuccessors(link)).values();
            WorkData linkStatus = JiraIssueTimeData.create(issueInfo, transitiveSuccessorInfos);
            timeDataMap.put(link, linkStatus);
        }
        return timeDataMap;
    }

    /**
     * Unlike createTimeData, there is no null check here, so every key gets a status wrapper,
     * including keys whose info is null.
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
