/*
 * Turns the variable values of a solved LP into a nested map from stage-task id to resource to
 * per-type amounts, and wraps that map with its candidate in an AssignmentCandidateSolutionImpl.
 * createInstance checks its arguments, hands the map building to createAssignmentsMap, and logs
 * the LP solution before and the result after. The logger is the only state.
 */
package com.alnono.roadmap.scheduling.math.search;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.alnono.roadmap.scheduling.math.AssignmentResource;
import com.alnono.roadmap.scheduling.math.lp.LpAssignmentVariable;
import com.alnono.roadmap.scheduling.math.lp.LpSolution;
import com.alnono.util.LogUtil;
import com.alnono.util.SortableId;
import com.alnono.util.collection.MutablePositivePrimitivesMap;
import com.alnono.util.collection.PositivePrimitivesMap;
import com.alnono.util.collection.RmCollectionUtils;

import java.util.Map;

import javax.annotation.concurrent.Immutable;

/**
 * A facility to transform an LP solution into an {@link AssignmentCandidateSolution}.
 */
@Immutable
class AssignmentSolutionCreator {

    private static final Log LOGGER = Log.with(AssignmentSolutionCreator.class);

    /**
     * Throws NullPointerException with the given message when either argument is null, before
     * anything is logged or built.
     */
    AssignmentCandidateSolutionImpl createInstance(LpSolution lpSolution, AssignmentCandidate candidate) {
        Preconditions.checkNotNull(lpSolution, "lp solution must not be null");
        Preconditions.checkNotNull(candidate, "solution candidate. must not be null");

        LogUtil.debug(LOGGER, "create instance for lp solution: %s", lpSolution);

        Map<String, Map<AssignmentResource, MutablePositivePrimitivesMap<SortableId>>> assignmentsMap = createAssignmentsMap(lpSolution);

        AssignmentCandidateSolutionImpl instance = new AssignmentCandidateSolutionImpl(assignmentsMap, candidate);

        LogUtil.debug(LOGGER, "created instance: %s", instance);

        return instance;
    }

    private static Map<String, Map<AssignmentResource, MutablePositivePrimitivesMap<SortableId>>> createAssignmentsMap(LpSolution lpSolution) {
        Map<String, Map<AssignmentResource, MutablePositivePrimitivesMap<SortableId>>> assignmentsMap = Maps.newHashMap();

        PositivePrimitivesMap<LpAssignmentVariable> lpAssignments = lpSolution.getAssignments();
        // Visits each variable that the solution holds a value for. Variables with no entry
        // produce no keys, so an empty solution yields an empty map.
        for (LpAssignmentVariable lpVariable : lpAssignments.keySet()) {

            // Creates the inner levels the first time a task id or resource appears, so later
            // variables with the same task and resource write into the same map.
            if (!assignmentsMap.containsKey(lpVariable.getStageTask())) {
                Map<AssignmentResource, MutablePositivePrimitivesMap<SortableId>> empty = Maps.newHashMap();
                assignmentsMap.put(lpVariable.getStageTask(), empty);
            }

            Map<AssignmentResource, MutablePositivePrimitivesMap<SortableId>> resourceMap = assignmentsMap.get(lpVariable.getStageTask());
            if (!resourceMap.containsKey(lpVariable.getResource())) {
                MutablePositivePrimitivesMap<SortableId> emtpy = RmCollectionUtils.newMutablePositiveMap();
                resourceMap.put(lpVariable.getResource(), emtpy);
            }

            MutablePositivePrimitivesMap<SortableId> loads = resourceMap.get(lpVariable.getResource());
            // For example, the variables (task a, resource r, type t1) = 3 and (a, r, t2) = 4 give
            // a -> {r -> {t1: 3, t2: 4}}.
            loads.add(lpVariable.getTypeId(), lpAssignments.get(lpVariable));
        }

        return assignmentsMap;
    }
}
