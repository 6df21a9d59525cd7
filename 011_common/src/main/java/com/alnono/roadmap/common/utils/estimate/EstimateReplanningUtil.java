/*
 * Replans work-item estimates from extension progress: applySuggestions keeps the plan's
 * assignable items, gathers their extension links, fetches one full progress per link through the
 * WorkItemExtension, asks EstimateSuggestionUtil for a suggestion per work item, and writes each
 * suggestion in Replanning data mode. The only instance state is the three collaborators set in
 * the constructor, and it is used by the fetch and store steps alone.
 */
package com.alnono.roadmap.common.utils.estimate;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.common.DataMode;
import com.alnono.roadmap.common.data.entities.common.IExtensionLink;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.entities.workitems.WorkItemExtensionLinkData;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioEstimatePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.extensions.workitems.ProgressConfiguration;
import com.alnono.roadmap.common.extensions.workitems.ProgressData;
import com.alnono.roadmap.common.extensions.workitems.WorkItemExtension;
import com.alnono.roadmap.common.rest.entities.progress.RestProgressConfiguration;
import com.alnono.roadmap.common.rest.entities.workitems.RestEstimate;
import com.alnono.roadmap.common.rest.services.workitems.constraints.WorkItemConstraintChecker;
import com.alnono.roadmap.common.utils.stages.StagePercentageUtil;
import com.alnono.util.RmUtils;

import java.util.Map;
import java.util.Set;

public class EstimateReplanningUtil
{

	private static final Log LOGGER = Log.with(EstimateSuggestionUtil.class);

	private final PortfolioWorkItemPersistence workItemPersistence;
	private final PortfolioEstimatePersistence estimatePersistence;
	private final WorkItemExtension workItemExtension;

	public EstimateReplanningUtil(PortfolioWorkItemPersistence workItemPersistence, PortfolioEstimatePersistence estimatePersistence,
			WorkItemExtension workItemExtension)
	{
		this.workItemPersistence = workItemPersistence;
		this.estimatePersistence = estimatePersistence;
		this.workItemExtension = workItemExtension;
	}

	/**
	 * Computes how to adapt the estimates to the new progress
	 * 
	 * @param plan
	 *            the plan build with current and replanning estimates
	 * @param suggestionMode
	 *            the mode of suggestions to apply
	 * @throws Exception
	 */
	public void applySuggestions(IPlan plan, SuggestionMode suggestionMode) throws Exception
	{
		// only assignable workitems will be considered for replanning
		Set<IWorkItem> assignableWorkItems = getAssignableWorkItems(plan);

		// load progresses
		Map<String, Set<String>> itemIdToLinks = getItemIdToExtensionLinks(assignableWorkItems);
		// The progress configuration comes from the plan's own configuration and decides how the
		// extension computes each link's progress.
		RestProgressConfiguration progressConfiguration = RestProgressConfiguration.from(plan.getPlanConfiguration());
		Map<String, ProgressData> progressMap = getLinkProgresses(itemIdToLinks, progressConfiguration);

		// compute suggestions
		Map<String, EstimateReplanningSuggestion> suggestions = computeSuggestions(plan, progressMap, suggestionMode);

		// Storing starts only after every suggestion is computed, so a failure during computation
		// writes nothing.
		storeSuggestions(suggestions);
	}

	/**
	 * Maps each work item id to the set of its extension link strings; an item without extension
	 * links never reaches the add call and so gets no key.
	 */
	private static Map<String, Set<String>> getItemIdToExtensionLinks(Set<IWorkItem> workItems)
	{
		Map<String, Set<String>> itemToLinks = Maps.newHashMap();
		for (IWorkItem workItem : workItems)
		{
			for (IExtensionLink extensionLink : workItem.getExtensionLinks())
			{
				RmUtils.addToKeyedSets(itemToLinks, workItem.getId(), extensionLink.getExtensionLink());
			}
		}
		return itemToLinks;
	}

	/**
	 * An item whose constraint check throws is logged and left out instead of aborting the whole
	 * replanning run.
	 */
	private static Set<IWorkItem> getAssignableWorkItems(IPlan plan)
	{
		Set<IWorkItem> assignable = Sets.newHashSet();
		for (IWorkItem workItem : plan.getWorkItems())
		{
			try
			{
				if (WorkItemConstraintChecker.isAssignable(workItem))
				{
					assignable.add(workItem);
				}
			}
			catch (Exception ex)
			{
				LOGGER.warn(String.format("Unable to compute suggestions for workitem '%s'.", workItem.getId()), ex);
			}
		}
		return assignable;
	}

	private Map<String, ProgressData> getLinkProgresses(Map<String, Set<String>> itemToLinks, ProgressConfiguration progressConfiguration)
			throws Exception
	{
		// map extension links to progresses
		Set<String> merged = RmUtils.mergeToSet(itemToLinks.values());
		// All links of all items are resolved in one extension call over the merged set, so a link
		// shared by several items is fetched once.
		WorkItemExtensionLinkData extensionLinkData = workItemExtension.getExtensionLinkData(progressConfiguration, merged);
		Map<String, ProgressData> map = Maps.newHashMap();
		for (String link : merged)
		{
			// Every merged link gets an entry, and whatever getFullProgress returns is stored as
			// is.
			ProgressData fullProgress = extensionLinkData.getFullProgress(link);
			map.put(link, fullProgress);
		}
		return map;
	}

	private void storeSuggestions(Map<String, EstimateReplanningSuggestion> suggestions) throws Exception
	{
		for (String workItemId : suggestions.keySet())
		{
			EstimateReplanningSuggestion suggestion = suggestions.get(workItemId);
			// A null total leaves the stored total estimate untouched; stage and skill estimates
			// are written for every key present in their maps.
			if (suggestion.getTotalEstimate() != null)
			{
				estimatePersistence.setTotalEstimate(workItemId, new RestEstimate(suggestion.getTotalEstimate()),
						DataMode.Replanning);
			}

			for (String stageId : suggestion.getStageEstimates().keySet())
			{
				estimatePersistence.setStageEstimate(workItemId, stageId, suggestion.getStageEstimates().get(stageId), DataMode.Replanning);
			}

			for (String skillId : suggestion.getSkillEstimates().keySet())
			{
				estimatePersistence.setSkillEstimate(workItemId, skillId, suggestion.getSkillEstimates().get(skillId), DataMode.Replanning);
			}

			// A null status means the work item's replanning status is not changed.
			if (suggestion.getStatus() != null)
			{
				workItemPersistence.setReplanningStatus(workItemId, suggestion.getStatus());
			}
		}
	}

	/**
	 * Stage percentages are computed once per plan and shared by all items; items for which
	 * EstimateSuggestionUtil returns null are absent from the result and are therefore never
	 * stored.
	 */
	private static Map<String, EstimateReplanningSuggestion> computeSuggestions(IPlan plan,
			Map<String, ProgressData> linkProgressMap, SuggestionMode suggestionMode)
	{
		Map<String, Double> stagePercentages = StagePercentageUtil.computeStagePercentages(plan.getStages());
		Map<String, EstimateReplanningSuggestion> suggestions = Maps.newHashMap();
		// This loops over all items, while the progress map holds only the links of assignable
		// items.
		for (IWorkItem workItem : plan.getWorkItems())
		{
			// Items that were not assignable are passed here too, but none of their links were
			// loaded into the progress map.
			EstimateReplanningSuggestion suggestion = EstimateSuggestionUtil.computeEstimateSuggestions(plan, workItem, linkProgressMap,
					stagePercentages, suggestionMode);
			if (suggestion != null)
			{
				suggestions.put(workItem.getId(), suggestion);
			}
		}
		return suggestions;
	}

}
