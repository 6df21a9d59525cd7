package com.alnono.roadmap.scheduling.data.solution;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.alnono.roadmap.scheduling.data.resources.IResourceGroup;
import com.alnono.roadmap.scheduling.data.work.IActivitySet;
import com.alnono.roadmap.scheduling.util.RmSchedulingUtils;
import com.alnono.util.RmUtils;
import com.alnono.util.function.IIntegerInterval;

import java.util.Collections;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

/**
 * This is the schedule result for an {@link IActivitySet} as part of an
 * {@link IEpisodeSchedule}.
 * 
 */
@Immutable
public class ActivitySetSchedule implements IActivitySetSchedule {

	/**
	 * Merged interval of the child activity schedules, computed once by createSchedule and never
	 * updated afterwards.
	 */
	private final IIntegerInterval activeInterval;
	private final IActivitySet activitySet;
	private final Set<IActivitySchedule> activitySchedules;
	private final IResourceGroup resourceGroup;
	private final Set<IScheduleWarning> warnings;
	private final int releaseTime;

	/**
	 * Constructs a new {@link ActivitySetSchedule}.
	 * 
	 * @param activitySet
	 *            the {@link IActivitySet} this {@link ActivitySetSchedule}
	 *            is for
	 */
	ActivitySetSchedule(IActivitySet activitySet, IResourceGroup resourceGroup, IIntegerInterval activeInterval,
			Set<IActivitySchedule> activitySchedules, Set<IScheduleWarning> warnings, int releaseTime) {
		// Arguments are not checked here. Going through createSchedule checks every argument
		// except releaseTime.
		this.activitySet = activitySet;
		this.resourceGroup = resourceGroup;
		this.activeInterval = activeInterval;
		// Collections.unmodifiableSet wraps rather than copies. Callers must not change the passed
		// sets after construction, or this schedule changes with them.
		this.activitySchedules = Collections.unmodifiableSet(activitySchedules);
		this.warnings = Collections.unmodifiableSet(warnings);
		this.releaseTime = releaseTime;
	}

	/**
	 * @return the time the corresponding {@link IActivitySet} is finished with
	 *         this {@link ActivitySetSchedule}
	 */
	@Override
	public int getEnd() {
		return activeInterval.getEnd();
	}

	/**
	 * @return the time the corresponding {@link IActivitySet} starts to consume
	 *         work with this {@link ActivitySetSchedule}
	 */
	@Override
	public int getStart() {
		return activeInterval.getStart();
	}

	/**
	 * @return the {@link IActivitySchedule}s for the child activities of the
	 *         corresponding {@link IActivitySet}
	 */
	@Override
	public Set<IActivitySchedule> getActivitySchedules() {
		return activitySchedules;
	}

	/**
	 * @return the corresponding {@link IActivitySet} for this
	 *         {@link ActivitySetSchedule}
	 */
	@Override
	public IActivitySet getActivitySet() {
		return activitySet;
	}

	@Override
	public String getId() {
		return activitySet.getId();
	}

	/**
	 * @return the {@link IResourceGroup} this {@link IActivitySetSchedule}
	 *         points to
	 */
	@Override
	public IResourceGroup getResourceGroup() {
		return resourceGroup;
	}

	@Override
	public Set<IScheduleWarning> getWarnings() {
		return warnings;
	}

	@Override
	public int getLength() {
		return activeInterval.getLength();
	}

	@Override
	public boolean contains(int value) {
		return activeInterval.contains(value);
	}

	@Override
	public Optional<IIntegerInterval> getOverlappingInterval(IIntegerInterval interval) {
		return activeInterval.getOverlappingInterval(interval);
	}

	@Override
	public Set<IWorkAssignment> getWorkAssignments() {
		// Recomputed from the child schedules on every call rather than cached.
		return RmSchedulingUtils.getWorkAssignments(activitySchedules);
	}

    @Override
    public int getReleaseTime() {
        return releaseTime;
    }

	public static ActivitySetSchedule createSchedule(IActivitySet activitySet, IResourceGroup resourceGroup,
			Set<IActivitySchedule> activitySchedules, Set<IScheduleWarning> warnings, int releaseTime) {
		// All four arguments must be non-null. An empty activitySchedules set still passes these
		// checks.
		Preconditions.checkNotNull(activitySet, "activity set must not be null");
		Preconditions.checkNotNull(resourceGroup, "resource group definition must not be null");
		Preconditions.checkNotNull(activitySchedules, "activity schedule set must not be null");
		Preconditions.checkNotNull(warnings, "warning set must not be null");

		// The active interval is derived from the child schedules rather than passed in, so start
		// and end follow the children.
		IIntegerInterval interval = RmUtils.getMergedIntervals(activitySchedules);
		ActivitySetSchedule instance = new ActivitySetSchedule(activitySet, resourceGroup, interval, activitySchedules,
				warnings, releaseTime);
		return instance;
	}

}
