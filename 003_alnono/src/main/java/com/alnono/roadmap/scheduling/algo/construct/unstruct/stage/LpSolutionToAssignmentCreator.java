/*
 * Turns an LP solution point into work assignments. For each resource with a work limit in the
 * problem, every positive variable value is spread greedily over the given work slots in list
 * order. The amount placed in each slot is limited by the resource's unassigned work there. The
 * resulting set is handed to SingleResourceGroupAssignment, whose factory decides whether a group
 * assignment can be formed.
 */
package com.alnono.roadmap.scheduling.algo.construct.unstruct.stage;

import com.google.common.base.Optional;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResource;
import com.alnono.roadmap.scheduling.algo.construct.common.IResourceToTypeWeightVariable;
import com.alnono.roadmap.scheduling.algo.construct.unstruct.stage.lp.IUnstructuredStageLpProblem;
import com.alnono.roadmap.scheduling.data.resources.IResourceGroup;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlot;
import com.alnono.roadmap.scheduling.data.solution.ISingleResourceGroupAssignment;
import com.alnono.roadmap.scheduling.data.solution.IWorkAssignment;
import com.alnono.roadmap.scheduling.data.solution.SingleResourceGroupAssignment;
import com.alnono.roadmap.scheduling.data.solution.WorkAssignment;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.collection.MutablePrimitivesMap;
import com.alnono.util.collection.RmCollectionUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service that creates an assignment from a given problem and a given solution point.
 * 
 */
class LpSolutionToAssignmentCreator {

    private final static Logger LOGGER = LoggerFactory.getLogger(LpSolutionToAssignmentCreator.class);

    /**
     * Absent whenever SingleResourceGroupAssignment.tryCreateInstance rejects the built set.
     */
    Optional<ISingleResourceGroupAssignment> tryCreateAssignment(double[] lpSolution, IUnstructuredStageLpProblem problem,
            List<IWorkSlot> workSlots, IResourceGroup resourceGroup) {
        Set<IWorkAssignment> workAssignments = createWorkAssignments(lpSolution, problem, workSlots, resourceGroup);
        return SingleResourceGroupAssignment.tryCreateInstance(workAssignments);
    }

    Set<IWorkAssignment> createWorkAssignments(double[] lpSolution, IUnstructuredStageLpProblem problem,
            List<IWorkSlot> workSlots, IResourceGroup resourceGroup) {
        LOGGER.debug("create assigment map for point: {}", Arrays.toString(lpSolution));
        Set<IWorkAssignment> workAssignments = Sets.newHashSet();

        // Resources come from the work limit map, so a resource that has variables but no limit
        // entry gets no assignments.
        Set<IMutableResource> resources = problem.getWorkResourceLimits().keySet();
        for (IMutableResource resource : resources) {
            // the assigned work hours of the variables for the current resource
            MutablePrimitivesMap<Object> mutableResourceAssignments = RmCollectionUtils.newMutableMap();
            Set<Integer> indicesForWorkResource = problem.getIndicesForWorkResource(resource);
            // if there are no variables for this resource, continue with the next resource
            if (indicesForWorkResource == null) {
                continue;
            }

            for (int variableIndex : indicesForWorkResource) {
                // LP values are narrowed to float; zero or negative values mean the variable is
                // not used.
                float workLoad = (float) lpSolution[variableIndex];
                if (workLoad <= 0) {
                    continue;
                }

                IResourceToTypeWeightVariable variable = problem.getAssignmentVariable(variableIndex);
                IResourceType type = variable.getResourceType();

                // distribute the work load over the work slots one after another
                for (IWorkSlot slot : workSlots) {
                    if (!mutableResourceAssignments.containsKey(slot)) {
                        mutableResourceAssignments.put(slot, 0f);
                    }

                    // get the work already assigned in the current work slot for the current resource
                    float alreadyAssigned = mutableResourceAssignments.get(slot);

                    // if there is not enough time for this variable in current work slot, continue
                    float available = resource.getUnassignedWorkInWorkSlot(slot.getIndex()) - alreadyAssigned;
                    // Example: with 5 unassigned hours in each of two slots and variables of 3 and
                    // 4 hours, the first takes 3 in slot one, and the second takes the remaining 2
                    // there and 2 in slot two.
                    float assignedWorkUnits = Math.min(available, workLoad);
                    if (assignedWorkUnits <= 0d) {
                        continue;
                    }

                    mutableResourceAssignments.add(slot, assignedWorkUnits);

                    // append the work assignment
                    WorkAssignment workAssignment = new WorkAssignment(problem.getId(), slot, variable.getProcessingStage(),
                            resourceGroup, resource, type, assignedWorkUnits, problem.getProjectEpisode());

                    workAssignments.add(workAssignment);

                    // Leaving the slot loop once the value is used up keeps later slots free for
                    // the next variables.
                    workLoad -= assignedWorkUnits;
                    if (workLoad <= 0) {
                        break;
                    }
                }
            }
        }

        return workAssignments;
    }

}
