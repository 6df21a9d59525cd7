package com.alnono.roadmap.scheduling.math.search;

import com.google.common.base.Optional;
import com.alnono.roadmap.scheduling.data.ISortable;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.roadmap.scheduling.math.AssignmentResource;
import com.alnono.util.collection.ImmutableNonEmptyPositivePrimitivesMap;
import com.alnono.util.collection.PositivePrimitivesMap;
import com.alnono.util.collection.PrimitivesMap;

import java.util.List;
import java.util.Set;

/**
 * An assignment problem of a task that can be turned into an LP problem.
 */
public interface AssignmentCandidate extends ISortable {

    /**
     * @return the time indices of this candidate
     */
    List<Integer> getTimeIndices();

    /**
     * @return the aggregated availabilities of each resource
     */
    PositivePrimitivesMap<AssignmentResource> getAggregatedAvailabilities();

    /**
     * @return the resource costs used as weight in the LP 
     */
    PrimitivesMap<AssignmentResource> getResourceCosts();

    /**
     * @return the latest time of this candidate
     */
    int getLatestTime();

    /**
     * @return the sub-assignment candidates that make up this assignment candidate problem
     */
    List<SubAssignmentCandidate> getSubAssignmentCandidates();

    /**
     * Of these four flags and the other accessors, WeightedAssignmentLpProblemCreator only reads
     * isStaticallyUnsolvable, getSubAssignmentCandidates, getAggregatedAvailabilities and
     * getResourceCosts.
     */
    boolean isSyncStart();

    boolean isEveryoneAvailableFree();

    boolean isSomeoneAvailableFree();

    boolean isNoOneAvailable();

    /**
     * @return the resource set consisting of all limited resources
     */
    Set<AssignmentResource> getLimitedAvailableResources();

    /**
     * @return whether the limited resources have reached their availability limit
     */
    boolean areLimitedResourcesGone();

    /**
     * @return the demands to be met by the limited resources, if any
     */
    Optional<ImmutableNonEmptyPositivePrimitivesMap<IResourceType>> getDemandsOfLimitedResources();

    /**
     * @return <code>true</code> if the candidate is known to be unsolvable without building an LP
     */
    boolean isStaticallyUnsolvable();
}
