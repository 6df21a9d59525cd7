/*
 * Holds an unweighted assignment problem: the ordered LP variables, the variable index sets for
 * each type and each resource, and the demand and availability limits. The variable list and both
 * index bimaps are copied into Guava immutable collections. The demand and availability maps, and
 * the Set values inside the bimaps, are kept as the references passed in.
 */
package com.alnono.roadmap.scheduling.math.lp;

import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;
import com.google.common.collect.ImmutableList;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.roadmap.scheduling.math.AssignmentResource;
import com.alnono.util.collection.SortedPositivePrimitiveMap;

import java.util.List;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

@Immutable
class ImmutableUnweightedAssignmentProblem implements UnweightedAssignmentLpProblem {

    /**
     * The position of a variable in this list is its LP index, and both the transformer's
     * coefficient arrays and the solution mapping use that index.
     */
    private final ImmutableList<LpAssignmentVariable> variables;

    /**
     * Maps each resource type to the indices of the variables that serve it; these sets become the
     * demand equality constraints.
     */
    private final ImmutableBiMap<IResourceType, Set<Integer>> typeIndices;

    /**
     * Maps each resource to the indices of its variables; these sets become the availability
     * constraints.
     */
    private final ImmutableBiMap<AssignmentResource, Set<Integer>> resourceIndices;

    private final SortedPositivePrimitiveMap<IResourceType> demand;

    private final SortedPositivePrimitiveMap<AssignmentResource> availabilities;


    ImmutableUnweightedAssignmentProblem(List<LpAssignmentVariable> variables,
                                         BiMap<IResourceType, Set<Integer>> typeIndices,
                                         BiMap<AssignmentResource, Set<Integer>> resourceIndices,
                                         SortedPositivePrimitiveMap<IResourceType> demand,
                                         SortedPositivePrimitiveMap<AssignmentResource> availabilities) {
        this.variables = ImmutableList.copyOf(variables);
        // ImmutableBiMap.copyOf throws IllegalArgumentException if two keys share an equal index
        // set, since bimap values must be unique.
        this.typeIndices = ImmutableBiMap.copyOf(typeIndices);
        this.resourceIndices = ImmutableBiMap.copyOf(resourceIndices);
        this.demand = demand;
        this.availabilities = availabilities;
    }

    @Override
    public int getVariableCount() {
        return variables.size();
    }

    @Override
    public BiMap<IResourceType, Set<Integer>> getTypeIndices() {
        return typeIndices;
    }

    @Override
    public BiMap<AssignmentResource, Set<Integer>> getResourceIndices() {
        return resourceIndices;
    }

    @Override
    public SortedPositivePrimitiveMap<IResourceType> getDemand() {
        return demand;
    }

    @Override
    public SortedPositivePrimitiveMap<AssignmentResource> getSortedAvailabilityLimits() {
        return availabilities;
    }

    @Override
    public List<LpAssignmentVariable> getVariables() {
        return variables;
    }


}
