/*
 * Builds assignment LP problems in two ways. tryCreate starts from an AssignmentCandidate: it
 * first creates one variable per sub-assignment, resource and demanded type. It then derives
 * demand constraints, availability constraints and a cost vector, each as index sets or entries
 * over that variable list. The variable list must therefore be complete before the others are
 * built. createFeasibilityProblem does the same from plain availability and demand maps, under one
 * shared empty task id and with zero costs.
 */
package com.alnono.roadmap.scheduling.math.search;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.roadmap.scheduling.math.AssignmentResource;
import com.alnono.roadmap.scheduling.math.lp.AvailabilityConstraint;
import com.alnono.roadmap.scheduling.math.lp.DemandConstraint;
import com.alnono.roadmap.scheduling.math.lp.LpAssignmentVariable;
import com.alnono.roadmap.scheduling.math.lp.LpAssignmentVariableImpl;
import com.alnono.roadmap.scheduling.math.lp.UnweightedAssignmentLpProblem;
import com.alnono.roadmap.scheduling.math.lp.WeightedAssignmentLpProblem;
import com.alnono.util.LogUtil;
import com.alnono.util.RmSortableUtils;
import com.alnono.util.collection.PositivePrimitivesMap;
import com.alnono.util.collection.PrimitivesMap;

import java.util.List;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

/**
 * An {@link WeightedAssignmentLpProblem} creator.
 */
@Immutable
public class WeightedAssignmentLpProblemCreator {

    private static final Log LOGGER = Log.with(WeightedAssignmentLpProblemCreator.class);

    /**
     * Returns absent without building anything when the candidate reports itself statically
     * unsolvable; otherwise it returns a problem, even one that has no variables.
     */
    Optional<ImmutableWeightedAssignmentLpProblem> tryCreate(AssignmentCandidate candidate) {
        
        if (candidate.isStaticallyUnsolvable()) {
            return Optional.absent();
        }

        List<LpAssignmentVariable> variables = createVariables(candidate);

        UnweightedAssignmentLpProblem instance = new ImmutableUnweightedAssignmentProblem(variables,
                createDemandConstraints(candidate, variables),
                createAvailabilityConstraints(candidate.getAggregatedAvailabilities(), variables));

        ImmutableWeightedAssignmentLpProblem weightedProblem = new ImmutableWeightedAssignmentLpProblem(instance,
                createResourceCosts(variables, candidate.getResourceCosts()));

        LogUtil.debug(LOGGER, "created instance: %s", instance);
        
        return Optional.of(weightedProblem);
    }

    /**
     * Copies each variable's resource cost to that variable's position. For example, variables
     * (r1,t1), (r1,t2), (r2,t1) with costs r1=2 and r2=5 give [2, 2, 5].
     */
    private static double[] createResourceCosts(List<LpAssignmentVariable> variables, PrimitivesMap<AssignmentResource> resourceCosts) {
        double[] costs = new double[variables.size()];

        for (int i = 0; i < variables.size(); i++) {
            costs[i] = resourceCosts.get(variables.get(i).getResource());
        }
        
        return costs;
    }

    /**
     * Emits one constraint for each resource that has an availability, in the order
     * RmSortableUtils.sort gives. Each constraint ties all of that resource's variables to the
     * resource's availability value; a resource without variables gets an empty index set.
     */
    private static List<AvailabilityConstraint> createAvailabilityConstraints(PositivePrimitivesMap<AssignmentResource> availabilities, List<LpAssignmentVariable> variables) {
        List<AvailabilityConstraint> constraints = Lists.newArrayListWithCapacity(availabilities.size());

        for (AssignmentResource resource : RmSortableUtils.sort(availabilities.keySet())) {
            Set<Integer> resourceIndices = getResourceIndices(resource, variables);
            constraints.add(new DefaultConstraint(resourceIndices, availabilities.get(resource)));
        }
        
        return constraints;
    }

    /**
     * Scans the whole list for each resource. With the variables (r1,t1), (r1,t2), (r2,t1), r1
     * yields {0, 1} and r2 yields {2}.
     */
    private static Set<Integer> getResourceIndices(AssignmentResource resource, List<LpAssignmentVariable> variables) {
        Set<Integer> indices = Sets.newHashSet();
        
        for (int i = 0; i < variables.size(); i++) {
            if (resource.equals(variables.get(i).getResource())) {
                indices.add(i);
            }
        }
        
        return indices;
    }

    /**
     * Builds one constraint per sub-assignment and demanded type, in sub-assignment order and then
     * sorted type order. Each holds the indices of that sub-assignment's variables of that type,
     * plus the demanded amount. A demanded type that no usable resource offers gets an empty index
     * set.
     */
    private static List<DemandConstraint> createDemandConstraints(AssignmentCandidate candidate, List<LpAssignmentVariable> variables) {
        List<DemandConstraint> constraints = Lists.newArrayList();

        for (SubAssignmentCandidate subAssignmentCandidate : candidate.getSubAssignmentCandidates()) {
            PositivePrimitivesMap<IResourceType> demand = subAssignmentCandidate.getDemand();
            for (IResourceType type : RmSortableUtils.sort(subAssignmentCandidate.getDemand().keySet())) {
                constraints.add(new DefaultConstraint(getSubTaskTypeIndices(subAssignmentCandidate.getId(), type, variables), demand.get(type)));
            }
        }
        
        return constraints;
    }

    /**
     * A variable matches only when its stage-task id equals taskId and its type id equals type.
     * The feasibility path passes the same task id that its own createVariables gives every
     * variable, so all variables of the type match.
     */
    private static Set<Integer> getSubTaskTypeIndices(String taskId, IResourceType type, List<LpAssignmentVariable> variables) {
        Set<Integer> indices = Sets.newHashSet();
        
        for (int i = 0; i < variables.size(); i++) {
            if (taskId.equals(variables.get(i).getStageTask()) && type.equals(variables.get(i).getTypeId())) {
                indices.add(i);
            }
        }
        
        return indices;
    }

    /**
     * Variable order follows the sub-assignment list, then the sorted resources, then the sorted
     * types, so repeated calls on one candidate give the same indices. A resource in a combination
     * that has no aggregated availability is skipped. A kept resource gets variables only for
     * those of its types that the sub-assignment demands.
     */
    private static List<LpAssignmentVariable> createVariables(AssignmentCandidate candidate) {
        List<LpAssignmentVariable> variables = Lists.newArrayList();

        List<SubAssignmentCandidate> subAssignmentCandidates = candidate.getSubAssignmentCandidates();
        for (SubAssignmentCandidate subAssignmentCandidate : subAssignmentCandidates) {
            
            Set<AssignmentResource> combination = subAssignmentCandidate.getCombination();
            PositivePrimitivesMap<IResourceType> demand = subAssignmentCandidate.getDemand();

            for (AssignmentResource resource : RmSortableUtils.sort(combination)) {
                if (!candidate.getAggregatedAvailabilities().containsKey(resource)) {
                    continue;
                }
                
                Sets.SetView<IResourceType> relevantTypes = Sets.intersection(resource.getTypes(), demand.keySet());
                for (IResourceType type : RmSortableUtils.sort(relevantTypes)) {
                    variables.add(new LpAssignmentVariableImpl(resource, type, subAssignmentCandidate.getId()));
                }
            }
            subAssignmentCandidate.getId();
        }
        
        return variables;
    }


    /**
     * Never returns absent. The cost array is zero-filled, so each variable index pairs with cost
     * 0.0.
     */
    public Optional<WeightedAssignmentLpProblem> createFeasibilityProblem(PositivePrimitivesMap<AssignmentResource> availabilities,
            PositivePrimitivesMap<IResourceType> demands) {
        List<LpAssignmentVariable> variables = createVariables(availabilities, demands);
        List<DemandConstraint> demandConstraints = createUnsortedDemandConstraints(demands, variables);
        List<AvailabilityConstraint> availabilityConstraints = createAvailabilityConstraints(availabilities, variables);

        UnweightedAssignmentLpProblem instance = new ImmutableUnweightedAssignmentProblem(variables,
                demandConstraints, availabilityConstraints);

        WeightedAssignmentLpProblem weightedProblem = new ImmutableWeightedAssignmentLpProblem(instance,
                new double[variables.size()]);

        LogUtil.debug(LOGGER, "created instance: %s", instance);
        
        return Optional.of(weightedProblem);
    }

    /**
     * Walks demand types in map order. Each constraint collects that type's variables across all
     * resources.
     */
    private List<DemandConstraint> createUnsortedDemandConstraints(PositivePrimitivesMap<IResourceType> demands, 
            List<LpAssignmentVariable> variables) {
        List<DemandConstraint> constraints = Lists.newArrayList();

        for (IResourceType type : demands.keySet()) {
            constraints.add(new DefaultConstraint(getSubTaskTypeIndices("", type, variables), demands.get(type)));
        }
        
        return constraints;
    }

    /**
     * Resources are taken in map order and types in sorted order. For example, resource r with
     * types {t1, t3} and demands {t1, t2} yields the single variable (r, t1).
     */
    private List<LpAssignmentVariable> createVariables(PositivePrimitivesMap<AssignmentResource> availabilities, 
            PositivePrimitivesMap<IResourceType> demands) {
        List<LpAssignmentVariable> variables = Lists.newArrayList();

        for (AssignmentResource resource : availabilities.keySet()) {
            Sets.SetView<IResourceType> relevantTypes = Sets.intersection(resource.getTypes(), demands.keySet());
            for (IResourceType type : RmSortableUtils.sort(relevantTypes)) {
                variables.add(new LpAssignmentVariableImpl(resource, type, ""));
            }
        }
        return variables;
    }
}
