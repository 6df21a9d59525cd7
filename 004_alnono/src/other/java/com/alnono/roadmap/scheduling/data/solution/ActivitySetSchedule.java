/*
 * Holds the schedule of one activity set worked by one resource group. It keeps the per-activity
 * schedules, the warnings raised for the set, a release time and an active interval derived from
 * the activity schedules once, at creation. Timing queries answer from that stored interval, while
 * getWorkAssignments gathers assignments from the activity schedules on each call. Callers build
 * instances through createSchedule, which checks the arguments and derives the interval before
 * calling the constructor.
 */
package com.alnono.roadmap.scheduling.data.solution;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.alnono.roadmap.scheduling.data.annotation.IScheduleWarning;
import com.alnono.roadmap.scheduling.data.group.IResourceGroup;
import com.alnono.roadmap.scheduling.data.work.IActivitySet;
import com.alnono.roadmap.scheduling.util.RmSchedulingUtils;
import com.alnono.util.RmUtils;
import com.alnono.util.function.IIntegerInterval;

import java.util.Collections;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

@Immutable
public class ActivitySetSchedule implements IActivitySetSchedule
{
    /**
     * Fixed when the schedule is made; it is not recomputed later from the activity schedules.
     */
    private final IIntegerInterval activeInterval;

    private final IActivitySet activitySet;

    private final Set<IActivitySchedule> activitySchedules;

    private final IResourceGroup resourceGroup;

    private final Set<IScheduleWarning> warnings;

    private final int releaseTime;

    /**
     * Package-private and unchecked, so arguments are taken as given. The two sets are wrapped as
     * unmodifiable views: callers of the getters cannot change them, but changes the creator makes
     * to the original sets still show through.
     */
    ActivitySetSchedule(IActivitySet activitySet, IResourceGroup resourceGroup, IIntegerInterval activeInterval,
        Set<IActivitySchedule> activitySchedules, Set<IScheduleWarning> warnings, int releaseTime)
    {
        this.activitySet = activitySet;
        this.resourceGroup = resourceGroup;
        this.activeInterval = activeInterval;
        this.activitySchedules = Collections.unmodifiableSet(activitySchedules);
        this.warnings = Collections.unmodifiableSet(warnings);

        this.releaseTime = releaseTime;
    }

    @Override
    public int getEnd()
    {
        return activeInterval.getEnd();
    }

    @Override
    public int getStart()
    {
        return activeInterval.getStart();
    }

    @Override
    public String getId()
    {
        return activitySet.getId();
    }

    @Override
    public Set<IActivitySchedule> getActivitySchedules()
    {
        return activitySchedules;
    }

    @Override
    public IActivitySet getActivitySet()
    {
        return activitySet;
    }

    @Override
    public IResourceGroup getResourceGroup()
    {
        return resourceGroup;
    }

    @Override
    public Set<IScheduleWarning> getWarnings()
    {
        return warnings;
    }

    @Override
    public int getLength()
    {
        return activeInterval.getLength();
    }

    @Override
    public boolean contains(int value)
    {
        return activeInterval.contains(value);
    }

    @Override
    public Optional<IIntegerInterval> getOverlappingInterval(IIntegerInterval interval)
    {
        return activeInterval.getOverlappingInterval(interval);
    }

    /**
     * Rebuilt from the activity schedules through RmSchedulingUtils on every call rather than
     * stored like the interval.
     */
    @Override
    public Set<IWorkAssignment> getWorkAssignments()
    {
        return RmSchedulingUtils.getWorkAssignments(activitySchedules);
    }

    @Override
    public int getReleaseTime()
    {
        return releaseTime;
    }

    // static factory methods
    public static ActivitySetSchedule createSchedule(IActivitySet activitySet, IResourceGroup resourceGroup,
        Set<IActivitySchedule> activitySchedules, Set<IScheduleWarning> warnings, int releaseTime)
    {
        // All four object arguments must be non-null, or Preconditions throws NullPointerException
        // before any work is done. releaseTime is passed through unchecked.
        Preconditions.checkNotNull(activitySet, "activity set must not be null");
        Preconditions.checkNotNull(resourceGroup, "resource group definition must not be null");
        Preconditions.checkNotNull(activitySchedules, "activity schedule set must not be null");
        Preconditions.checkNotNull(warnings, "warning set must not be null");

        // The interval is taken from the activity schedules themselves, so the set schedule's
        // start, end and length follow the activities it contains.
        IIntegerInterval interval = RmUtils.getMergedIntervals(activitySchedules);

        ActivitySetSchedule instance = new ActivitySetSchedule(activitySet, resourceGroup, interval, activitySchedules,
            warnings, releaseTime);

        return instance;
    }
}
