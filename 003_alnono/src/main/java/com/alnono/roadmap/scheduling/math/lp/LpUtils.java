/*
 * Builds an unweighted LP assignment problem from per-resource availabilities, per-type demands
 * and the types each resource can contribute to. It returns absent before building anything when
 * the total availability is below the total demand, or when some demanded type has no available
 * resource that contributes to it. Otherwise it creates one variable for each pair of an available
 * resource and a demanded type it contributes to. It records each variable's list position under
 * both its type and its resource, and hands these index maps to
 * ImmutableUnweightedAssignmentProblem together with the sorted demand and availability maps.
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

public class LpUtils {
    
    private static final Log LOGGER = Log.with(LpUtils.class);

    public static Optional<UnweightedAssignmentLpProblem> createUnweightedAssignmentProblem(PositivePrimitivesMap<AssignmentResource> availabilities, 
            PositivePrimitivesMap<IResourceType> demands, Map<AssignmentResource, Set<IResourceType>> resourceToContributingTypes) {
        SortedPositivePrimitiveMap<AssignmentResource> positiveSortedAvailabilities = RmCollectionUtils.getSortedMap(availabilities);
        SortedPositivePrimitiveMap<IResourceType> demand = RmCollectionUtils.getSortedMap(demands);

        // Compares the total amounts only, so availabilities 3 and 2 (sum 5) against a demand of 6
        // fail here without looking at types.
        if (positiveSortedAvailabilities.getValueSum() < demand.getValueSum()) {
            LogUtil.debug(LOGGER, "problem not solvable because more demand than available work force");
            return Optional.absent();
        }

        // check if all of the demanded types are available
        Map<AssignmentResource, Set<IResourceType>> filteredResourceToContributingType = RmUtils.filterMapByKeys(resourceToContributingTypes, availabilities.keySet());

        // Unites the contributing types of the resources that are keys of the availability map.
        // For example, A contributes {dev} and B contributes {qa}, so a demand on {dev, test} is
        // rejected because test is missing.
        Set<IResourceType> availableTypes = RmUtils.mergeToSet(filteredResourceToContributingType.values());
        if (!availableTypes.containsAll(demand.keySet())) {
            LogUtil.debug(LOGGER, "problem not solvable because of missing available types");
            return Optional.absent();
        }

        List<LpAssignmentVariable> variables = Lists.newArrayList();
        BiMap<IResourceType, Set<Integer>> typeToIndices = HashBiMap.create();
        BiMap<AssignmentResource, Set<Integer>> resourceToIndices = HashBiMap.create();
        
        // Holds the position the next variable takes in the list. For example, A contributes dev
        // and qa and B contributes dev, all demanded: the variables are 0 (A,dev), 1 (A,qa) and 2
        // (B,dev). This gives typeToIndices dev→{0,2}, qa→{1} and resourceToIndices A→{0,1},
        // B→{2}.
        int index = 0;
        for (AssignmentResource resource : positiveSortedAvailabilities.keySet()) {
            // Types are visited in sorted order within each resource, and resources in the key
            // order of the sorted availability map, which fixes the variable order.
            List<IResourceType> contributingTypes = RmSortableUtils.sort(resourceToContributingTypes.get(resource));
            for (IResourceType type : contributingTypes) {
                // Types nobody demands get no variable, and the index only advances for kept
                // pairs, so it stays equal to the list size.
                if (!demands.keySet().contains(type)) {
                    continue;
                }
                LpAssignmentVariable newVar = new LpAssignmentVariableImpl(resource, type);
                variables.add(newVar);
                RmUtils.addToKeyedSets(typeToIndices, type, index);
                RmUtils.addToKeyedSets(resourceToIndices, resource, index);
                ++index;
            }
        }

        UnweightedAssignmentLpProblem instance = new ImmutableUnweightedAssignmentProblem(variables, typeToIndices, resourceToIndices, 
                demand, positiveSortedAvailabilities);
        
        return Optional.of(instance);
    }
    
}
