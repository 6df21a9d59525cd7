/*
 * Builds the unweighted linear assignment problem, with one variable per pair of an available
 * resource and a demanded type it can contribute to. Two cheap checks reject hopeless input before
 * any variables exist: a total availability below the total demand, and a demanded type that no
 * available resource offers. Type and resource index maps record which variable positions belong
 * to each type and each resource, and the constraint builders in ApacheLpTransformer rely on them.
 */
package com.alnono.roadmap.scheduling.math.lp;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.Lists;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.roadmap.scheduling.math.AssignmentResource;
import com.alnono.util.LogUtil;
import com.alnono.util.RmSortableUtils;
import com.alnono.util.RmUtils;
import com.alnono.util.collection.PositivePrimitivesMap;
import com.alnono.util.collection.RmCollectionUtils;
import com.alnono.util.collection.SortedPositivePrimitiveMap;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Utility functions for the linear assignment problem.
 */
public class LpUtils {
    private static final Log LOGGER = Log.with(LpUtils.class);

    public static Optional<UnweightedAssignmentLpProblem> createUnweightedAssignmentProblem(
            PositivePrimitivesMap<AssignmentResource> availabilities,
            PositivePrimitivesMap<IResourceType> demands,
            Map<AssignmentResource, Set<IResourceType>> resourceToContributingTypes) {

        SortedPositivePrimitiveMap<AssignmentResource> positiveSortedAvailabilities = RmCollectionUtils.getSortedMap(availabilities);

        SortedPositivePrimitiveMap<IResourceType> demand = RmCollectionUtils.getSortedMap(demands);

        // Example: availabilities {R1:3, R2:2} sum to 5, so demand {A:6} is rejected.
        if (positiveSortedAvailabilities.getValueSum() < demand.getValueSum()) {
            LogUtil.debug(LOGGER,
                    "problem not solvable because more demand than available work force");
            return Optional.absent();
        }
        // Only resources that have an availability entry contribute their types here.
        Set<IResourceType> availableTypes = RmUtils.mergeToSet(RmUtils.filterMapByKeys(
                resourceToContributingTypes, availabilities.keySet()).values());
        if (!availableTypes.containsAll(demand.keySet())) {
            LogUtil.debug(LOGGER,
                    "problem not solvable because of missing available types");
            return Optional.absent();
        }
        List<LpAssignmentVariable> variables = Lists.newArrayList();
        BiMap<IResourceType, Set<Integer>> typeIndices = HashBiMap.create();
        BiMap<AssignmentResource, Set<Integer>> resourceIndices = HashBiMap
                .create();
        int index = 0;

        // we do not have to account for assignments that we do not have demand
        // for, since those simply may not be assigned
        for (AssignmentResource resource : positiveSortedAvailabilities
                .keySet()) {
            List<IResourceType> contributingTypes = RmSortableUtils.sort(resourceToContributingTypes
                    .get(resource));
            for (IResourceType type : contributingTypes) {
                if (!demands.keySet().contains(type)) {
                    continue;
                }
                variables.add(new LpAssignmentVariableImpl(resource, type));
                RmUtils.addToKeyedSets(typeIndices, type, index);
                RmUtils.addToKeyedSets(resourceIndices, resource, index);
                // index stays equal to the size of the variables list, so each index names its
                // variable's position.
                index++;
            }
        }

        UnweightedAssignmentLpProblem instance = new ImmutableUnweightedAssignmentProblem(
                variables, typeIndices, resourceIndices, demand,
                positiveSortedAvailabilities);
        return Optional.<UnweightedAssignmentLpProblem>of(instance);
    }

}
