package com.alnono.roadmap.scheduling.algo.construct.common;

import com.alnono.roadmap.scheduling.data.work.IRoadmapProblemStatistics;

import java.util.Map;
import java.util.Set;

/**
 * A cost calculator abstraction that calculates a cost for a mutable resource using the overall schedule it will be a
 * part of.
 */
public interface IMutableResourceCostCalculator {
    /**
     * Returns a cost for each of the given mutable resources.
     * 
     * @param projectStatistics
     *            the statistics of this problem instance
     * @param resources
     *            the mutable resources to get the cost for
     * @return a mapping of the given resources' cost
     */
    Map<IMutableResource, Double> getResourceCosts(IRoadmapProblemStatistics projectStatistics,
            Set<IMutableResource> resources);
}
