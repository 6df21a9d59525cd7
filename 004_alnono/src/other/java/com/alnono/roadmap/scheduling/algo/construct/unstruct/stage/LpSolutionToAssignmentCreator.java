/*
 * Converts an LP solution vector into a set of work assignments by spreading each resource's
 * solved work loads over the given slots in list order, then wraps them in a single-resource-group
 * assignment.
 */
package com.alnono.roadmap.scheduling.algo.construct.unstruct.stage;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResource;
import com.alnono.roadmap.scheduling.algo.construct.common.IResourceToTypeWeightVariable;
import com.alnono.roadmap.scheduling.data.group.IResourceGroup;
import com.alnono.roadmap.scheduling.data.group.IWorkSlot;
import com.alnono.roadmap.scheduling.data.solution.ISingleResourceGroupAssignment;
import com.alnono.roadmap.scheduling.data.solution.IWorkAssignment;
import com.alnono.roadmap.scheduling.data.solution.SingleResourceGroupAssignment;
import com.alnono.roadmap.scheduling.data.solution.WorkAssignment;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.roadmap.scheduling.math.VariableAvailabilityState;
import com.alnono.util.LogUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * Creates an assignment from an LP solution
 */
class LpSolutionToAssignmentCreator {

	private static final Log LOGGER = Log.with(LpSolutionToAssignmentCreator.class);

	/**
	 * The result is whatever SingleResourceGroupAssignment.tryCreateInstance makes of the created
	 * set, which may be absent.
	 */
	Optional<ISingleResourceGroupAssignment> tryCreateAssignment(float[] lpSolution, IResourceToTypeAssignmentProblem problem,
			List<IWorkSlot> workSlots, IResourceGroup resourceGroup) {
		Set<IWorkAssignment> workAssignments = createWorkAssignments(lpSolution, problem, workSlots, resourceGroup);

		return SingleResourceGroupAssignment.tryCreateInstance(workAssignments);
	}

	Set<IWorkAssignment> createWorkAssignments(float[] lpSolution, IResourceToTypeAssignmentProblem problem, List<IWorkSlot> workSlots, IResourceGroup resourceGroup) {
		LogUtil.debug(LOGGER, "create assigment map for point: %s", Arrays.toString(lpSolution));

		Set<IWorkAssignment> workAssignments = Sets.newHashSet();

		// Only resources with work limits in the problem get assignments; resources whose variable
		// index set is null are skipped.
		Set<IMutableResource> resources = problem.getWorkResourceLimits().keySet();
		for (IMutableResource resource : resources) {

			// Tracks this resource's remaining availability per slot, shared by all of its
			// variables, so work placed for one resource type lowers what later types can take in
			// the same slot.
			VariableAvailabilityState availabilityState = VariableAvailabilityState.init(workSlots, resource);

			Set<Integer> indicesForWorkResource = problem.getIndicesForWorkResource(resource);

			if(indicesForWorkResource == null) {
				continue;
			}

			for (int variableIndex : indicesForWorkResource) {
				float workLoad = lpSolution[variableIndex];

				// Loads under 0.01 produce no assignment.
				if (workLoad < 0.01F) {
					continue;
				}

				IResourceToTypeWeightVariable variable = problem.getAssignmentVariable(variableIndex);
				IResourceType type = variable.getResourceType();

				// Greedy fill in slot order: a load of 5 over slots with 3 and 4 available becomes
				// 3 and 2, leaving 0 and 2 for later variables; load left after the last slot is
				// not assigned.
				for (IWorkSlot slot : workSlots) {
					float available = availabilityState.getAvailability(slot.getIndex());
					float assignedWorkUnits = Math.min(available, workLoad);
					if (assignedWorkUnits < 0.01F) {
						continue;
					}
					availabilityState.reduce(slot.getIndex(), assignedWorkUnits);

					WorkAssignment workAssignment = new WorkAssignment(problem.getId(), slot, variable.getProcessingStage(),
							resourceGroup, resource, type, assignedWorkUnits, problem.getProjectEpisode());
					workAssignments.add(workAssignment);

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
