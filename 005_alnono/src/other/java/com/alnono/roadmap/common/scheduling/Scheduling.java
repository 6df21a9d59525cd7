/*
 * Keeps one Solution per plan id in a static concurrent map. Recalculation starts only when the
 * plan's current version differs from the version the stored Solution reports. Callers read
 * results through getSolutionForPlan and can drop them all with clearAllResults.
 */
package com.alnono.roadmap.common.scheduling;

import com.google.common.base.Optional;
import com.google.common.collect.Maps;
import com.alnono.roadmap.common.scheduling.entities.SchedulingPlan;

import java.util.concurrent.ConcurrentMap;

import org.apache.commons.lang3.ObjectUtils;

/**
 * Main Wrapper for plan transformation & scheduling
 */
public class Scheduling {
    
	private static ConcurrentMap<String, Solution> planIdToSolutionMap = Maps.newConcurrentMap();

    public static Optional<Solution> getSolutionForPlan(String planId) {
    	if(planIdToSolutionMap.containsKey(planId)) {    		
    		return Optional.fromNullable(planIdToSolutionMap.get(planId));
    	}
    	return Optional.<Solution>absent();
    }

    /**
     * Loads the plan by id and returns without work if the stored solution reports the same
     * version; ObjectUtils.compare treats two nulls as equal. putIfAbsent makes concurrent first
     * calls share one Solution, whose solve cancels any running calculation before it starts a new
     * one.
     */
    public static void triggerSolution(String planId) throws Exception {
        SchedulingPlan plan = new SchedulingPlan(planId);

        Optional<Solution> previous = getSolutionForPlan(planId);
        if(previous.isPresent() && ObjectUtils.compare(previous.get().getVersion(), plan.getPlanVersion()) == 0) {
        	// already calculated the latest plan's solution
        	return;
        }
        Solution created = new Solution();
        Solution existing = planIdToSolutionMap.putIfAbsent(planId, created);
        (existing != null ? existing : created).solve(plan);
    }

    public static void clearAllResults() {
    	planIdToSolutionMap.clear();
    }
}
