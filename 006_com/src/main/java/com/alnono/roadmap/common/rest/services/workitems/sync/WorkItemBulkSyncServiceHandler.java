/*
 * Syncs the requested work items of one plan to the roadmap extension and answers with one result
 * per requested id plus global warnings and errors. Impl loads the plan's custom stages, their
 * percentages, the planning unit, the plan's work items for the ids and the plan's scheduling
 * solution once, then hands each requested item with these to the extension's work item sync.
 * Messages keyed "sync-time-tracking-disabled" and "sync-story-points-field-missing" are pulled
 * out of each item's messages and reported once as global messages after the loop. A failing item
 * gets an error result and does not stop the others.
 */
package com.alnono.roadmap.common.rest.services.workitems.sync;

import com.google.common.base.Optional;
import com.google.common.base.Throwables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.common.IExtensionLink;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.entities.skills.IStage;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IPlanPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IStageEntityPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IWorkItemEntityPersistence;
import com.alnono.roadmap.common.extensions.IRoadmapExtension;
import com.alnono.roadmap.common.extensions.analytics.AnalyticsExtension;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.VersionIncrementMode;
import com.alnono.roadmap.common.handlers.annotations.AuthorizedPlanFullUserAccess;
import com.alnono.roadmap.common.rest.entities.common.RestBulkItemResult;
import com.alnono.roadmap.common.rest.entities.common.RestItemResult;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessage;
import com.alnono.roadmap.common.rest.entities.workitems.bulk.RestWorkItemBulkSync;
import com.alnono.roadmap.common.scheduling.Scheduling;
import com.alnono.roadmap.common.scheduling.Solution;
import com.alnono.roadmap.common.utils.stages.StagePercentageUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface WorkItemBulkSyncServiceHandler {

	@AuthorizedPlanFullUserAccess(incrementEntityVersion = VersionIncrementMode.Off, incrementPlanVersion = VersionIncrementMode.Off)
	public Response syncWorkitems(EntityContext<IPlan> entityContext, RestWorkItemBulkSync config) throws Exception;

	/**
	 * Keeps only its constructor-given collaborators; each call builds its own result and its own
	 * global message map.
	 */
	static class Impl implements WorkItemBulkSyncServiceHandler {

		private static final Logger LOGGER = LoggerFactory.getLogger(WorkItemBulkSyncServiceHandler.class);

		private final IRoadmapExtension roadmapExtension;
		private final AnalyticsExtension analyticsExtension;
		private final IPlanPersistence planPersistence;
		private final IWorkItemEntityPersistence workItemPersistence;
		private final IStageEntityPersistence stagePersistence;

		public Impl(IRoadmapExtension roadmapExtension, AnalyticsExtension analyticsExtension,
				IPlanPersistence planPersistence, IWorkItemEntityPersistence workItemPersistence,
				IStageEntityPersistence stagePersistence) {
			this.roadmapExtension = roadmapExtension;
			this.analyticsExtension = analyticsExtension;
			this.planPersistence = planPersistence;
			this.workItemPersistence = workItemPersistence;
			this.stagePersistence = stagePersistence;
		}

		@Override
		public Response syncWorkitems(EntityContext<IPlan> entityContext, RestWorkItemBulkSync config) throws Exception {

			// The analytics event goes out before anything is loaded, so it is sent even when the
			// sync later fails; the item count is null when no ids were given.
			analyticsExtension.publishSyncWorkItemsEvent(config.getSyncAssignee(), config.getSyncDueDate(),
					config.getSyncEstimates(), config.getIds() != null ? Integer.valueOf(config.getIds().size())
							: null);

			String planId = entityContext.getEntityId();
			List<IStage> stages = stagePersistence.listCustom(planId);
			// Stages and their percentages are computed once here and passed unchanged to every
			// item's sync.
			Map<String, Double> stagePercentages = StagePercentageUtil.computeStagePercentages(stages);
			String planningUnit = planPersistence.getPlanConfiguration(planId).getPlanningUnit();
			List<? extends IWorkItem> workItems = workItemPersistence.listPlainWorkItemsForPlanForIds(planId,
					config.getIds(), false);

			// Requested ids are looked up anywhere in the returned item trees; an id with no match
			// has no entry, so idToWorkItemMap.get passes null to the extension for it.
			Map<String, IWorkItem> idToWorkItemMap = mapIdsToWorkItems(workItems, config.getIds());
			Optional<Solution> solution = Scheduling.getSolutionForPlan(planId);

			final RestBulkItemResult result = new RestBulkItemResult();

			// When due date sync is asked for, a missing solution or one without a plan solution
			// adds one global warning; the items are still synced.
			if (config.getSyncDueDate()) {
				if (!solution.isPresent() || (solution.isPresent() && solution.get().getPlanSolution() == null)) {
					LOGGER.warn("Cannot sync estimates to JIRA because there is no solution.");
					result.addGlobalWarning(new RestMessage("warning", "sync-estimates-no-solution"));
				}
			}

			// Duplicate links are checked over the resolved items only, before any item is synced.
			List<RestMessage> multipleLinkWarnings = checkForDuplicateIssueLinks(idToWorkItemMap);
			if (multipleLinkWarnings != null) {
				result.addGlobalWarnings(multipleLinkWarnings);
			}

			// Collects the global-only messages across all items, keyed by message text, so each
			// key is reported once however many items raise it.
			Map<String, RestMessage> globalMessages = Maps.newHashMap();
			// A null id list gives an empty loop, so the answer then has no item results.
			for (String id : config.getIds() != null ? config.getIds() : Lists.<String>newArrayList()) {
				List<RestMessage> warnings = Lists.newArrayList();

				try {
					// With no roadmap extension every requested id still gets a result, with
					// neither error nor warnings.
					if (roadmapExtension != null) {
						List<RestMessage> messages = roadmapExtension.getWorkitemExtension().syncToExtention(
								idToWorkItemMap.get(id), config, planningUnit, stages, stagePercentages, solution);
						if (messages != null) {
							List<RestMessage> clearedMessages = aggregateMessages(globalMessages, messages);
							if (clearedMessages != null) {
								warnings.addAll(clearedMessages);
							}
						}
					}
					// Warnings are null rather than an empty list when nothing was left after
					// aggregation.
					result.addResult(new RestItemResult(id, null, warnings.size() > 0 ? warnings : null));
				} catch (Exception e) {
					LOGGER.warn("Failed to sync issue " + idToWorkItemMap.get(id) + " to JIRA.", e);

					// Any exception is caught per item, so the remaining ids are still processed;
					// the error text is the root cause's message, or "Unknown exception" when it
					// has none.
					Throwable rootCause = Throwables.getRootCause(e);
					String message = rootCause != null ? rootCause.getMessage() : null;
					result.addResult(new RestItemResult(id, message != null ? message : "Unknown exception"));
				}
			}

			// Add global messages for time tracking disabled and
			// missing story points field issues
			for (RestMessage message : globalMessages.values()) {
				// Global messages of type "error" become global errors, all others global
				// warnings; the hash map's iteration order sets their order in the answer.
				if (message.getType().equals("error")) {
					result.addGlobalError(message);
				} else {
					result.addGlobalWarning(message);
				}
			}

			return entityContext.ok(result);

		}

		/**
		 * Moves messages whose text is one of the two filter keys into globalMessages, keeping the
		 * first one seen per key, and returns the rest. Example: [sync-time-tracking-disabled,
		 * other] adds the first to the map if its key is absent and returns [other]; a list
		 * holding only filtered messages returns null.
		 */
		private static final List<RestMessage> aggregateMessages(Map<String, RestMessage> globalMessages,
				List<RestMessage> messages) {

			List<RestMessage> clearedMessages = Lists.newArrayList();
			Set<String> messagesFilter = Sets.newHashSet("sync-time-tracking-disabled",
					"sync-story-points-field-missing");

			for (RestMessage message : messages) {
				String plainMessage = message.getMessage();
				if (messagesFilter.contains(plainMessage)) {
					if (!globalMessages.containsKey(plainMessage)) {
						globalMessages.put(plainMessage, message);
					}
				} else {
					clearedMessages.add(message);
				}
			}

			return clearedMessages.size() > 0 ? clearedMessages : null;
		}

		/**
		 * Gives an empty map when requiredIds is null or empty, without looking at the items;
		 * otherwise merges the matches found in each item's tree.
		 */
		private static final Map<String, IWorkItem> mapIdsToWorkItems(List<? extends IWorkItem> workItems,
				List<String> requiredIds) {
			Map<String, IWorkItem> retVal = new HashMap<>();
			if (requiredIds != null && requiredIds.size() > 0) {
				for (IWorkItem workItem : workItems) {
					retVal.putAll(mapAllChildIds(workItem, requiredIds));
				}
			}
			return retVal;
		}

		/**
		 * Walks the whole subtree depth first: each child is checked, then its own subtree, and
		 * the item itself last. Example: root R with child C and grandchild G, with requiredIds
		 * [R, G], gives {R, G}.
		 */
		private static final Map<String, IWorkItem> mapAllChildIds(IWorkItem workItem, List<String> requiredIds) {
			Map<String, IWorkItem> retVal = new HashMap<>();
			for (IWorkItem child : workItem.getChildren()) {
				if (requiredIds.contains(child.getId())) {
					retVal.put(child.getId(), child);
				}
				retVal.putAll(mapAllChildIds(child, requiredIds));
			}

			if (requiredIds.contains(workItem.getId())) {
				retVal.put(workItem.getId(), workItem);
			}

			return retVal;
		}

		/**
		 * Counts each extension link across all resolved items and warns once for each link seen
		 * more than once, with the link as the message data. Example: items with links [L1, L2],
		 * [L1] and [L1] give one warning for L1. Warning order follows the map's iteration order;
		 * returns null when there are no duplicates.
		 */
		private static final List<RestMessage> checkForDuplicateIssueLinks(Map<String, IWorkItem> workItemMap) {
			List<RestMessage> retVal = Lists.newArrayList();
			Set<String> links = Sets.newHashSet();
			Set<String> duplicates = Sets.newHashSet();
			for (IWorkItem item : workItemMap.values()) {
				for (IExtensionLink link : item.getExtensionLinks()) {
					String extensionLink = link.getExtensionLink();
					if (links.contains(extensionLink)) {
						if (!duplicates.contains(extensionLink)) {
							RestMessage msg = new RestMessage("warning", "sync-duplicate-issue-link");
							msg.setData(extensionLink);
							retVal.add(msg);
							duplicates.add(extensionLink);
						}
					} else {
						links.add(extensionLink);
					}
				}
			}
			return retVal.size() > 0 ? retVal : null;
		}

	}

}
