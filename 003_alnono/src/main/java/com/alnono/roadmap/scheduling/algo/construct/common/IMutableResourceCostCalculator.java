/*
 * Gives mutable resources weights derived from problem statistics, either for one resource or as a
 * map over a whole set.
 */
package com.alnono.roadmap.scheduling.algo.construct.common;

import com.alnono.roadmap.scheduling.data.work.IRoadmapProblemStatistics;
import com.alnono.util.collection.PositivePrimitivesMap;

import java.util.Set;

public interface IMutableResourceCostCalculator {

    float calculateWeight(IMutableResource resource, IRoadmapProblemStatistics problemStatistics);

    public PositivePrimitivesMap<IMutableResource> getResourceCosts(IRoadmapProblemStatistics problemStatistics,
	    Set<IMutableResource> resources);

}
