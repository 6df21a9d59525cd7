/*
 * Holds an immutable result of scheduling one episode: its activity-set and unstructured-item
 * schedules, the time interval they cover, collected warnings, violations and a release time.
 * createInstance is the entry point; it fills in empty sets for nulls, merges the children's
 * intervals, gathers work-slot-exceeded warnings and defaults the release time before calling the
 * package-private constructor. Time queries delegate to the merged interval, and work assignments
 * and activity schedules are derived from the children on each call.
 */
package com.alnono.roadmap.scheduling.algo.construct.episode;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.data.problem.IScheduleViolation;
import com.alnono.roadmap.scheduling.data.solution.IActivitySchedule;
import com.alnono.roadmap.scheduling.data.solution.IActivitySetSchedule;
import com.alnono.roadmap.scheduling.data.solution.IScheduleWarning;
import com.alnono.roadmap.scheduling.data.solution.IUnstructuredItemSchedule;
import com.alnono.roadmap.scheduling.data.solution.IWorkAssignment;
import com.alnono.roadmap.scheduling.data.time.IEpisode;
import com.alnono.roadmap.scheduling.util.RmSchedulingUtils;
import com.alnono.util.RmUtils;
import com.alnono.util.function.IIntegerInterval;
import com.alnono.util.function.IntegerInterval;

import java.util.Collections;
import java.util.Set;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

@Immutable
public class EpisodeSchedule implements IEpisodeSchedule
{
    private final IEpisode episode;
    private final Set<IActivitySetSchedule> activitySetSchedules;
    private final Set<IUnstructuredItemSchedule> unstructuredItemSchedules;

    /**
     * Merged interval of all child schedules; getStart, getEnd, getLength, contains and
     * getOverlappingInterval all delegate to it.
     */
    private final IIntegerInterval activeInterval;

    /**
     * createInstance always passes an empty set here.
     */
    private final Set<IScheduleViolation> scheduleViolations;
    private final Set<IScheduleWarning> warnings;
    private final int releaseTime;

    EpisodeSchedule(IEpisode episode, IIntegerInterval activeInterval,
            Set<IActivitySetSchedule> activitySetSolutions, Set<IUnstructuredItemSchedule> packageSolutions,
            Set<IScheduleViolation> scheduleViolations, Set<IScheduleWarning> warnings, int releaseTime)
    {
        this.episode = episode;
        this.activeInterval = activeInterval;
        // unmodifiableSet wraps rather than copies, so callers that still hold the passed sets can
        // change what these getters return.
        this.activitySetSchedules = Collections.unmodifiableSet(activitySetSolutions);
        this.unstructuredItemSchedules = Collections.unmodifiableSet(packageSolutions);
        this.scheduleViolations = Collections.unmodifiableSet(scheduleViolations);
        this.warnings = Collections.unmodifiableSet(warnings);
        this.releaseTime = releaseTime;
    }

    @Override
    public int getStart()
    {
        return activeInterval.getStart();
    }

    @Override
    public int getEnd()
    {
        return activeInterval.getEnd();
    }

    @Override
    public String getId()
    {
        return episode.getId();
    }

    @Override
    public Set<IActivitySetSchedule> getActivitySetSchedules()
    {
        return activitySetSchedules;
    }

    @Override
    public IEpisode getEpisode()
    {
        return episode;
    }

    @Override
    public Set<IUnstructuredItemSchedule> getUnstructuredItemSchedules()
    {
        return unstructuredItemSchedules;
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

    @Override
    public Set<IScheduleViolation> getViolations()
    {
        return scheduleViolations;
    }

    @Override
    public Set<IScheduleWarning> getWarnings()
    {
        return warnings;
    }

    @Override
    public Set<IWorkAssignment> getWorkAssignments()
    {
        // Sets.union returns a live view over the two derived sets, not a new set.
        return Sets.union(RmSchedulingUtils.getWorkAssignments(activitySetSchedules),
                RmSchedulingUtils.getWorkAssignments(unstructuredItemSchedules));
    }

    @Override
    public Set<IActivitySchedule> getActivitySchedules()
    {
        // A new set is built on every call, so changes to the result do not affect this schedule.
        Set<IActivitySchedule> activitySchedules = Sets.newHashSet();
        for (IActivitySetSchedule activityScheSchedule : activitySetSchedules)
        {
            activitySchedules.addAll(activityScheSchedule.getActivitySchedules());
        }
        return activitySchedules;
    }

    @Override
    public boolean isDelayed()
    {
        // An episode without a fixed end time is never delayed.
        Optional<Integer> fixedEndTime = this.episode.getFixedEndTime();
        if (fixedEndTime.isPresent())
        {
            // Delayed only when the schedule ends strictly after the fixed end; e.g. fixed end 100
            // with end 120 is delayed, with end 100 it is not.
            return fixedEndTime.get() < this.getEnd();
        }

        return false;
    }

    @Override
    public int getReleaseTime()
    {
        return releaseTime;
    }

    public static IEpisodeSchedule createInstance(IEpisode episode, Set<IActivitySetSchedule> activitySetSolutions,
            Set<IUnstructuredItemSchedule> packageSolutions, @Nullable Integer releaseTime)
    {
        Preconditions.checkNotNull(episode, "project episode must not be null");

        // Null child sets are treated as empty, so later code can union and iterate them without
        // null checks.
        if (activitySetSolutions == null)
        {
            activitySetSolutions = Sets.newHashSet();
        }
        if (packageSolutions == null)
        {
            packageSolutions = Sets.newHashSet();
        }

        // The interval spans both kinds of child schedule together.
        IIntegerInterval interval = RmUtils.getMergedIntervals(Sets.union(activitySetSolutions, packageSolutions));
        // A zero-length merged interval is swapped for the fixed interval built from 0 and -1, so
        // such schedules share the same bounds whatever the merge returned.
        if (interval.getLength() == 0)
        {
            interval = new IntegerInterval(0, -1);
        }

        Set<IScheduleWarning> warnings = Sets.newHashSet();
        // Only activity-set schedules contribute warnings; unstructured-item schedules add none
        // here.
        Set<IActivitySetSchedule> solutionSet = Sets.newHashSet(activitySetSolutions);
        for (IActivitySetSchedule solution : solutionSet)
        {
            warnings.addAll(solution.getWorkSlotExceededWarnings());
        }
        
        // A missing release time becomes 0.
        if (releaseTime == null)
        {
            releaseTime = 0;
        }
        
        return new EpisodeSchedule(episode, interval, activitySetSolutions, packageSolutions, 
                                                             Sets.<IScheduleViolation>newHashSet(), 
                                                             warnings, releaseTime);
    }
}
