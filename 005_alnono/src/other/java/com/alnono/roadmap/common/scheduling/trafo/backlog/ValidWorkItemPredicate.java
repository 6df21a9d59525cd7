package com.alnono.roadmap.common.scheduling.trafo.backlog;

import com.google.common.base.Predicate;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.workitems.IEstimate;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.entities.workitems.WorkItems;

import java.util.Set;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Rejects null items, types other than epic and story, items without a sort order and items with
 * no positive estimate, checked in that order.
 */
class ValidWorkItemPredicate implements Predicate<IWorkItem> {

	private static final Logger LOGGER = LoggerFactory.getLogger(ValidWorkItemPredicate.class);

	// only epics and stories are regarded for scheduling
	private static final Set<Integer> CONSIDERED_WORK_ITEM_TYPES = Sets.newHashSet(WorkItems.Types.EPIC,
			WorkItems.Types.STORY);

	@Override
	public boolean apply(IWorkItem input) {

		// check if any of the estimate items is positive (maybe we ignore this
		// and allow Epics without estimations to begin with)
		// maybe ignore sub tasks that are not bound to their epic.
		// check also if input.getTeam() is part of given resource groups, since
		// in transformation we ignore items with unknown resource group
		// assignments

		if (input == null) {
			LOGGER.debug("encountered null item");
			return false;
		}

		// A null type is not in the set, so such an item is rejected as well.
		if (!CONSIDERED_WORK_ITEM_TYPES.contains(input.getType())) {
			LOGGER.debug("work item type not considered: {}", input.getType());
			return false;
		}

		String title = input.getTitle();
		if (input.getSortOrder() == null) {
			LOGGER.debug("item {} has no sort order - ignored", title);
			return false;
		}

		// maybe we need to exclude 0 estimates from processing, since the team
		// doesn't plan obviously to work on it ever
		// -> in any case, it is currently not planable as an epic, so it must
		// be ignored
		// in future an item can be a container for an excluded work item type
		// (e.g. a bug)
		if (!hasPositiveEstimations(input)) {
			LOGGER.debug("item {} has no positive estimations - ignored", title);
			return false;
		}

		LOGGER.debug("item {} is a valid work item for scheduling", title);
		return true;
	}

	private static boolean hasPositiveEstimations(IWorkItem workItem) {

		// A missing total adds a null element, which isPositiveEstimation rejects; stage and skill
		// estimates join it, and one positive value anywhere keeps the item.
		Set<IEstimate> allEstimates = Sets.newHashSet(workItem.getCurrentEstimates().getTotal().orNull());
		allEstimates.addAll(workItem.getCurrentEstimates().getStages());
		allEstimates.addAll(workItem.getCurrentEstimates().getSkills());
		for (IEstimate estimate : allEstimates) {
			if (isPositiveEstimation(estimate)) {
				return true;
			}
		}

		return false;
	}

	private static boolean isPositiveEstimation(@Nullable IEstimate itemEstimate) {
		if (itemEstimate == null) {
			return false;
		}
		Double estimate = itemEstimate.getEstimate();
		if (estimate == null) {
			return false;
		}
		// Zero, negative and null estimates all count as absent, so an item estimated only with
		// zeros is dropped.
		return estimate > 0d;
	}

}
