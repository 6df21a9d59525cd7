package com.alnono.roadmap.scheduling.data.solution;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlot;
import com.alnono.roadmap.scheduling.data.work.IActivity;
import com.alnono.util.function.IIntegerInterval;

import java.util.Set;

import javax.annotation.concurrent.Immutable;

/**
 * Timing comes entirely from the assignment. Only the release time is held separately, and it is
 * not checked against the assignment's start.
 */
@Immutable
public class ActivitySchedule implements IActivitySchedule {

	private final IActivity activity;
	private final ISingleResourceGroupAssignment assignment;
	private final int releaseTime;

	/**
	 * Activity and assignment must be non-null. The releaseTime argument accepts any int,
	 * including negative values.
	 */
	public ActivitySchedule(IActivity activity, ISingleResourceGroupAssignment assignment, int releaseTime) {
		Preconditions.checkNotNull(activity, "activity must not be null");
		Preconditions.checkNotNull(assignment, "assignment must not be null");

		this.activity = activity;
		this.assignment = assignment;
		this.releaseTime = releaseTime;
	}

	/**
	 * @return the {@link IActivity} this {@link IActivitySchedule} is for
	 */
	@Override
	public IActivity getActivity() {
		return activity;
	}

	/**
	 * @return the time the corresponding activity is finished with this
	 *         {@link ActivitySchedule}
	 */
	@Override
	public int getEnd() {
		// Start, end, length, containment and overlap all delegate to the assignment, so they
		// always agree with it.
		return assignment.getEnd();
	}

	/**
	 * @return the time the corresponding activity starts to consume work with
	 *         this {@link ActivitySchedule}
	 */
	@Override
	public int getStart() {
		return assignment.getStart();
	}

	@Override
	public String getId() {
		// The id is the activity's id, so two schedules for one activity share an id.
		return activity.getId();
	}

	/**
	 * @return the context independent, unassigned {@link IWorkAssignment}s
	 *         computed as part of this {@link ActivitySchedule}
	 */
	@Override
	public Set<IWorkAssignment> getWorkAssignments() {
		return assignment.getWorkAssignments();
	}

	/**
	 * @return the {@link IWorkSlot}s, which were used for the schedule
	 */
	@Override
	public Set<IWorkSlot> getUsedWorkSlots() {
		return assignment.getUsedWorkSlots();
	}

	@Override
	public int getLength() {
		return assignment.getLength();
	}

	@Override
	public boolean contains(int value) {
		return assignment.contains(value);
	}

	@Override
	public Optional<IIntegerInterval> getOverlappingInterval(IIntegerInterval interval) {
		return assignment.getOverlappingInterval(interval);
	}

    @Override
    public int getReleaseTime() {
        return releaseTime;
    }

}
