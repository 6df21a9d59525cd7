/*
 * Loads the issues named by a collection of keys, adds each one's direct sub-tasks and, when the
 * agile add-on supplies an epic issue type and an epic link field, the issues linked to the
 * requested epics along with their sub-tasks. It then builds an IssueInfo for every collected
 * issue. Three maps are filled in place as the passes run: issues by key, parent-to-child key sets
 * and requested-to-loaded keys. getSubIssueRelationshipSetForKey creates child sets on demand, so
 * the sub-task pass and the epic pass add to the same set for a given parent. The agile data is
 * read once, and without it the epic pass is skipped.
 */
package com.alnono.roadmap.jira.common.components.links;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.properties.APKeys;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.search.SearchResults;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.issue.status.category.StatusCategory;
import com.atlassian.jira.issue.worklog.Worklog;
import com.atlassian.jira.issue.worklog.WorklogManager;
import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.extensions.workitems.IssueInfo;
import com.alnono.roadmap.common.extensions.workitems.StatusData;
import com.alnono.roadmap.common.utils.progress.IExtensionInfo;
import com.alnono.roadmap.jira.common.api.agile.JiraAgileCustomFieldUnavailableException;
import com.alnono.roadmap.jira.common.api.agile.JiraAgileUnavailableException;
import com.alnono.roadmap.jira.common.components.utils.IconURLs;
import com.alnono.roadmap.jira.common.components.utils.JiraAgile;
import com.alnono.roadmap.jira.common.components.utils.Searches;
import com.alnono.roadmap.jira.common.components.utils.customfields.CustomFields;
import com.alnono.roadmap.jira.common.components.utils.customfields.JiraAgileCustomFieldData;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JiraIssueAccessor {

	private static final Logger LOGGER = LoggerFactory.getLogger(JiraIssueAccessor.class);

	/**
	 * Loads issues by key; worklogs are read per issue from worklogManager, and jiraInfo decides
	 * whether status categories are filled in.
	 */
	private final IssueManager issueManager;
	private final WorklogManager worklogManager;
	private final IExtensionInfo jiraInfo;

	public JiraIssueAccessor(IssueManager issueManager, WorklogManager worklogManager, IExtensionInfo jiraInfo) {
		this.issueManager = issueManager;
		this.worklogManager = worklogManager;
		this.jiraInfo = jiraInfo;
	}

	/**
	 * A requested key with no issue is skipped and appears in none of the maps. Every other key is
	 * mapped to the key the loaded issue reports, and that reported key is the one used in
	 * issuesByKey and in the relationship map.
	 */
	public IssueHierarchyResult retrieveFullHierarchy(Collection<String> jpoKeys) throws Exception {

		final Map<String, Issue> issuesByKey = Maps.newHashMap();
		final Map<String, Set<String>> subIssueRelationships = Maps.newHashMap();
		final Map<String, String> jpoToJiraKeyMapping = Maps.newHashMap();

		final Optional<JiraAgileCustomFieldData> jiraAgileData = tryGetAgileData();

		final List<Issue> epicIssues = Lists.newArrayList();
		// Null when agile data is absent, so the null check below leaves epicIssues empty and the
		// epic pass never runs.
		final String epicIssueTypeId = getEpicIssueTypeId(jiraAgileData);
		for (String jpoKey : jpoKeys) {

			Issue issue = issueManager.getIssueObject(jpoKey);
			if (issue == null) {
				continue;
			}

			String jiraKey = issue.getKey();
			jpoToJiraKeyMapping.put(jpoKey, jiraKey);

			issuesByKey.put(jiraKey, issue);
			if (epicIssueTypeId != null && epicIssueTypeId.equals(issue.getIssueTypeObject().getId())) {
				epicIssues.add(issue);
			}

			// The set is created even when the issue has no sub-tasks, so every loaded requested
			// issue gets an entry, possibly an empty one.
			Set<String> subIssueKeys = getSubIssueRelationshipSetForKey(jiraKey, subIssueRelationships);
			handleSubIssues(issue, issuesByKey, subIssueKeys);
		}

		final CustomField epicLinkField = getEpicLinkField(jiraAgileData);
		// The epic search runs only when an epic link field exists and at least one requested
		// issue has the epic type.
		if (epicLinkField != null && epicIssues.size() > 0) {
			String linkedEpicsString = Joiner.on(",").join(
					Iterables.transform(epicIssues, new Function<Issue, String>() {
						@Override
						public String apply(Issue issue) {
							return issue.getKey();
						}
					}));

			// Example: field id 10008 and epics A-1 and A-2 give "cf[10008] IN (A-1,A-2)". The
			// keys are joined unquoted.
			String jql = "cf[" + epicLinkField.getIdAsLong() + "] IN (" + linkedEpicsString + ")";
			SearchResults results = Searches.findIssues(jql);

			for (Issue subEpicIssue : results.getIssues()) {
				// The epic link value is turned into text by concatenation, and that text is the
				// parent key under which the story is recorded.
				String epicKey = "" + subEpicIssue.getCustomFieldValue(epicLinkField);
				String storyKey = subEpicIssue.getKey();
				Set<String> epicSubIssues = getSubIssueRelationshipSetForKey(epicKey, subIssueRelationships);
				epicSubIssues.add(storyKey);

				// Only stories not already collected are added and have their own sub-tasks
				// expanded. A story already in the map keeps its existing entry and is not
				// expanded a second time.
				if (!issuesByKey.containsKey(storyKey)) {
					issuesByKey.put(storyKey, subEpicIssue);
					Set<String> storySubIssues = getSubIssueRelationshipSetForKey(storyKey, subIssueRelationships);
					handleSubIssues(subEpicIssue, issuesByKey, storySubIssues);
				}

			}

		}

		// Built after both passes, so it covers requested issues, sub-tasks and epic children
		// alike.
		final Map<String, IssueInfo> issueInfoByKey = extractIssueInfos(issuesByKey);
		// The result hands out the same mutable maps filled above.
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
		} else {
			return null;
		}
	}

	private String getEpicIssueTypeId(Optional<JiraAgileCustomFieldData> jiraAgileData) {
		if (jiraAgileData.isPresent()) {
			return jiraAgileData.get().getEpicIssueTypeId();
		} else {
			return null;
		}
	}

	/**
	 * Returns absent when the agile add-on is unavailable, or when reading its data throws either
	 * of the two caught exceptions; both are only logged as warnings.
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

		// The base URL is read once and passed to every status icon conversion.
		String baseUrl = ComponentAccessor.getApplicationProperties().getString(APKeys.JIRA_BASEURL);
		Map<String, IssueInfo> infoByIssue = Maps.newHashMap();
		for (Entry<String, Issue> issueLink : issuesByKey.entrySet()) {
			IssueInfo info = getIssueInfo(issueLink.getValue(), baseUrl);
			infoByIssue.put(issueLink.getKey(), info);
		}

		return infoByIssue;
	}

	/**
	 * Arguments in order: worklog total, status, original estimate, remaining estimate, and the
	 * issue's own recorded time spent.
	 */
	private IssueInfo getIssueInfo(Issue issue, String baseURL) {
		return new IssueInfo(getTimeSpent(issue), getStatusData(issue, baseURL), getOriginalEstimate(issue),
				getRemainingEstimate(issue), getTimeSpentOnIssue(issue));
	}

	private StatusData getStatusData(Issue issue, String baseURL) {
		Status status = issue.getStatusObject();
		StatusData retVal = new StatusData(status.getId(), status.getName(),
				IconURLs.adapt(baseURL, status.getIconUrlHtml()));
		// Category key and colour are set only when the host meets the required version. Otherwise
		// they stay unset on the StatusData.
		if (jiraInfo.meetsVersionRequirements(IExtensionInfo.REQUIRED_VERSION_FOR_STATUS_CATEGORY)) {
			StatusCategory cat = status.getStatusCategory();
			retVal.setCategoryKey(cat.getKey());
			retVal.setCategoryColor(cat.getColorName());
		}

		return retVal;
	}

	private static Long getRemainingEstimate(final Issue issue) {
		return issue.getEstimate();
	}

	private static Long getOriginalEstimate(final Issue issue) {
		return issue.getOriginalEstimate();
	}

	private static Long getTimeSpentOnIssue(final Issue issue) {
		return issue.getTimeSpent();
	}

	/**
	 * Returns null when the issue has no worklogs, which keeps it distinct from a logged total of
	 * zero. Example: logs of 3600 and 1800 give 5400.
	 */
	private Long getTimeSpent(Issue issue) {
		Long retVal = null;
		List<Worklog> worklogs = worklogManager.getByIssue(issue);
		for (Worklog worklog : worklogs) {
			if (retVal == null) {
				retVal = 0L;
			}

			long timeSpent = worklog.getTimeSpent();
			retVal += timeSpent;
		}

		return retVal;
	}

	/**
	 * Records every direct sub-task key under the parent's set, but adds the sub-task issue only
	 * if its key is not yet present. It does not descend into the sub-tasks' own sub-tasks.
	 */
	private static void handleSubIssues(Issue issue, Map<String, Issue> issuesByKey, Set<String> subIssueKeys) {

		for (Issue subTaskIssue : issue.getSubTaskObjects()) {
			String subTaskKey = subTaskIssue.getKey();
			subIssueKeys.add(subTaskKey);
			if (issuesByKey.containsKey(subTaskKey)) {
				continue;
			}

			issuesByKey.put(subTaskKey, subTaskIssue);
		}
	}

	/**
	 * Get-or-create: a newly created empty set is stored in the map before it is returned, so
	 * anything the caller adds to it is kept.
	 */
	private static Set<String> getSubIssueRelationshipSetForKey(String key,
			Map<String, Set<String>> subIssueRelationships) {
		Set<String> retVal = subIssueRelationships.get(key);
		if (retVal == null) {
			retVal = Sets.newHashSet();
			subIssueRelationships.put(key, retVal);
		}

		return retVal;
	}

}
