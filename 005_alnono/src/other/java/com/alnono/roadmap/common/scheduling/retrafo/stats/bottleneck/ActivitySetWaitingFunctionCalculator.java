/*
 * Builds, for each resource type used by the activities of an activity set schedule, a step
 * function over time of the work of that type still waiting to be done. For each activity, the
 * required amount is added from release time to end, and the work assigned in each used work slot
 * is subtracted from that slot's start onward. getWaitingFunctions collects the types of all
 * activities and builds one summed function per type, which calculateSummedWaitingFunction
 * assembles from addWaitingWork over every activity that needs the type.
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
     * 
     * @param activitySetSchedule
     * @return each resource type mapped to the size of its waiting work over
     *         time
     */
    public Map<IResourceType, IBoundedDiscreteStepFunction> getWaitingFunctions(IActivitySetSchedule activitySetSchedule) {
        final Map<IResourceType, IBoundedDiscreteStepFunction> waitingFunctions = Maps.newHashMap();

        final Set<IActivitySchedule> activitySchedules = activitySetSchedule.getActivitySchedules();
        for (IActivitySchedule activitySchedule : activitySchedules) {
            // The per-activity functions are built here, but only their key set, which holds the
            // activity's resource types, is consulted below.
            final Map<IResourceType, IBoundedDiscreteStepFunction> activityWaitingFunctions = getWaitingFunctions(activitySchedule);
            for (IResourceType resourceType : activityWaitingFunctions.keySet()) {
                // A type that has already been summed is skipped, because
                // calculateSummedWaitingFunction covers every activity needing that type, not just
                // the current one.
                if (!waitingFunctions.containsKey(resourceType)) {
                    waitingFunctions.put(resourceType, calculateSummedWaitingFunction(resourceType, activitySchedules));
                }
            }
        }

        return waitingFunctions;
    }

    /**
     * Sums the waiting work of one type over all activities requiring it, bounded by the latest
     * end among them.
     */
    private IBoundedDiscreteStepFunction calculateSummedWaitingFunction(IResourceType type, Set<IActivitySchedule> activitySchedules) {
        // The bound is the latest end among the activities needing this type, so every interval
        // added below fits. The method is reached only for types that some activity declares, so
        // at least one match replaces Integer.MIN_VALUE.
        int bound = Integer.MIN_VALUE;
        for (IActivitySchedule activitySchedule : activitySchedules) {
            if (activitySchedule.getActivity().getResourceTypes().contains(type)) {
                bound = Math.max(bound, activitySchedule.getEnd());
            }
        }
        final IBoundedDiscreteStepFunction waitingFunction = new BoundedDiscreteStepFunction(bound);
        for (IActivitySchedule activitySchedule : activitySchedules) {
            if (activitySchedule.getActivity().getResourceTypes().contains(type)) {
                addWaitingWork(waitingFunction, type, activitySchedule);
            }
        }
        return waitingFunction;
    }

    private Map<IResourceType, IBoundedDiscreteStepFunction> getWaitingFunctions(IActivitySchedule activitySchedule) {
        final Map<IResourceType, IBoundedDiscreteStepFunction> waitingMap = Maps.newHashMap();

        final IActivity activity = activitySchedule.getActivity();
        final Set<IResourceType> specifiedResourceTypes = activity.getResourceTypes();
        for (IResourceType resourceType : specifiedResourceTypes) {
            final IBoundedDiscreteStepFunction waitingFunction = calculateWaitingWorkFunction(resourceType, activitySchedule);
            waitingMap.put(resourceType, waitingFunction);
        }

        return waitingMap;
    }

    private IBoundedDiscreteStepFunction calculateWaitingWorkFunction(IResourceType type, IActivitySchedule activitySchedule) {
        final int endTime = activitySchedule.getEnd();
        return addWaitingWork(new BoundedDiscreteStepFunction(endTime), type, activitySchedule);
    }

    /**
     * Adds the waiting work of one type of the activity to the given function, whose bound must
     * be at least the schedule end.
     */
    private IBoundedDiscreteStepFunction addWaitingWork(IBoundedDiscreteStepFunction waitingFunction, IResourceType type,
            IActivitySchedule activitySchedule) {
        final int endTime = activitySchedule.getEnd();
        final int releaseTime = activitySchedule.getReleaseTime();
        final IActivity activity = activitySchedule.getActivity();
        final double amount = activity.getPositiveTypeAmounts().get(type);
        // Adds the full required amount of this type from release time through end, inclusive at
        // both ends. The release time must not be negative, because it indexes the function's
        // array directly.
        waitingFunction.addBetween(releaseTime, endTime, amount);

        final Set<IWorkSlot> usedWorkSlots = activitySchedule.getUsedWorkSlots();
        // Example: an amount of 10, release 0, end 5, one slot starting at 2 with 4 units and one
        // at 4 with 6 units gives 10 at times 0 to 1, 6 at 2 to 3, and 0 at 4 to 5. Each slot's
        // work counts as done from the slot's start.
        for (IWorkSlot workSlot : usedWorkSlots) {
            final Set<IWorkAssignment> containedIntervals = getAssignmentsOfSlot(workSlot, type,
                    activitySchedule.getWorkAssignments());
            double slotSum = 0.0d;
            for (IWorkAssignment iWorkAssignment : containedIntervals) {
                slotSum += iWorkAssignment.getAssignedWorkUnits();
            }
            waitingFunction.addBetween(workSlot.getStart(), endTime, -slotSum);
        }

        return waitingFunction;
    }

    private Set<IWorkAssignment> getAssignmentsOfSlot(IWorkSlot workSlot, IResourceType type, Set<IWorkAssignment> workAssignments) {
        final Set<IWorkAssignment> assignments = Sets.newHashSet();

        for (IWorkAssignment workAssignment : workAssignments) {
            // Keeps only assignments of this slot and this resource type; assignments of other
            // types in the same slot count toward their own function.
            if (workAssignment.getWorkSlot().equals(workSlot) && type.equals(workAssignment.getResourceType())) {
                assignments.add(workAssignment);
            }
        }

        return assignments;
    }

}
