/*
 * Represents the schedule of one episode: the activity set schedules and unstructured item
 * schedules placed in it, with an active interval, combined work assignments, warnings, violations
 * and a release time. Everything is computed in createInstance, the only path to the private
 * constructor. There the interval comes from all item schedules at once, work assignments and
 * warnings are unions gathered from every item, and the violation set is always a new empty set.
 * Getters then return the stored values, and tryGetInterval looks up an item by id across both
 * schedule kinds.
 */
package com.alnono.roadmap.scheduling.data.solution;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.data.annotation.IScheduleViolation;
import com.alnono.roadmap.scheduling.data.annotation.IScheduleWarning;
import com.alnono.roadmap.scheduling.data.time.IEpisode;
import com.alnono.util.RmIdentifiableUtils;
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
	private final IIntegerInterval activeInterval;
	private final Set<IActivitySetSchedule> activitySetSchedules;
	private final Set<IUnstructuredItemSchedule> unstructuredItemSchedules;
	private final Set<IScheduleViolation> scheduleViolations;
	private final Set<IScheduleWarning> warnings;
	private final int releaseTime;

	/**
	 * Precomputed union of all items' work assignments, stored as built rather than wrapped like
	 * the other sets.
	 */
	private final Set<IWorkAssignment> workAssignments;

	private EpisodeSchedule(IEpisode episode, IIntegerInterval activeInterval,
			Set<IActivitySetSchedule> activitySetSolutions, Set<IUnstructuredItemSchedule> packageSolutions,
			Set<IWorkAssignment> workAssignments, Set<IScheduleViolation> scheduleViolations,
			Set<IScheduleWarning> warnings, int releaseTime)
	{
		this.episode = episode;
		this.activeInterval = activeInterval;
		this.activitySetSchedules = Collections.unmodifiableSet(activitySetSolutions);
		this.unstructuredItemSchedules = Collections.unmodifiableSet(packageSolutions);
		this.scheduleViolations = Collections.unmodifiableSet(scheduleViolations);
		this.warnings = Collections.unmodifiableSet(warnings);

		this.releaseTime = releaseTime;
		this.workAssignments = workAssignments;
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
		return workAssignments;
	}

	/**
	 * True only when the episode has a fixed end time and the scheduled end lies after it. For
	 * example, a fixed end of 20 with an end of 23 is delayed, while an end of 20, or no fixed
	 * end, is not.
	 */
	@Override
	public boolean isDelayed()
	{
		return episode.getFixedEndTime().isPresent() && episode.getFixedEndTime().get() < getEnd();
	}

	/**
	 * Activity set schedules are searched first, so if both kinds held the same id, the activity
	 * set schedule would win. The found schedule itself is returned as the interval, and an
	 * unknown id gives absent.
	 */
	@Override
	public Optional<IIntegerInterval> tryGetInterval(String itemId)
	{
		Optional<IActivitySetSchedule> activitySetSchedule = RmIdentifiableUtils.tryFindElementWithId(itemId,
				activitySetSchedules);
		if (activitySetSchedule.isPresent())
		{
			return Optional.of((IIntegerInterval) activitySetSchedule.get());
		}
		Optional<IUnstructuredItemSchedule> unstructSchedule = RmIdentifiableUtils.tryFindElementWithId(itemId,
				unstructuredItemSchedules);
		if (unstructSchedule.isPresent())
		{
			return Optional.of((IIntegerInterval) unstructSchedule.get());
		}
		return Optional.absent();
	}

    @Override
    public int getReleaseTime()
    {
        return releaseTime;
    }

    // static factory methods
    public static IEpisodeSchedule createInstance(IEpisode episode,
                                                  Set<IActivitySetSchedule> activitySetSolutions,
                                                  Set<IUnstructuredItemSchedule> unstructuredSolutions,
                                                  @Nullable Integer releaseTime)
    {
        // The episode and both sets must be non-null; only releaseTime may be null.
        Preconditions.checkNotNull(episode, "project episode must not be null");
        Preconditions.checkNotNull(activitySetSolutions, "activity set solutions must not be null");
        Preconditions.checkNotNull(unstructuredSolutions, "unstructured item solutions must not be null");

        // Sets.union gives a view over both sets, so one merged interval covers activity set items
        // and unstructured items together.
        IIntegerInterval interval = RmUtils.getMergedIntervals(Sets.union(activitySetSolutions, unstructuredSolutions));
        // Any merged interval of length zero is replaced by one with start 0 and end -1, so every
        // zero-length result ends up with this same start and end.
        if (interval.getLength() == 0)
        {
            interval = new IntegerInterval(0, -1);
        }

        // A missing release time becomes 0, so the stored int is always set.
        if (releaseTime == null) {
            releaseTime = 0;
        }

        return new EpisodeSchedule(episode,
                interval,
                activitySetSolutions,
                unstructuredSolutions,
                getAllWorkAssignments(activitySetSolutions, unstructuredSolutions),
                Sets.<IScheduleViolation>newHashSet(),
                getAllWarnings(activitySetSolutions, unstructuredSolutions), releaseTime);
    }

    /**
     * Collects into a fresh HashSet, so an assignment reported by several items is kept once,
     * according to its equals.
     */
    private static Set<IWorkAssignment> getAllWorkAssignments(Set<IActivitySetSchedule> activitySetSolutions,
			Set<IUnstructuredItemSchedule> unstructuredSolutions)
	{
		Set<IWorkAssignment> allWorkAssignments = Sets.newHashSet();
		for (IActivitySetSchedule activitySetSolution : activitySetSolutions)
		{
			allWorkAssignments.addAll(activitySetSolution.getWorkAssignments());
		}
		for (IUnstructuredItemSchedule unstructuredSolution : unstructuredSolutions)
		{
			allWorkAssignments.addAll(unstructuredSolution.getWorkAssignments());
		}
		return allWorkAssignments;
	}

	/**
	 * Gathers in the same way as the work assignments; duplicate warnings collapse by equals.
	 */
	private static Set<IScheduleWarning> getAllWarnings(
			Set<IActivitySetSchedule> activitySetSolutions, Set<IUnstructuredItemSchedule> unstructuredSolutions)
	{
		Set<IScheduleWarning> warnings = Sets.newHashSet();
		for (IActivitySetSchedule solution : activitySetSolutions)
		{
			warnings.addAll(solution.getWarnings());
		}
		for (IUnstructuredItemSchedule solution : unstructuredSolutions)
		{
			warnings.addAll(solution.getWarnings());
		}
		return warnings;
	}

	/**
	 * Builds an episode schedule with no items; startTime is handed to createInstance as the
	 * release time.
	 */
	public static IEpisodeSchedule createEmpty(IEpisode episode, int startTime)
	{
        return createInstance(episode, Sets.<IActivitySetSchedule>newHashSet(),
                Sets.<IUnstructuredItemSchedule>newHashSet(), startTime);
	}

}
