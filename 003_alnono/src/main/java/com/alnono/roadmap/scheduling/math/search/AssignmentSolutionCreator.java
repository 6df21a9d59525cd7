/*
 * Turns an LP solution into an AssignmentCandidateSolutionImpl. It first checks both arguments for
 * null. It then groups the solution's variable amounts by the variable's resource, keyed by type
 * id, converts each group into an immutable non-empty map and wraps the result with the candidate.
 */
package com.alnono.roadmap.scheduling.math.search;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.alnono.roadmap.scheduling.math.AssignmentResource;
import com.alnono.roadmap.scheduling.math.lp.LpAssignmentVariable;
import com.alnono.roadmap.scheduling.math.lp.LpSolution;
import com.alnono.util.LogUtil;
import com.alnono.util.SortableId;
import com.alnono.util.collection.ImmutableNonEmptyPositivePrimitivesMap;
import com.alnono.util.collection.ImmutableNonEmptyPositiveTroveMap;
import com.alnono.util.collection.MutablePositivePrimitivesMap;
import com.alnono.util.collection.PositivePrimitivesMap;
import com.alnono.util.collection.RmCollectionUtils;

import java.util.Map;

import javax.annotation.concurrent.Immutable;

@Immutable
class AssignmentSolutionCreator {
    
    private static final Log LOGGER = Log.with(AssignmentSolutionCreator.class);

    /**
     * Throws NullPointerException for a null solution or candidate before any work or logging.
     */
    AssignmentCandidateSolutionImpl createInstance(LpSolution lpSolution, AssignmentCandidate candidate) {
        Preconditions.checkNotNull(lpSolution, "lp solution must not be null");
        Preconditions.checkNotNull(candidate, "solution candidate. must not be null");
        
        LogUtil.debug(LOGGER, "create instance for lp solution: %s", lpSolution);
        
        Map<AssignmentResource, PositivePrimitivesMap<SortableId>> assignmentsMap = createAssignmentsMap(lpSolution);

        AssignmentCandidateSolutionImpl instance = new AssignmentCandidateSolutionImpl(assignmentsMap, candidate);
        
        LogUtil.debug(LOGGER, "created instance: %s", instance);
        
        return instance;
    }

    /**
     * Works in two passes: mutable per-resource maps are filled first, then copied into immutable
     * maps. For example, {(A,dev)=2, (A,qa)=1, (B,dev)=3} yields A→{dev:2, qa:1} and B→{dev:3}.
     */
    private static Map<AssignmentResource, PositivePrimitivesMap<SortableId>> createAssignmentsMap(LpSolution lpSolution) {
        // group the lp assignments by resource
        Map<AssignmentResource, MutablePositivePrimitivesMap<SortableId>> assignmentsMap = Maps.newHashMap();

        PositivePrimitivesMap<LpAssignmentVariable> lpAssignments = lpSolution.getAssignments();
        for (LpAssignmentVariable lpVariable : lpAssignments.keySet()) {
            AssignmentResource resourceId = lpVariable.getResource();
            // Creates a resource's map the first time one of its variables appears, so each
            // resource gets exactly one map.
            if (!assignmentsMap.containsKey(resourceId)) {
                MutablePositivePrimitivesMap<SortableId> emtpy = RmCollectionUtils.newMutablePositiveMap();
                assignmentsMap.put(resourceId, emtpy);
            }
            MutablePositivePrimitivesMap<SortableId> resourceAssignments = assignmentsMap.get(resourceId);
            // Moves the amount from the variable key to the variable's type id within that
            // resource's map.
            resourceAssignments.add(lpVariable.getTypeId(), lpAssignments.get(lpVariable));
        }
        
        // only non-empty assignment maps are kept
        Map<AssignmentResource, PositivePrimitivesMap<SortableId>> immutableAssignmentsMap = Maps.newHashMap();
        for (Map.Entry<AssignmentResource, MutablePositivePrimitivesMap<SortableId>> mutableEntry : assignmentsMap.entrySet()) {
        	// When tryCreate returns absent, the resource is left out of the result instead of
        	// being mapped to an empty map.
        	Optional<ImmutableNonEmptyPositivePrimitivesMap<SortableId>> immutableMap = ImmutableNonEmptyPositiveTroveMap.tryCreate(mutableEntry.getValue());
			if (immutableMap.isPresent()) {
        		immutableAssignmentsMap.put(mutableEntry.getKey(), immutableMap.get());
        	}
        }
        return immutableAssignmentsMap;
    }

}
