/*
 * Computes, per resource type, how much of an activity's work is still unassigned at each time
 * step. For one activity, a type's function starts at the activity's full amount of that type from
 * release to end. It then drops by the units assigned in each used work slot, from that slot's
 * start onward. The public method builds these maps for every activity in the set and combines
 * functions of the same type with merge.
 */
package com.alnono.roadmap.common.scheduling.retrafo.stats.bottleneck;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlot;
import com.alnono.roadmap.scheduling.data.solution.IActivitySchedule;
import com.alnono.roadmap.scheduling.data.solution.IActivitySetSchedule;
import com.alnono.roadmap.scheduling.data.solution.IWorkAssignment;
import com.alnono.roadmap.scheduling.data.work.IActivity;
import com.alnono.roadmap.scheduling.data.work.IResourceType;

import java.util.Map;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

@Immutable
public class ActivitySetWaitingFunctionCalculator {

    /**
     * Builds one waiting function per resource type across every activity in the set. If two
     * activities share a type, their functions are summed.
     */
    public Map<IResourceType, IBoundedDiscreteStepFunction> getWaitingFunctions(IActivitySetSchedule activitySetSchedule) {
        Map<IResourceType, IBoundedDiscreteStepFunction> waitingFunctions = Maps.newHashMap();

        Set<IActivitySchedule> activitySchedules = activitySetSchedule.getActivitySchedules();
        for (IActivitySchedule activitySchedule : activitySchedules) {
            Map<IResourceType, IBoundedDiscreteStepFunction> activityWaitingFunctions = getWaitingFunctions(activitySchedule);
            for (Map.Entry<IResourceType, IBoundedDiscreteStepFunction> entry : activityWaitingFunctions.entrySet()) {
                // The first function seen for a type is stored as is; later ones replace it with a
                // new merged function, so stored inputs are not modified.
                IBoundedDiscreteStepFunction earlier = waitingFunctions.get(entry.getKey());
                waitingFunctions.put(entry.getKey(), earlier == null ? entry.getValue()
                        : BoundedDiscreteStepFunction.merge(earlier, entry.getValue()));
            }
        }

        return waitingFunctions;
    }

    private Map<IResourceType, IBoundedDiscreteStepFunction> getWaitingFunctions(IActivitySchedule activitySchedule) {
        Map<IResourceType, IBoundedDiscreteStepFunction> waitingMap = Maps.newHashMap();

        IActivity activity = activitySchedule.getActivity();
        // Only types declared on the activity get a function; assignments of other types in its
        // schedule are ignored here.
        Set<IResourceType> specifiedResourceTypes = activity.getResourceTypes();
        for (IResourceType resourceType : specifiedResourceTypes) {
            IBoundedDiscreteStepFunction waitingFunction = calculateWaitingWorkFunction(resourceType, activitySchedule);
            waitingMap.put(resourceType, waitingFunction);
        }

        return waitingMap;
    }

    private IBoundedDiscreteStepFunction calculateWaitingWorkFunction(IResourceType type,
            IActivitySchedule activitySchedule) {
        // The bound is this activity's own end, so functions of different activities can differ in
        // length; merge treats steps past a shorter bound as zero.
        int endTime = activitySchedule.getEnd();
        IBoundedDiscreteStepFunction waitingFunction = new BoundedDiscreteStepFunction(endTime);

        int releaseTime = activitySchedule.getReleaseTime();
        IActivity activity = activitySchedule.getActivity();
        double amount = activity.getPositiveTypeAmounts().get(type);
        // The full amount of the type waits from release time until the activity's end.
        waitingFunction.addBetween(releaseTime, endTime, amount);

        Set<IWorkSlot> usedWorkSlots = activitySchedule.getUsedWorkSlots();

        // Example: amount 10, release 0, end 6, slot at 2 with 3 units and slot at 4 with 4 units
        // give 10,10,7,7,3,3,3.
        for (IWorkSlot workSlot : usedWorkSlots) {
            Set<IWorkAssignment> containedIntervals = getAssignmentsOfSlot(workSlot, type, activitySchedule
                    .getWorkAssignments());
            double slotSum = 0;
            for (IWorkAssignment iWorkAssignment : containedIntervals) {
                slotSum += iWorkAssignment.getAssignedWorkUnits();
            }
            // Subtracting from the slot start onward treats the slot's whole work as done once the
            // slot begins.
            waitingFunction.addBetween(workSlot.getStart(), endTime, -slotSum);
        }

        return waitingFunction;
    }

    private Set<IWorkAssignment> getAssignmentsOfSlot(IWorkSlot workSlot, IResourceType type,
            Set<IWorkAssignment> workAssignments) {
        Set<IWorkAssignment> assignments = Sets.newHashSet();

        for (IWorkAssignment workAssignment : workAssignments) {
            // An assignment belongs to the slot only if both its slot and its resource type match,
            // so another type's work in the same slot is not subtracted.
            if (workAssignment.getWorkSlot().equals(workSlot) && type.equals(workAssignment.getResourceType())) {
                assignments.add(workAssignment);
            }
        }

        return assignments;
    }

}
