package com.alnono.roadmap.scheduling.data.solution;

import com.google.common.base.Preconditions;
import com.alnono.roadmap.scheduling.data.work.IActivity;
import com.alnono.roadmap.scheduling.data.work.IActivitySet;

import javax.annotation.concurrent.Immutable;

/**
 * Reported as SprintExceeded, not Overbooked.
 */
@Immutable
public class WorkSlotExceededWarning implements IScheduleWarning {

	private final IActivity activity;
	private final IActivitySet activitySet;

	/**
	 * Constructor.
	 * 
	 * @param activitySet
	 *            The activity set to which the overbooked activity belongs
	 * @param activity
	 *            The activity that was overbooked
	 */
	public WorkSlotExceededWarning(IActivitySet activitySet, IActivity activity) {
		Preconditions.checkNotNull(activitySet, "activity set must not be null");
		Preconditions.checkNotNull(activity, "activity must not be null");
		// The activity must be one of the set's prioritized activities, or
		// IllegalArgumentException is thrown.
		Preconditions.checkArgument(activitySet.getPriorizedActivities().contains(activity),
				"activity is not part of the activity set");
		this.activitySet = activitySet;
		this.activity = activity;
	}

	public IActivity getActivity() {
		return activity;
	}

	public IActivitySet getActivitySet() {
		return activitySet;
	}

	/**
	 * Returns the id of the activity set
	 * 
	 * @return the activity set id
	 */
	@Override
	public String getId() {
		// Warnings for different activities of the same set share this id, so the id alone does
		// not tell them apart.
		return activitySet.getId();
	}

	@Override
	public WarningType getWarningType() {
		return WarningType.SprintExceeded;
	}
}
