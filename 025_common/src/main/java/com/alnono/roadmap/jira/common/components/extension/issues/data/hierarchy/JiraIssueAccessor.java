package com.alnono.roadmap.jira.common.components.extension.issues.data.hierarchy;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.search.SearchResults;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.issue.worklog.Worklog;
import com.atlassian.jira.issue.worklog.WorklogManager;
import com.atlassian.jira.web.bean.PagerFilter;
import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.extensions.info.InfoExtension;
import com.alnono.roadmap.common.extensions.workitems.IssueInfo;
import com.alnono.roadmap.common.extensions.workitems.StatusData;
import com.alnono.roadmap.jira.common.api.agile.JiraAgileCustomFieldUnavailableException;
import com.alnono.roadmap.jira.common.api.agile.JiraAgileUnavailableException;
import com.alnono.roadmap.jira.common.components.extension.issues.data.status.JiraIssueStatusData;
import com.alnono.roadmap.jira.common.components.utils.BaseURL;
import com.alnono.roadmap.jira.common.components.utils.JiraAgile;
import com.alnono.roadmap.jira.common.components.utils.customfields.CustomFields;
import com.alnono.roadmap.jira.common.components.utils.customfields.JiraAgileCustomFieldData;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads the requested issues, their sub-tasks and, when epic data is available, the issues linked
 * to requested epics, together with their time and status info.
 */
class JiraIssueAccessor {
    private static final Logger LOGGER = LoggerFactory.getLogger(JiraIssueAccessor.class);
    private final IssueManager issueManager;
    private final WorklogManager worklogManager;
    private final SearchService searchService;
    private final ApplicationProperties applicationProperties;
    private final InfoExtension jiraInfo;

    JiraIssueAccessor(IssueManager issueManager, WorklogManager worklogManager, SearchService searchService, ApplicationProperties applicationProperties, InfoExtension jiraInfo) {
        this.issueManager = issueManager;
        this.worklogManager = worklogManager;
        this.searchService = searchService;
        this.applicationProperties = applicationProperties;
        this.jiraInfo = jiraInfo;
    }

    /**
     * Sub-tasks are followed one level down from each loaded issue; epic-linked issues are found
     * with a single search.
     */
    IssueHierarchyResult retrieveFullHierarchy(User user, Collection<String> jpoKeys) throws Exception {
        final Map<String, Issue> issuesByKey = Maps.newHashMap();
        final Map<String, Set<String>> subIssueRelationships = Maps.newHashMap();
        final Map<String, String> jpoToJiraKeyMapping = Maps.newHashMap();

        Optional<JiraAgileCustomFieldData> jiraAgileData = tryGetAgileData();
        List<Issue> epicIssues = Lists.newArrayList();
        String epicIssueTypeId = getEpicIssueTypeId(jiraAgileData);

        for (String jpoKey : jpoKeys) {
            Issue issue = issueManager.getIssueObject(jpoKey);
            // Keys that load no issue are skipped and get no key mapping.
            if (issue == null) {
                continue;
            }
            String jiraKey = issue.getKey();
            jpoToJiraKeyMapping.put(jpoKey, jiraKey);
            issuesByKey.put(jiraKey, issue);
            if (epicIssueTypeId != null && epicIssueTypeId.equals(issue.getIssueTypeObject().getId())) {
                epicIssues.add(issue);
            }

            // Every loaded issue gets a relationship set, even an empty one, so it always appears
            // as a parent key.
            Set<String> subIssueKeys = getSubIssueRelationshipSetForKey(jiraKey, subIssueRelationships);

            handleSubIssues(issue, issuesByKey, subIssueKeys);
        }

        CustomField epicLinkField = getEpicLinkField(jiraAgileData);
        // Epic handling needs both the epic link field and at least one requested epic; otherwise
        // no search is run.
        if (epicLinkField != null && epicIssues.size() > 0) {
            String linkedEpicsString = Joiner.on(",").join(Iterables.transform(epicIssues, new Function<Issue, String>() {
                @Override
                public String apply(Issue input) {
                    return input.getKey();
                }
            }));

            // For example, field id 100 and epics give "cf[100] IN (A-1,A-2)".
            String jql = "cf[" + epicLinkField.getIdAsLong() + "] IN (" + linkedEpicsString + ")";

            SearchService.ParseResult parseResult = searchService.parseQuery(user, jql);
            // The unlimited filter returns every match at once, so no paging is needed.
            SearchResults results = searchService.search(user, parseResult.getQuery(), PagerFilter.getUnlimitedFilter());
            for (Issue subEpicIssue : results.getIssues()) {
                // The epic key is taken from the link field value, so it can name an epic not
                // among the loaded issues.
                String epicKey = "" + subEpicIssue.getCustomFieldValue(epicLinkField);
                String storyKey = subEpicIssue.getKey();
                Set<String> epicSubIssues = getSubIssueRelationshipSetForKey(epicKey, subIssueRelationships);
                // A story already loaded is still linked under its epic, but its existing entry
                // and sub-tasks are kept.
                epicSubIssues.add(storyKey);

                // add issues found via the epic link together with their sub-tasks
                if (!issuesByKey.containsKey(storyKey)) {
                    issuesByKey.put(storyKey, subEpicIssue);
                    Set<String> storySubIssues = getSubIssueRelationshipSetForKey(storyKey, subIssueRelationships);
                    handleSubIssues(subEpicIssue, issuesByKey, storySubIssues);
                }
            }
        }

        // Info is built only after all issues are collected so that stories and sub-tasks found
        // later get info too.
        final Map<String, IssueInfo> issueInfoByKey = extractIssueInfos(issuesByKey);
        return new IssueHierarchyResult() {
            @Override
            public Map<String, Issue> getIssuesByKey() {
                return issuesByKey;
            }

            @Override
            public Map<String, IssueInfo> getIssueInfoByKey() {
                return issueInfoByKey;
            }

            @Override
            public Map<String, Set<String>> getSubIssueRelationships() {
                return subIssueRelationships;
            }

            @Override
            public Map<String, String> getJpoJiraKeyMap() {
                return jpoToJiraKeyMapping;
            }
        };
    }


    private CustomField getEpicLinkField(Optional<JiraAgileCustomFieldData> jiraAgileData) {
        if (jiraAgileData.isPresent()) {
            return jiraAgileData.get().getEpicLinkField();
        }
        return null;
    }

    private String getEpicIssueTypeId(Optional<JiraAgileCustomFieldData> jiraAgileData) {
        if (jiraAgileData.isPresent()) {
            return jiraAgileData.get().getEpicIssueTypeId();
        }
        return null;
    }

    /**
     * Absent when agile support is unavailable or its fields cannot be read; failures are logged
     * and epic handling is skipped instead of failing the request.
     */
    private Optional<JiraAgileCustomFieldData> tryGetAgileData() {
        if (JiraAgile.isAvailable()) {
            try {
                return Optional.of(CustomFields.getJiraAgileData());
            } catch (JiraAgileUnavailableException e) {
                LOGGER.warn("Failed to retrieve JIRA Agile data.", e);
            } catch (JiraAgileCustomFieldUnavailableException e) {
                LOGGER.warn("Failed to retrieve JIRA Agile data.", e);
            }

        }
        return Optional.absent();
    }


    private Map<String, IssueInfo> extractIssueInfos(Map<String, Issue> issuesByKey) throws Exception {
        Map<String, IssueInfo> infoByIssue = Maps.newHashMap();
        // The base URL is resolved once and shared by every status in this call.
        String baseUrl = BaseURL.get(applicationProperties);
        for (Map.Entry<String, Issue> issueLink : issuesByKey.entrySet()) {
            IssueInfo info = getIssueInfo(issueLink.getValue(), baseUrl);
            infoByIssue.put(issueLink.getKey(), info);
        }
        return infoByIssue;
    }


    private IssueInfo getIssueInfo(Issue issue, String baseUrl) {
        // Two different spent values: the sum of the issue's worklogs, and the issue's own
        // time-spent field.
        return new IssueInfo(getTimeSpent(issue), getStatusData(issue, baseUrl), getOriginalEstimate(issue), getRemainingEstimate(issue), getTimeSpentOnIssue(issue));
    }

    private StatusData getStatusData(Issue issue, String baseUrl) {
        Status status = issue.getStatusObject();
        return JiraIssueStatusData.createInstance(status, jiraInfo, baseUrl);
    }

    private static Long getRemainingEstimate(Issue issue) {
        return issue.getEstimate();
    }

    private static Long getOriginalEstimate(Issue issue) {
        return issue.getOriginalEstimate();
    }

    private static Long getTimeSpentOnIssue(Issue issue) {
        return issue.getTimeSpent();
    }

    // sum of all worklogs, or null if the issue has none
    private Long getTimeSpent(Issue issue) {
        Long retVal = null;
        List<Worklog> worklogs = worklogManager.getByIssue(issue);
        // Worklogs of 3600 and 1800 give 5400; any worklog, even one of 0, yields a non-null
        // result.
        for (Worklog worklog : worklogs) {
            if (retVal == null) {
                retVal = 0L;
            }
            long timeSpent = worklog.getTimeSpent();
            retVal += timeSpent;
        }
        return retVal;
    }


    private static void handleSubIssues(Issue issue, Map<String, Issue> issuesByKey, Set<String> subIssueKeys) {
        for (Issue subTaskIssue : issue.getSubTaskObjects()) {
            String subTaskKey = subTaskIssue.getKey();
            // The sub-task is always linked to its parent, even when it was already loaded.
            subIssueKeys.add(subTaskKey);

            // An issue already in the map keeps its existing entry.
            if (issuesByKey.containsKey(subTaskKey)) {
                continue;
            }
            issuesByKey.put(subTaskKey, subTaskIssue);
        }
    }

    /**
     * Returns the live set stored in the map, creating and storing an empty one on first use, so
     * adding to it updates the relationships directly.
     */
    private static Set<String> getSubIssueRelationshipSetForKey(String key, Map<String, Set<String>> subIssueRelationships) {
        Set<String> retVal = subIssueRelationships.get(key);
        if (retVal == null) {
            retVal = Sets.newHashSet();
            subIssueRelationships.put(key, retVal);
        }
        return retVal;
    }

}
