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

/**
 * Helper class for calculating the waiting functions of activity sets. A waiting function for a resource type is a
 * function for each time step that indicates the amount that is waiting on that time step on the work
 * package.
 */
@Immutable
public class ActivitySetWaitingFunctionCalculator {

	/**
	 * Collects one waiting function per resource type over all activity schedules of the set, summing
	 * the functions of activities that share a type. An empty set of activity schedules gives an
	 * empty map.
	 */
	public Map<IResourceType, IBoundedDiscreteStepFunction> getWaitingFunctions(
			IActivitySetSchedule activitySetSchedule) {
		Map<IResourceType, IBoundedDiscreteStepFunction> waitingFunctions = Maps.newHashMap();
		Set<IActivitySchedule> activitySchedules = activitySetSchedule.getActivitySchedules();
		for (IActivitySchedule activitySchedule : activitySchedules) {
			Map<IResourceType, IBoundedDiscreteStepFunction> activityWaitingFunctions = getWaitingFunctions(activitySchedule);
			for (Map.Entry<IResourceType, IBoundedDiscreteStepFunction> entry : activityWaitingFunctions.entrySet()) {
				IBoundedDiscreteStepFunction earlier = waitingFunctions.get(entry.getKey());
				waitingFunctions.put(entry.getKey(), earlier == null ? entry.getValue()
						: BoundedDiscreteStepFunction.merge(earlier, entry.getValue()));
			}
		}
		return waitingFunctions;
	}

	/**
	 * For each work intervall that corresponds to the resource type, decrease the amount according to the slot start
	 * time
	 */
	private Map<IResourceType, IBoundedDiscreteStepFunction> getWaitingFunctions(IActivitySchedule activitySchedule) {

		// waiting function for each resource type, defined by time step and amount
		Map<IResourceType, IBoundedDiscreteStepFunction> waitingMap = Maps.newHashMap();

		// current activity and its set of required resources
		IActivity activity = activitySchedule.getActivity();
		// Only types listed here get a function. Each of them also needs an entry in the
		// activity's positive type amounts, because that value is unboxed to a float.
		Set<IResourceType> specifiedResourceTypes = activity.getResourceTypes();

		// For each resource type make an own calculation of the waiting function
		for (IResourceType resourceType : specifiedResourceTypes) {
			IBoundedDiscreteStepFunction waitingFunction = calculateWaitingWorkFunction(resourceType, activitySchedule);
			waitingMap.put(resourceType, waitingFunction);
		}
		return waitingMap;
	}

	/**
	 * Reduces waiting work for each time step by the assigned work for the specified resource type during the given
	 * activity schedule.
	 */
	private IBoundedDiscreteStepFunction calculateWaitingWorkFunction(IResourceType type,
			IActivitySchedule activitySchedule) {

		/**
		 * Initiate waiting function with the activity's original positive type amount for the input resource type.
		 */
		int endTime = activitySchedule.getEnd();
		// Steps run from 0 up to and including the schedule end, and all of them start at zero.
		IBoundedDiscreteStepFunction waitingFunction = new BoundedDiscreteStepFunction(endTime);
		int releaseTime = activitySchedule.getReleaseTime();
		IActivity activity = activitySchedule.getActivity();

		// work package has remaining work from the release time on
		float amount = activity.getPositiveTypeAmounts().get(type);

		// Example: amount 10, release 2 and end 6 give 0,0,10,10,10,10,10. A slot starting at 3
		// with 4 assigned units then gives 0,0,10,6,6,6,6. A release time after the end adds
		// nothing.
		waitingFunction.addBetween(releaseTime, endTime, amount);
		Set<IWorkSlot> usedWorkSlots = activitySchedule.getUsedWorkSlots();

		for (IWorkSlot workSlot : usedWorkSlots) {

			Set<IWorkAssignment> containedIntervals = getAssignmentsOfSlot(workSlot, type,
					activitySchedule.getWorkAssignments());

			// All assignments of this type in the slot are summed, so each slot causes one single
			// step down from its start onwards.
			float slotSum = 0;
			for (IWorkAssignment iWorkAssignment : containedIntervals) {
				slotSum += iWorkAssignment.getAssignedWorkUnits();
			}

			// negate the assigned value for defining a decrease of waiting work
			waitingFunction.addBetween(workSlot.getStart(), endTime, -slotSum);
		}

		return waitingFunction;
	}

	private Set<IWorkAssignment> getAssignmentsOfSlot(IWorkSlot workSlot, IResourceType type,
			Set<IWorkAssignment> workAssignments) {
		Set<IWorkAssignment> assignments = Sets.newHashSet();
		for (IWorkAssignment workAssignment : workAssignments) {
			// Both the slot and the resource type must match, so assignments of other types in the
			// same slot are left out.
			if (workAssignment.getWorkSlot().equals(workSlot) && type.equals(workAssignment.getResourceType())) {
				assignments.add(workAssignment);
			}
		}
		return assignments;
	}

}
