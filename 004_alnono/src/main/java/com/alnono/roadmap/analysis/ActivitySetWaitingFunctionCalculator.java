/*
 * Builds, for one scheduled activity set, a step function per resource type that tells how much of
 * that type's work is still outstanding at each time step. For each activity, the nominal amount
 * of the type is added from its release time through its end. The work assigned to that type in
 * each used work slot is then subtracted from the slot's start onward. The per-activity maps are
 * summed type by type, and merge widens each sum to the larger end time, so activities that end at
 * different times combine into one function per type.
 */
package com.alnono.roadmap.analysis;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.data.group.IWorkSlot;
import com.alnono.roadmap.scheduling.data.solution.IActivitySchedule;
import com.alnono.roadmap.scheduling.data.solution.IActivitySetSchedule;
import com.alnono.roadmap.scheduling.data.solution.IWorkAssignment;
import com.alnono.roadmap.scheduling.data.work.IActivity;
import com.alnono.roadmap.scheduling.data.work.IResourceType;

import java.util.Map;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

@Immutable
class ActivitySetWaitingFunctionCalculator {

    /**
     * Each activity contributes its own per-type map, and these are summed into one result keyed
     * by resource type.
     */
    Map<IResourceType, IBoundedDiscreteStepFunction> getWaitingFunctions(IActivitySetSchedule activitySetSchedule) {
        // Accumulator keyed by resource type; a type appears once any activity in the set declares
        // it.
        Map<IResourceType, IBoundedDiscreteStepFunction> waitingFunctions = Maps.newHashMap();
        Set<IActivitySchedule> activitySchedules = activitySetSchedule.getActivitySchedules();
        for (IActivitySchedule activitySchedule : activitySchedules) {
            Map<IResourceType, IBoundedDiscreteStepFunction> activityWaitingFunctions = getWaitingFunctions(activitySchedule);
            for (Map.Entry<IResourceType, IBoundedDiscreteStepFunction> entry : activityWaitingFunctions.entrySet()) {
                IBoundedDiscreteStepFunction earlier = waitingFunctions.get(entry.getKey());
                // The first function for a type is stored as it is; later ones go through merge,
                // which builds a new function, so no per-activity function is changed.
                waitingFunctions.put(entry.getKey(), earlier == null ? entry.getValue()
                        : BoundDiscreteStepFunction.merge(earlier, entry.getValue()));
            }
        }
        return waitingFunctions;
    }

    private Map<IResourceType, IBoundedDiscreteStepFunction> getWaitingFunctions(IActivitySchedule activitySchedule) {
        Map<IResourceType, IBoundedDiscreteStepFunction> waitingMap = Maps.newHashMap();
        IActivity activity = activitySchedule.getActivity();
        Set<IResourceType> specifiedResourceTypes = activity.getResourceTypes();
        for (IResourceType resourceType : specifiedResourceTypes) {
            IBoundedDiscreteStepFunction waitingFunction = calculateWaitingWorkFunction(resourceType, activitySchedule);
            waitingMap.put(resourceType, waitingFunction);
        }
        return waitingMap;
    }

    /**
     * The function's bound is the activity end, so steps 0 through end exist and steps before the
     * release time stay zero. Example: release 2, end 5 and amount 10 give the value 10 at steps 2
     * to 5.
     */
    private IBoundedDiscreteStepFunction calculateWaitingWorkFunction(IResourceType type, IActivitySchedule activitySchedule) {
        int endTime = activitySchedule.getEnd();
        IBoundedDiscreteStepFunction waitingFunction = new BoundDiscreteStepFunction(endTime);
        int releaseTime = activitySchedule.getReleaseTime();
        IActivity activity = activitySchedule.getActivity();
        float amount = activity.getPositiveTypeAmounts().get(type);
        waitingFunction.addBetween(releaseTime, endTime, amount);

        // subtract the work assigned in each used slot from the nominal amount
        Set<IWorkSlot> usedWorkSlots = activitySchedule.getUsedWorkSlots();
        for (IWorkSlot workSlot : usedWorkSlots) {
            Set<IWorkAssignment> containdedIntervals = getAssignmentsOfSlot(workSlot, type,
                    activitySchedule.getWorkAssignments());
            float slotSum = 0;
            for (IWorkAssignment iWorkAssignment : containdedIntervals) {
                slotSum += iWorkAssignment.getAssignedWorkUnits();
            }
            // Subtracting through to the end makes each slot's work count as done from the slot
            // start onward. Continuing the example, 4 units in a slot starting at step 3 leave 10
            // at step 2 and 6 at steps 3 to 5.
            waitingFunction.addBetween(workSlot.getStart(), endTime, -slotSum);
        }
        return waitingFunction;
    }

    /**
     * Keeps only the assignments made in the given slot for the given type; if none match, the set
     * is empty and the slot subtracts zero.
     */
    private Set<IWorkAssignment> getAssignmentsOfSlot(IWorkSlot workSlot, IResourceType type, Set<IWorkAssignment> workAssignments) {
        Set<IWorkAssignment> assignments = Sets.newHashSet();
        for (IWorkAssignment workAssignment : workAssignments) {
            if (workAssignment.getWorkSlot().equals(workSlot) && type.equals(workAssignment.getResourceType())) {
                assignments.add(workAssignment);
            }
        }
        return assignments;
    }

}
