/*
 * Stateless helpers that turn work assignments into cumulative step functions over steps
 * 0..endTime, counting only assignments whose resource type is in the given set; the two methods
 * differ only in the step at which an assignment starts to count.
 */
package com.alnono.roadmap.common.scheduling.retrafo.stats.bottleneck;

import com.alnono.roadmap.scheduling.data.solution.IWorkAssignment;
import com.alnono.roadmap.scheduling.data.work.IResourceType;

import java.util.Set;

import javax.annotation.concurrent.Immutable;

@Immutable
class StepFunctionCreator {

    IBoundedDiscreteStepFunction addAmountsAfterEnd(Set<IResourceType> types, Set<IWorkAssignment> workAssignments,
            int endTime) {
        IBoundedDiscreteStepFunction function = new BoundedDiscreteStepFunction(endTime);

        for (IWorkAssignment workAssignment : workAssignments) {
            IResourceType resourceType = workAssignment.getResourceType();

            if (!types.contains(resourceType))
                continue;

            float amount = workAssignment.getAssignedWorkUnits();
            int end = workAssignment.getEnd();

            // Counting begins one step after the assignment ends; e.g. end 4 with endTime 10 adds
            // the units at steps 5..10, while end equal to endTime adds nothing.
            function.addBetween(end + 1, endTime, amount);
        }

        return function;
    }

    IBoundedDiscreteStepFunction addAmountsOnStart(Set<IResourceType> types, Set<IWorkAssignment> workAssignments,
            int endTime) {
        IBoundedDiscreteStepFunction function = new BoundedDiscreteStepFunction(endTime);

        for (IWorkAssignment workAssignment : workAssignments) {
            IResourceType resourceType = workAssignment.getResourceType();

            if (!types.contains(resourceType))
                continue;

            float amount = workAssignment.getAssignedWorkUnits();
            int start = workAssignment.getStart();

            // Counting begins at the assignment start; addBetween clips at the bound, and its
            // boolean result is ignored.
            function.addBetween(start, endTime, amount);
        }

        return function;
    }

}
