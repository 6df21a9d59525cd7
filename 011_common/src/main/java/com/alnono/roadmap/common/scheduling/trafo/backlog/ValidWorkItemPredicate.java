/*
 * Decides which work items take part in scheduling. It accepts only non-null epics and stories
 * that have a sort order and at least one estimate greater than zero, and it logs why each
 * rejected item is skipped. PriorizedWorkItemsProvider applies it before sorting by sort order.
 */
package com.alnono.roadmap.common.scheduling.trafo.backlog;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Predicate;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.workitems.SchedulingEstimate;
import com.alnono.roadmap.common.data.entities.workitems.SchedulingWorkItem;
import com.alnono.roadmap.common.data.entities.workitems.WorkItems;

import java.util.Set;

import javax.annotation.Nullable;

class ValidWorkItemPredicate implements Predicate<SchedulingWorkItem> {

    private static final Log LOGGER = Log.with(ValidWorkItemPredicate.class);

    private static final Set<Integer> CONSIDERED_WORK_ITEM_TYPES = Sets.newHashSet(WorkItems.Types.EPIC, WorkItems.Types.STORY);

    @Override
    public boolean apply(SchedulingWorkItem input) {
        if (input == null) {
            LOGGER.debug("encountered null item", new Object[0]);
            return false;
        }

        // Items of any other type are rejected before the sort order and estimate checks run.
        if (!CONSIDERED_WORK_ITEM_TYPES.contains(input.getType())) {
            LOGGER.debug("work item type not considered: {}", new Object[] { input.getType() });
            return false;
        }

        String id = input.getId();
        // A null sort order must be rejected because the sorting comparator in
        // PriorizedWorkItemsProvider unboxes it.
        if (input.getSortOrder() == null) {
            LOGGER.debug("item {} has no sort order - ignored", new Object[] { id });
            return false;
        }
        if (!hasPositiveEstimations(input)) {
            LOGGER.debug("item {} has no positive estimations - ignored", new Object[] { id });
            return false;
        }
        LOGGER.debug("item {} is a valid work item for scheduling", new Object[] { id });
        return true;
    }

    private static boolean hasPositiveEstimations(SchedulingWorkItem workItem) {
        // An absent total estimate becomes a null element here; the HashSet accepts it and
        // isPositiveEstimation rejects it. Stage and skill estimates join the same set, and one
        // positive estimate among them is enough.
        Set<SchedulingEstimate> allEstimates = Sets.newHashSet(workItem.getTotalEstimate().orNull());
        allEstimates.addAll(workItem.getStageEstimates());
        allEstimates.addAll(workItem.getSkillEstimates());
        for (SchedulingEstimate estimate : allEstimates) {
            if (isPositiveEstimation(estimate)) {
                return true;
            }
        }

        return false;
    }

    private static boolean isPositiveEstimation(@Nullable SchedulingEstimate itemEstimate) {
        if (itemEstimate == null) {
            return false;
        }

        Double estimate = itemEstimate.getEstimate();
        if (estimate == null) {
            return false;
        }
        // Zero, negative and NaN estimates all fail this test, since NaN > 0 is false.
        return estimate > 0;
    }

}
