/*
 * Turns an LP solution vector, indexed by the problem's resource-to-type variables, into work
 * assignments spread over given work slots, then wraps them in a single-resource-group assignment.
 * For each resource, every variable with a positive value is filled slot by slot in list order,
 * each slot taking at most the resource's unassigned work there minus what this method has already
 * booked on it. Booking is tracked per resource, so variables of different types sharing one
 * resource never together exceed a slot's unassigned work.
 */
package com.alnono.roadmap.scheduling.algo.construct.unstruct.stage;

import com.google.common.base.Optional;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResource;
import com.alnono.roadmap.scheduling.algo.construct.common.IResourceToTypeWeightVariable;
import com.alnono.roadmap.scheduling.data.resources.IResourceGroup;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlot;
import com.alnono.roadmap.scheduling.data.solution.ISingleResourceGroupAssignment;
import com.alnono.roadmap.scheduling.data.solution.IWorkAssignment;
import com.alnono.roadmap.scheduling.data.solution.SingleResourceGroupAssignment;
import com.alnono.roadmap.scheduling.data.solution.WorkAssignment;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.RmUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class LpSolutionToAssignmentCreator {

  private static final Logger LOGGER = LoggerFactory.getLogger(LpSolutionToAssignmentCreator.class);

  Optional<ISingleResourceGroupAssignment> tryCreateAssignment(double[] lpSolution,
      IResourceToTypeAssignmentProblem problem, List<IWorkSlot> workSlots, IResourceGroup resourceGroup) {
    Set<IWorkAssignment> workAssignments = createWorkAssignments(lpSolution, problem, workSlots, resourceGroup);
    return SingleResourceGroupAssignment.tryCreateInstance(workAssignments);
  }

  Set<IWorkAssignment> createWorkAssignments(double[] lpSolution, IResourceToTypeAssignmentProblem problem,
      List<IWorkSlot> workSlots, IResourceGroup resourceGroup) {
    LOGGER.debug("create assigment map for point: {}", Arrays.toString(lpSolution));
    Set<IWorkAssignment> workAssignments = Sets.newHashSet();

    // Resources come from the keys of the work resource limits, so a resource missing there gets
    // no assignment.
    Set<IMutableResource> resources = problem.getWorkResourceLimits().keySet();

    for (IMutableResource resource : resources) {
      // Work already booked per slot for this resource, shared by all its variables.
      Map<IWorkSlot, Double> mutableResourceAssignments = Maps.newHashMap();
      Set<Integer> indicesForWorkResource = problem.getIndicesForWorkResource(resource);
      if (indicesForWorkResource == null) {
        // there is no assignment var for the given resource
        continue;
      }

      for (int variableIndex : indicesForWorkResource) {
        // Each index must lie within the solution array, or the read throws
        // ArrayIndexOutOfBoundsException.
        double workLoad = lpSolution[variableIndex];

        // Zero or negative LP values create no assignment.
        if (workLoad <= 0) {
          continue;
        }

        IResourceToTypeWeightVariable variable = problem.getAssignmentVariable(variableIndex);
        IResourceType type = variable.getResourceType();

        for (IWorkSlot slot : workSlots) {
          if (!mutableResourceAssignments.containsKey(slot)) {
            mutableResourceAssignments.put(slot, 0D);
          }

          double alreadyAssigned = mutableResourceAssignments.get(slot).doubleValue();
          double available = resource.getUnassignedWorkInWorkSlot(slot) - alreadyAssigned;

          // Example: slot has 8 unassigned, 3 already booked for another type, workload 6;
          // available is 5, so 5 is assigned here and 1 carries to the next slot.
          double assignedWorkUnits = Math.min(available, workLoad);
          if (assignedWorkUnits <= 0) {
            continue;
          }

          // Booking the amount on the slot leaves less room for later variables of the same
          // resource.
          RmUtils.addDoublesKeywise(mutableResourceAssignments, slot, assignedWorkUnits);

          // add the work assignment to the list of all created assignments
          WorkAssignment workAssignment = new WorkAssignment(problem.getId(), slot, variable.getProcessingStage(),
              resourceGroup, resource, type, assignedWorkUnits, problem.getProjectEpisode());
          // One assignment per variable and slot with a positive amount, tagged with the problem
          // id, the variable's stage and type, the group, the resource and the project episode.
          workAssignments.add(workAssignment);

          workLoad -= assignedWorkUnits;

          if (workLoad <= 0) {
            // Stops walking slots once this variable's value is fully placed.
            break;
          }

        }

      }
    }

    return workAssignments;
  }

}
