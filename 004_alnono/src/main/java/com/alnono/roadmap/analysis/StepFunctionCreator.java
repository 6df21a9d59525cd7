/*
 * Builds bounded step functions over time steps up to endTime from work assignments, keeping only
 * assignments whose resource type is in the given set and adding each one's assigned units from a
 * chosen step through endTime, so a step's value sums the units of every kept assignment whose
 * range covers it.
 */
package com.alnono.roadmap.analysis;

import com.alnono.roadmap.scheduling.data.solution.IWorkAssignment;
import com.alnono.roadmap.scheduling.data.work.IResourceType;

import java.util.Set;

import javax.annotation.concurrent.Immutable;

@Immutable
class StepFunctionCreator {

    /**
     * Counts work only once it is finished: an assignment ending at step 3 with 5 units adds 5
     * from step 4 through endTime, so no step counts work that is still running.
     */
    IBoundedDiscreteStepFunction addAmountsAfterEnd(Set<IResourceType> types, Set<IWorkAssignment> workAssignments,
            int endTime) {
        IBoundedDiscreteStepFunction function = new BoundDiscreteStepFunction(endTime);
        for (IWorkAssignment workAssignment : workAssignments) {
            IResourceType resourceType = workAssignment.getResourceType();
            if (!types.contains(resourceType)) {
                continue;
            }
            float amount = workAssignment.getAssignedWorkUnits();
            int end = workAssignment.getEnd();
            function.addBetween(end + 1, endTime, amount);
        }
        return function;
    }

    /**
     * Counts work as soon as it begins: an assignment starting at step 2 with 5 units adds 5 from
     * step 2 through endTime.
     */
    IBoundedDiscreteStepFunction addAmountsOnStart(Set<IResourceType> types, Set<IWorkAssignment> workAssignments,
            int endTime) {
        IBoundedDiscreteStepFunction function = new BoundDiscreteStepFunction(endTime);
        for (IWorkAssignment workAssignment : workAssignments) {
            IResourceType resourceType = workAssignment.getResourceType();
            if (!types.contains(resourceType)) {
                continue;
            }
            float amount = workAssignment.getAssignedWorkUnits();
            int start = workAssignment.getStart();
            function.addBetween(start, endTime, amount);
        }
        return function;
    }

}
