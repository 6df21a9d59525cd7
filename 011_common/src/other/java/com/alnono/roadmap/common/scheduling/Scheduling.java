package com.alnono.roadmap.common.scheduling;

import com.google.common.base.Optional;
import com.google.common.collect.Maps;
import com.alnono.roadmap.common.extensions.features.FeatureExtension;
import com.alnono.roadmap.common.extensions.threading.ThreadPoolExtension;
import com.alnono.roadmap.common.scheduling.entities.SchedulingPlan;
import com.alnono.roadmap.common.scheduling.entities.SchedulingPlanFactory;

import java.util.concurrent.ConcurrentMap;

import org.apache.commons.lang3.ObjectUtils;

public class Scheduling
{
    private static ConcurrentMap<String, Solution> planIdToSolutionMap = Maps.newConcurrentMap();

    /**
     * Uses fromNullable because the entry can be removed by clearAllResults between the
     * containsKey and get calls.
     */
    public static Optional<Solution> getSolutionForPlan(String planId)
    {
        if (planIdToSolutionMap.containsKey(planId))
        {
            return Optional.fromNullable(planIdToSolutionMap.get(planId));
        }
        else
        {
            return Optional.absent();
        }
    }

    /**
     * Skips recalculation when the stored or in-flight version equals the plan's current version.
     * ObjectUtils.compare treats two nulls as equal, so null against null also skips.
     */
    public static void triggerSolution(String planId, SchedulingPlanFactory schedulingPlanFactory, ThreadPoolExtension threadPoolExtension, FeatureExtension featureExtension) throws Exception
    {
        final SchedulingPlan plan = schedulingPlanFactory.create(planId);
        final Optional<Solution> previous = getSolutionForPlan(planId);
        if (previous.isPresent() && ObjectUtils.compare(previous.get().getVersion(), plan.getPlanVersion()) == 0)
        {
            return;
        }
        // putIfAbsent keeps any existing Solution for the plan, so solve() runs on the instance
        // that owns the running calculation and can cancel it.
        Solution created = new Solution();
        Solution existing = planIdToSolutionMap.putIfAbsent(planId, created);
        (existing != null ? existing : created).solve(plan, threadPoolExtension, featureExtension);
    }

    public static void clearAllResults()
    {
        planIdToSolutionMap.clear();
    }
}
