/*
 * Serves per-link status data and progress from prebuilt maps, and adds up time spent over a link
 * and all its descendants. Each lookup first translates the incoming id through jpoToJiraKeyMap,
 * leaving ids without a mapping unchanged. getAggregatedTimeSpentOnLink collects the link's id
 * plus its transitive successors from the issue hierarchy. It then gathers their status data and
 * sums the time spent.
 */
package com.alnono.roadmap.jira.common.components.extension;

import com.google.common.base.Optional;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.extensions.IExtensionLinkData;
import com.alnono.roadmap.common.data.entities.extensions.IExtensionLinkProgress;
import com.alnono.roadmap.common.data.entities.extensions.IExtensionLinkStatusData;

import java.util.Map;
import java.util.Set;

class JiraExtensionData implements IExtensionLinkData {

	private final Map<String, IExtensionLinkProgress> progressMap;
	private final Map<String, IExtensionLinkProgress> fullProgressMap;
	private final Map<String, IExtensionLinkStatusData> statusMap;
	private final IJiraIssueHierarchy issueHierarchy;
	private final Map<String, String> jpoToJiraKeyMap;

	JiraExtensionData(Map<String, IExtensionLinkStatusData> statusMap, IJiraIssueHierarchy issueHierarchy,
			Map<String, IExtensionLinkProgress> progressMap, Map<String, IExtensionLinkProgress> fullProgressMap,
			Map<String, String> jpoToJiraKeyMap) {
		this.progressMap = progressMap;
		this.statusMap = statusMap;
		this.issueHierarchy = issueHierarchy;
		this.fullProgressMap = fullProgressMap;
		this.jpoToJiraKeyMap = jpoToJiraKeyMap;
	}

	@Override
	public IExtensionLinkStatusData getStatusData(String linkId) {
		// The translated key is used for the lookup, so callers may pass either mapped or native
		// ids.
		return statusMap.get(getCorrectLinkKey(linkId));
	}

	@Override
	public IExtensionLinkProgress getFullProgress(String linkId) {
		return fullProgressMap.get(getCorrectLinkKey(linkId));
	}

	@Override
	public IExtensionLinkProgress getProgress(String linkId) {
		return progressMap.get(getCorrectLinkKey(linkId));
	}

	@Override
	public Optional<Long> getAggregatedTimeSpentOnLink(String link) {
		Set<IExtensionLinkStatusData> transitiveClosureStatusData = getTransitiveClosureStatusData(
				getCorrectLinkKey(link));
		// Absent when neither the link nor any descendant has status data. It is present, possibly
		// 0, as soon as one entry exists.
		return Optional.fromNullable(sumTimeSpent(transitiveClosureStatusData));
	}

	private static Long sumTimeSpent(Set<IExtensionLinkStatusData> transitiveWorkLogs) {
		if (transitiveWorkLogs == null || transitiveWorkLogs.isEmpty()) {
			return null;
		}

		// Null time-spent values are skipped. For example, entries with 100, null and 50 give 150.
		long sum = 0;
		for (IExtensionLinkStatusData transitiveWorkLog : transitiveWorkLogs) {
			Long timeSpent = transitiveWorkLog.getTimeSpent();
			if (timeSpent == null) {
				continue; // ignore missing values
			}
			sum += timeSpent;
		}
		return sum;
	}

	private Set<IExtensionLinkStatusData> getTransitiveClosureStatusData(String linkId) {
		Set<IExtensionLinkStatusData> allStatusData = Sets.newHashSet();
		// The link itself is included next to its descendants, so its own time spent counts as
		// well.
		Set<String> linkIds = Sets.newHashSet(linkId);
		// The successors are looked up under the translated key, which is the key the hierarchy is
		// expected to use.
		linkIds.addAll(issueHierarchy.getTransitiveSuccessors(linkId));
		addDataForLinks(allStatusData, linkIds);
		return allStatusData;
	}

	private void addDataForLinks(Set<IExtensionLinkStatusData> allStatusData, Set<String> linkIds) {
		for (String link : linkIds) {
			// Each successor id goes through getStatusData and is therefore translated again. Ids
			// without status data are skipped.
			IExtensionLinkStatusData statusData = getStatusData(link);
			if (statusData != null) {
				// Collecting into a set means the same status object reached through two ids is
				// counted once in the sum.
				allStatusData.add(statusData);
			}
		}
	}

	private String getCorrectLinkKey(String linkId) {
		if (jpoToJiraKeyMap.containsKey(linkId)) {
			return jpoToJiraKeyMap.get(linkId);
		}
		return linkId;
	}
}
