/*
 * Adds per-resource costs to an existing unweighted problem. Every structural getter delegates to
 * the wrapped problem, and only the weights come from this class, so the variables, index maps,
 * demand and limits are exactly those LpUtils built.
 */
package com.alnono.roadmap.scheduling.math.search;

import com.google.common.collect.BiMap;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.roadmap.scheduling.math.AssignmentResource;
import com.alnono.roadmap.scheduling.math.lp.LpAssignmentVariable;
import com.alnono.roadmap.scheduling.math.lp.UnweightedAssignmentLpProblem;
import com.alnono.roadmap.scheduling.math.lp.WeightedAssignmentLpProblem;
import com.alnono.util.collection.PrimitivesMap;
import com.alnono.util.collection.SortedPositivePrimitiveMap;

import java.util.List;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

@Immutable
class ImmutableWeightedAssignmentLpProblem implements WeightedAssignmentLpProblem {

    /**
     * Returned as the resource weights; filled from the candidate's resource costs.
     */
    private final PrimitivesMap<AssignmentResource> cost;
    /**
     * The source of the variables, index maps, demand and availability limits.
     */
    private final UnweightedAssignmentLpProblem unweightedProblem;

    /**
     * Stores both arguments as given, without copying them.
     */
    ImmutableWeightedAssignmentLpProblem(UnweightedAssignmentLpProblem unweightedAssignmentLpProblem, PrimitivesMap<AssignmentResource> resourceCosts) {
        this.unweightedProblem = unweightedAssignmentLpProblem;
        this.cost = resourceCosts;
    }

    @Override
    public int getVariableCount() {
        return unweightedProblem.getVariableCount();
    }

    @Override
    public BiMap<IResourceType, Set<Integer>> getTypeIndices() {
        return unweightedProblem.getTypeIndices();
    }

    @Override
    public BiMap<AssignmentResource, Set<Integer>> getResourceIndices() {
        return unweightedProblem.getResourceIndices();
    }

    @Override
    public SortedPositivePrimitiveMap<IResourceType> getDemand() {
        return unweightedProblem.getDemand();
    }

    @Override
    public SortedPositivePrimitiveMap<AssignmentResource> getSortedAvailabilityLimits() {
        return unweightedProblem.getSortedAvailabilityLimits();
    }

    @Override
    public PrimitivesMap<AssignmentResource> getResourceWeights() {
        return cost;
    }

    @Override
    public List<LpAssignmentVariable> getVariables() {
        return unweightedProblem.getVariables();
    }

}
