/*
 * Tests activity schedules against a window from a work slot's start to the end of the group's
 * following slot. An activity passes only if released by the window start, ending after the window
 * end, and possibly assigned to this group, per a map built from the episode's work packages.
 */
package com.alnono.roadmap.common.scheduling.retrafo.stats.bottleneck;

import com.google.common.base.Predicate;
import com.alnono.roadmap.scheduling.data.resources.IResourceGroup;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlot;
import com.alnono.roadmap.scheduling.data.solution.IActivitySchedule;
import com.alnono.roadmap.scheduling.data.work.IActivity;
import com.alnono.roadmap.scheduling.data.work.ILegacyProjectEpisode;
import com.alnono.roadmap.scheduling.util.RmSchedulingUtils;

import java.util.Map;
import java.util.Set;

public class NextSlotActivityFilter implements Predicate<IActivitySchedule> {

	private IResourceGroup resourceGroup;
	private final Map<IActivity, Set<IResourceGroup>> assignedActivitiesToAssignments;
	private final int startTime;
	private final int endTime;

	NextSlotActivityFilter(IResourceGroup resourceGroup,
			Map<IActivity, Set<IResourceGroup>> assignedActivitiesToAssignments, int startTime, int end) {
		this.resourceGroup = resourceGroup;
		this.assignedActivitiesToAssignments = assignedActivitiesToAssignments;
		this.startTime = startTime;
		this.endTime = end;
	}

	public static NextSlotActivityFilter createInstance(IWorkSlot workSlot, IResourceGroup resourceGroup,
			ILegacyProjectEpisode episode) {

		// A slot starting at 10 whose next slot ends at 30 gives the window 10 to 30.
		IWorkSlot nextWorkSlot = resourceGroup.getNextWorkSlot(workSlot);
		int end = nextWorkSlot.getEnd();
		return new NextSlotActivityFilter(resourceGroup,
				RmSchedulingUtils.getPossibleActivityAssignments(episode.getAssignedWorkPackages()),
				workSlot.getStart(), end);
	}

	@Override
	public boolean apply(IActivitySchedule input) {

		// With that window, release 12 fails and any end of 30 or less fails, while release 10
		// with end 31 goes on to the group check.
		if (input.getReleaseTime() > this.startTime) {
			return false;
		} else if (input.getEnd() <= this.endTime) {
			return false;
		}

		IActivity activity = input.getActivity();
		Set<IResourceGroup> assignment = this.assignedActivitiesToAssignments.get(activity);
		// An activity missing from the map counts as not assignable to this group.
		if (assignment != null && assignment.contains(this.resourceGroup)) {
			return true;
		}
		return false;
	}

}
