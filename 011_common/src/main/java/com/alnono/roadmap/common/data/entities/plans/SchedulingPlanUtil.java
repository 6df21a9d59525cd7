package com.alnono.roadmap.common.data.entities.plans;

import com.google.common.collect.Maps;
import com.alnono.roadmap.common.data.entities.workitems.SchedulingWorkItem;

import java.util.Map;

/**
 * Looks up a plan's work items by type.
 */
public class SchedulingPlanUtil {

    private final SchedulingPlan plan;

    public SchedulingPlanUtil(SchedulingPlan plan) {
        this.plan = plan;
    }

    /**
     * The plan's work items of the given type code, by id.
     */
    public Map<String, SchedulingWorkItem> getWorkItemsByType(Integer type) {
        Map<String, SchedulingWorkItem> retVal = Maps.newHashMap();
        for (SchedulingWorkItem workItem : plan.getWorkItems()) {
            if (type.equals(workItem.getType())) {
                retVal.put(workItem.getId(), workItem);
            }
        }
        return retVal;
    }
}
