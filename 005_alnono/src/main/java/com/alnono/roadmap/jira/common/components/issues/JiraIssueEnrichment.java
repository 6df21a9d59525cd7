/*
 * Attaches Jira-derived progress and status to a tree of plan work items. enrich gathers the ids
 * of the items, their descendants and all their ancestors. It loads the plan and the Jira issue
 * keys linked to those items, fetches those issues with their sub-issues, and sums each issue's
 * worklogs against the plan's two replanning dates. Those sums are combined with stored remaining
 * and original estimates into per-item progress. Each Jira link on an item also gets a status
 * record with summed sub-issue time. Results are written onto the passed items and their links,
 * and nothing is returned.
 */
package com.alnono.roadmap.jira.common.components.issues;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.properties.APKeys;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.issue.status.category.StatusCategory;
import com.atlassian.jira.issue.worklog.Worklog;
import com.atlassian.jira.issue.worklog.WorklogManager;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.data.entities.extensions.IExtensionLink;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PlanInfo;
import com.alnono.roadmap.common.rest.entities.workitems.RestStatusInfo;
import com.alnono.roadmap.common.rest.entities.workitems.RestWorkItemProgress;
import com.alnono.roadmap.common.rest.entities.workitems.RestWorklog;
import com.alnono.roadmap.common.utils.time.WorkLogUtil;
import com.alnono.roadmap.jira.common.components.utils.IconURLs;
import com.alnono.roadmap.jira.common.components.utils.JiraInfo;
import com.alnono.roadmap.jira.common.components.utils.JiraIssueRetrievals;
import com.alnono.roadmap.jira.common.components.utils.JiraTimeZoneUtil;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class JiraIssueEnrichment {

	/**
	 * Changes the given items in place and returns early on an empty list or an unknown plan id.
	 * It throws when an item has an estimate but the plan's planning unit is neither days nor
	 * hours.
	 */
	public static void enrich(String planId, List<IWorkItem> workItems) throws Exception {
		// cancel if we have no work items to enrich
		if (workItems.size() < 1) {
			return;
		}

		// Ancestor ids are included so that links and estimates are also loaded for parents
		// outside the passed list, which later receive parent progress entries.
		Set<String> workItemIds = flatIdListWithParents(workItems);

		PlanInfo planInfo = Context.getPersistenceLayer().plans().getPlanInfo(planId);
		if (planInfo == null) {
			return;
		}

		Map<String, Set<String>> jiraLinksPerWorkItemId = Context.getPersistenceLayer().workItems()
				.getExtensionLinksForWorkitemsWithChildren(planInfo.getId(), JiraIssueLinkAccessor.JIRA_ISSUE_LINK_KEY,
						workItemIds);
		// The linked issue keys of all items, deduplicated, are fetched in a single retrieval.
		Set<String> overallJiraLinks = union(jiraLinksPerWorkItemId);

		// retrieve all linked Jira issues together with their sub issues
		JiraIssueRetrievals.IssueHierarchyResult issueHierarchyResult = JiraIssueRetrievals
				.retrieveFullHierarchy(overallJiraLinks);

		IPlan plan = Context.getPersistenceLayer().plans().get(planInfo.getId());
		// Either replanning date stays null when the plan lacks it, and that null travels through
		// the time zone helper into the worklog range checks.
		Date lastReplanning = null;
		if (plan.getDate().isPresent()) {
			lastReplanning = new Date(plan.getDate().get());
		}

		Date currentReplanning = null;
		if (plan.getReplanningDate().isPresent()) {
			currentReplanning = new Date(plan.getReplanningDate().get());
		}


		// we need to offset the roadplaner time zone set at replanning and the jira server time zone.
		TimeZone jiraTimeZone = JiraTimeZoneUtil.getJiraDefaultTimeZone();
		// Both dates are shifted before getJiraIssueInfo uses them, because the ranges there are
		// compared against Jira worklog start dates.
		lastReplanning = JiraTimeZoneUtil.removeTimeZoneOffset(lastReplanning,
				jiraTimeZone);
		currentReplanning = JiraTimeZoneUtil.removeTimeZoneOffset(
				currentReplanning, jiraTimeZone);

		String baseUrl = ComponentAccessor.getApplicationProperties().getString(APKeys.JIRA_BASEURL);
		WorklogManager worklogManager = ComponentAccessor.getWorklogManager();

		// Keyed by Jira issue key and covering linked issues and their sub-issues alike; each
		// issue is computed once even when several items share it.
		Map<String, IssueInfo> infoByIssue = Maps.newHashMap();
		for (Map.Entry<String, Issue> issueLink : issueHierarchyResult.getIssuesByKey().entrySet()) {
			IssueInfo info = getJiraIssueInfo(issueLink.getValue(), lastReplanning, currentReplanning, baseUrl,
					worklogManager);
			infoByIssue.put(issueLink.getKey(), info);
		}
		
		// Both estimate maps are keyed by work item id and may lack ids; a missing entry leaves
		// that estimateSum unset.
		Map<String, Double> totalEstimates = Context.getPersistenceLayer().workItems().getTotalRemainingEstimates(planInfo.getId(), workItemIds);
		Map<String, Double> originalEstimates = Context.getPersistenceLayer().workItems().getTotalOriginalEstimates(planInfo.getId(), workItemIds);

		Map<String, WorkItemProgress> progresses = computeProgresses(totalEstimates, originalEstimates, workItemIds,
				jiraLinksPerWorkItemId, infoByIssue, issueHierarchyResult.getSubIssueRelationships(), plan
						.getPlanConfiguration().getPlanningUnit());

		// The flattened map holds the passed items and their descendants but not their ancestors,
		// which are reached only through getParentPrograe.
		Map<String, IWorkItem> flatWorkItemMap = flatten(workItems);
		setProgressesOnWorkitems(flatWorkItemMap, progresses);
		setStatiOnWorkItems(flatWorkItemMap, infoByIssue, issueHierarchyResult.getSubIssueRelationships());
	}

	/**
	 * Depth-first walk keyed by id: a later item with the same id replaces an earlier one, and a
	 * null child list ends the recursion.
	 */
	private static Map<String, IWorkItem> flatten(List<? extends IWorkItem> workItems) {
		Map<String, IWorkItem> flatWorkItemMap = Maps.newHashMap();
		if (workItems != null) {
			for (IWorkItem item : workItems) {
				flatWorkItemMap.put(item.getId(), item);
				flatWorkItemMap.putAll(flatten(item.getChildren()));
			}
		}
		return flatWorkItemMap;
	}

	/**
	 * Collects each item's id, every id up its parent chain, and the same for every descendant.
	 * Example: passing only C, whose parent is B under root A, yields {C, B, A}.
	 */
	private static Set<String> flatIdListWithParents(List<? extends IWorkItem> list) {
		Set<String> retVal = Sets.newHashSet();
		if (list != null) {
			for (IWorkItem item : list) {
				retVal.add(item.getId());
				retVal.addAll(flatParentList(item));
				retVal.addAll(flatIdListWithParents(item.getChildren()));
			}
		}
		return retVal;
	}

	private static Set<String> flatParentList(IWorkItem item) {
		Set<String> retVal = Sets.newHashSet();
		if (item.getParent() != null) {
			retVal.add(item.getParent().getId());
			retVal.addAll(flatParentList(item.getParent()));
		}
		return retVal;
	}

	private static Set<String> union(Map<String, Set<String>> input) {
		Set<String> retVal = Sets.newHashSet();
		for (Set<String> entries : input.values()) {
			retVal.addAll(entries);
		}
		return retVal;
	}

	/**
	 * Callers must pass only keys present in linksPerWorkItem, since the looked-up set is iterated
	 * directly; links without a sub-issue entry add nothing.
	 */
	private static Set<String> unionIssuesForWorkItem(String workItemKey,
			Map<String, Set<String>> linksPerWorkItem, Map<String, Set<String>> subIssueRelationships) {
		Set<String> retVal = Sets.newHashSet();
		for (String link : linksPerWorkItem.get(workItemKey)) {
			Set<String> subItems = subIssueRelationships.get(link);
			if (subItems != null) {
				retVal.addAll(subItems);
			}
		}
		return retVal;
	}

	private static IssueInfo getJiraIssueInfo(Issue issue, Date lastReplanning, Date currentReplanning, String baseURL,
			WorklogManager worklogManager) {
		IssueInfo retVal = new IssueInfo();
		retVal.worklogData = getTimeSpent(issue, lastReplanning, currentReplanning, worklogManager);
		retVal.status = getStatusData(issue, baseURL);
		return retVal;
	}

	/**
	 * Category key and color stay null below Jira 6.2, and setStatiOnWorkItems then falls back to
	 * status ids.
	 */
	private static StatusData getStatusData(Issue issue, String baseURL) {
		StatusData retVal = new StatusData();

		Status status = issue.getStatusObject();

		retVal.id = status.getId();
		retVal.name = status.getName();
		retVal.iconUrl = IconURLs.adapt(baseURL, status.getIconUrlHtml());

		// do only marshall if we have jira 6.2 and above
		if (JiraInfo.meetsVersionRequirements(6.2)) {
			StatusCategory cat = status.getStatusCategory();
			retVal.categoryKey = cat.getKey();
			retVal.categoryColor = cat.getColorName();
		}

		return retVal;
	}

	/**
	 * Logged seconds summed per issue; the three counters differ only in which range of worklog
	 * start dates they accept.
	 */
	private static class WorklogData {
		public long timeSpentTotal = 0;
		public long timeSpentSinceLastReplanning = 0;
		public long timeSpentBetweenReplannings = 0;
	}

	private static WorklogData getTimeSpent(Issue issue, Date lastReplanning, Date currentReplanning,
			WorklogManager worklogManager) {
		WorklogData retVal = new WorklogData();

		List<Worklog> worklogs = worklogManager.getByIssue(issue);
		for (Worklog worklog : worklogs) {
			long timeSpent = worklog.getTimeSpent();
			Date startDate = worklog.getStartDate();

			retVal.timeSpentTotal += timeSpent;
			// The between-replannings sum bounds the range by both dates, while the
			// since-last-replanning sum passes null as an open upper bound.
			retVal.timeSpentBetweenReplannings += WorkLogUtil.getAmountInRange(lastReplanning, currentReplanning,
					startDate, timeSpent);
			retVal.timeSpentSinceLastReplanning += WorkLogUtil.getAmountInRange(lastReplanning, null, startDate,
					timeSpent);
		}

		return retVal;
	}

	/**
	 * Boxed so null can mean no estimate or no linked issue; generateRestProgress copies the
	 * values as they are.
	 */
	private static class EstimateTypeProgress {
		public Long timeSpent;
		public Long estimateSum;
	}

	/**
	 * current pairs the remaining estimate with time since the last replanning; original pairs the
	 * original estimate with total time.
	 */
	private static class WorkItemProgress {
		public EstimateTypeProgress current;
		public EstimateTypeProgress original;
	}

	private static class IssueInfo {
		public WorklogData worklogData;
		public StatusData status;
	}

	private static class StatusData {
		public String id;
		public String name;
		public String iconUrl;
		public String categoryKey;
		public String categoryColor;
	}

	private static Map<String, WorkItemProgress> computeProgresses(Map<String, Double> totalEstimates,
			Map<String, Double> originalEstimates, Set<String> workItemIds,
			Map<String, Set<String>> linksPerWorkItem, Map<String, IssueInfo> infoByIssue,
			Map<String, Set<String>> subIssueRelationships, String planningUnit) throws Exception {

		
		Map<String, WorkItemProgress> retVal = Maps.newHashMap();

		// Items without Jira links still get an entry, but their timeSpent stays null because
		// hasIssueLinks is false.
		for (String workItemId : workItemIds) {
			long timeSpentSinceLastReplanning = 0;
			long timeSpentTotal = 0;
			boolean hasIssueLinks = linksPerWorkItem.containsKey(workItemId);
			if (hasIssueLinks) {
				Set<String> linksAndSubItems = unionIssuesForWorkItem(workItemId, linksPerWorkItem,
						subIssueRelationships);
				WorklogData worklogSum = createWorklogSum(linksAndSubItems, infoByIssue);
				timeSpentSinceLastReplanning = worklogSum.timeSpentSinceLastReplanning;
				timeSpentTotal = worklogSum.timeSpentTotal;
			}

			Double totalEstimate = totalEstimates.get(workItemId);
			Double originalEstimate = originalEstimates.get(workItemId);

			WorkItemProgress progress = new WorkItemProgress();
			progress.current = getProgressInfoForEstimateType(totalEstimate, planningUnit,
					timeSpentSinceLastReplanning, hasIssueLinks);
			progress.original = getProgressInfoForEstimateType(originalEstimate, planningUnit,
					timeSpentTotal, hasIssueLinks);

			if (progress.current == null && progress.original == null) {
				continue;
			} else {
				retVal.put(workItemId, progress);
			}
		}

		return retVal;
	}

	/**
	 * Converts the estimate to seconds on an eight-hour day, so 2.5 days gives 2.5*8*3600 = 72000
	 * and 1.5 hours gives 5400; the cast drops fractions. The unit is checked only when an
	 * estimate exists, so an unknown unit throws only then.
	 */
	private static EstimateTypeProgress getProgressInfoForEstimateType(Double estimate, String planningUnit,
			Long timeSpentOnIssue, boolean computeActualProgress) throws Exception {

		EstimateTypeProgress retVal = new EstimateTypeProgress();

		if (estimate != null) {
			double totalEstimateInSeconds;

			if ("days".equals(planningUnit)) {
				totalEstimateInSeconds = estimate * 8 * 60 * 60; // assuming days
			} else if ("hours".equals(planningUnit)) {
				totalEstimateInSeconds = estimate * 60 * 60; // assuming hours
			} else {
				throw new Exception("Unknown planning unit '" + planningUnit + "'");
			}

			retVal.estimateSum = (long) totalEstimateInSeconds;
		}

		if (computeActualProgress) {
			retVal.timeSpent = timeSpentOnIssue;
		}

		return retVal;
	}

	private static void setProgressesOnWorkitems(Map<String, IWorkItem> workItems,
			Map<String, WorkItemProgress> progresses) {
		// Every flattened item receives a progress object, empty when it has no computed entry,
		// plus one parent entry per ancestor missing from the map.
		for (IWorkItem item : workItems.values()) {
			RestWorkItemProgress progress = generateRestProgress(progresses.get(item.getId()));

			for (RestWorkItemProgress parentProgress : getParentPrograe(workItems, item, progresses)) {
				progress.addParent(parentProgress);
			}

			item.setProgress(progress);
		}
	}

	/**
	 * Climbs the parent chain and stops at the first ancestor that is in the flattened map.
	 * Example: for C under B under A, with only C passed, it returns B's progress and then A's,
	 * each tagged with its id.
	 */
	private static List<RestWorkItemProgress> getParentPrograe(Map<String, IWorkItem> workItems, IWorkItem item,
			Map<String, WorkItemProgress> progresses) {
		List<RestWorkItemProgress> retVal = Lists.newArrayList();
		if (item.getParent() != null && !workItems.containsKey(item.getParent().getId())) {
			RestWorkItemProgress parentProgress = generateRestProgress(progresses.get(item.getParent().getId()));
			parentProgress.setId(item.getParent().getId());
			retVal.add(parentProgress);
			retVal.addAll(getParentPrograe(workItems, item.getParent(), progresses));
		}
		return retVal;
	}

	private static RestWorkItemProgress generateRestProgress(WorkItemProgress progress) {
		RestWorkItemProgress retVal = new RestWorkItemProgress();
		if (progress != null) {
			if (progress.current != null) {
				retVal.setTimeSpent(progress.current.timeSpent);
				retVal.setEstimateSum(progress.current.estimateSum);
			}

			if (progress.original != null) {
				retVal.setOriginalTimeSpent(progress.original.timeSpent);
				retVal.setOriginalEstimateSum(progress.original.estimateSum);
			}
		}
		return retVal;
	}

	/**
	 * Only links whose key was retrieved get status info; other extension links and unknown issues
	 * are left untouched.
	 */
	private static void setStatiOnWorkItems(Map<String, IWorkItem> workItems,
			Map<String, IssueInfo> infoByIssue, Map<String, Set<String>> subIssueRelationship) {
		for (IWorkItem item : workItems.values()) {
			if (item.getExtensionLinks() != null) {
				for (IExtensionLink link : item.getExtensionLinks()) {
					String linkIssueKey = link.getExtensionLink();
					IssueInfo issueInfo = infoByIssue.get(linkIssueKey);
					if (issueInfo != null) {
						Set<String> subIssues = subIssueRelationship.get(linkIssueKey);
						// Sums time over the sub-issue set recorded for this issue key, and that
						// sum feeds all three time figures of the status.
						WorklogData worklogSum = createWorklogSum(subIssues, infoByIssue);

						RestStatusInfo statusInfo = new RestStatusInfo(issueInfo.status.id, issueInfo.status.name,
								issueInfo.status.iconUrl, issueInfo.status.categoryKey, issueInfo.status.categoryColor,
								worklogSum.timeSpentSinceLastReplanning, worklogSum.timeSpentTotal,
								worklogSum.timeSpentBetweenReplannings);

						for (String issueKey : subIssues) {
							IssueInfo subIssueInfo = infoByIssue.get(issueKey);
							if (subIssueInfo != null) {
								// Sub-issues with no logged time are left out of the worklog list.
								if (subIssueInfo.worklogData.timeSpentSinceLastReplanning
										+ subIssueInfo.worklogData.timeSpentTotal > 0) {
									RestWorklog log = new RestWorklog(issueKey);
									log.setTimeSpent(subIssueInfo.worklogData.timeSpentSinceLastReplanning);
									log.setTimeSpentTotal(subIssueInfo.worklogData.timeSpentTotal);
									statusInfo.addWorklog(log);
								}
							}
						}

						// determine whether the issue has already been solved
						// with jira 6.2 and above we have status categories to check upon
						// if not we fall back on fixed status ids
						if (JiraInfo.meetsVersionRequirements(6.2)) {
							statusInfo.setDone("done".equals(statusInfo.getStatusCategory()));
						} else {
							statusInfo.setDone("5".equals(statusInfo.getStatusId())
									|| "6".equals(statusInfo.getStatusId())
									|| "10000".equals(statusInfo.getStatusId()));
						}
						link.setStatusInfo(statusInfo);
					}
				}
			}
		}
	}

	/**
	 * Keys missing from issueInfos add nothing, and an empty set yields all-zero totals.
	 */
	private static WorklogData createWorklogSum(Set<String> issueKeys, Map<String, IssueInfo> issueInfos) {
		WorklogData retVal = new WorklogData();
		for (String issueKey : issueKeys) {
			IssueInfo issueInfo = issueInfos.get(issueKey);
			if (issueInfo != null) {
				retVal.timeSpentSinceLastReplanning += issueInfo.worklogData.timeSpentSinceLastReplanning;
				retVal.timeSpentTotal += issueInfo.worklogData.timeSpentTotal;
				retVal.timeSpentBetweenReplannings += issueInfo.worklogData.timeSpentBetweenReplannings;
			}
		}
		return retVal;
	}
}
