/*
 * Holds the fixed inputs of one bound assignment problem: the work-slot index interval, the
 * sync-start flag, the stage task problems, the overall demand, the relevant resources and the
 * precomputed combination count. All values are taken at construction and returned unchanged by
 * the getters. The one derived value is a sorted list of the resources, computed once in the
 * constructor.
 */
package com.alnono.roadmap.scheduling.algo.construct.actset.act;

import com.google.common.base.Preconditions;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.roadmap.scheduling.math.AssignmentResource;
import com.alnono.roadmap.scheduling.math.BoundAssignmentProblem;
import com.alnono.util.RmSortableUtils;
import com.alnono.util.collection.PositivePrimitivesMap;
import com.alnono.util.function.IIntegerInterval;

import java.util.List;
import java.util.Set;

/**
 * represents certain restrictions in an @{link IGroupActivitySchedulingProblem}
 *
 */

class BoundActivitySchedulingProblem implements BoundAssignmentProblem {

    private final IIntegerInterval interval;

    /**
     * Set by TaskAssignmentIgnoringAssignmentProblemCreator from the resource group's strict stage
     * division.
     */
    private final boolean syncStart;

    private final List<StageTaskProblem> subProblems;

    private final PositivePrimitivesMap<IResourceType> overallDemand;

    private final Set<AssignmentResource> overallResources;

    /**
     * Product of the stage task combination counts, supplied by the caller and not recomputed
     * here.
     */
    private final long combinations;

    /**
     * Sorted once at construction, so later edits to the resource set passed in are not reflected
     * in this list.
     */
    private final List<AssignmentResource> sortedResources;

    BoundActivitySchedulingProblem(IIntegerInterval interval, boolean syncStart, List<StageTaskProblem> subProblems,
            PositivePrimitivesMap<IResourceType> overallDemand, Set<AssignmentResource> overallResources, long overallCombinations) {
        this.overallDemand = overallDemand;
        this.overallResources = overallResources;
        this.interval = Preconditions.checkNotNull(interval);
        this.syncStart = syncStart;
        // There must be at least one stage task problem; an empty list fails with
        // IllegalArgumentException, and a null interval fails with NullPointerException.
        Preconditions.checkArgument(!subProblems.isEmpty());
        this.subProblems = subProblems;
        this.combinations = overallCombinations;
        this.sortedResources = RmSortableUtils.sort(overallResources);
    }

    @Override
    public Set<AssignmentResource> getAllSkilledResources() {
        return overallResources;
    }

    @Override
    public List<AssignmentResource> getAllSkilledResourcesSorted() {
        return sortedResources;
    }

    @Override
    public IIntegerInterval getTimeInterval() {
        return interval;
    }

    @Override
    public boolean isSyncStart() {
        return syncStart;
    }

    @Override
    public List<StageTaskProblem> getStageTaskProblems() {
        return subProblems;
    }

    @Override
    public long getCombinatorialCount() {
        return combinations;
    }

    @Override
    public PositivePrimitivesMap<IResourceType> getOverallDemand() {
        return overallDemand;
    }
}
