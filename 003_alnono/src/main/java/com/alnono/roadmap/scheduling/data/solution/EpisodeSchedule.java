package com.alnono.roadmap.scheduling.data.solution;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.data.problem.IScheduleViolation;
import com.alnono.roadmap.scheduling.data.time.IEpisode;
import com.alnono.roadmap.scheduling.util.RmSchedulingUtils;
import com.alnono.util.RmIdentifiableUtils;
import com.alnono.util.RmUtils;
import com.alnono.util.function.IIntegerInterval;
import com.alnono.util.function.IntegerInterval;

import java.util.Collections;
import java.util.Set;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * This {@link EpisodeSchedule} contains the resulting {@link ActivitySetSchedule}
 * s for a {@link IEpisode} and the corresponding project solution.
 * 
 */
@Immutable
public class EpisodeSchedule implements IEpisodeSchedule {

    private final IEpisode episode;
    /**
     * Merged interval of all item schedules. When nothing is scheduled it is (0, -1), so start is
     * 0 and end is -1.
     */
    private final IIntegerInterval activeInterval;
    private final Set<IActivitySetSchedule> activitySetSchedules;
    private final Set<IUnstructuredItemSchedule> unstructuredItemSchedules;
    /**
     * Always empty for instances built through createInstance.
     */
    private final Set<IScheduleViolation> scheduleViolations;
    private final Set<IScheduleWarning> warnings;
    private final int releaseTime;

    /**
     * To create instances of {@link EpisodeSchedule} the original
     * {@link IEpisode} to be solved has to be provided together with the
     * schedules of its items.
     * 
     * @param episode
     *            the episode this {@link EpisodeSchedule} is for
     * @param activitySetSolutions
     *            all {@link ActivitySetSchedule}s contained in this
     *            {@link EpisodeSchedule}
     */
    EpisodeSchedule(IEpisode episode, IIntegerInterval activeInterval, Set<IActivitySetSchedule> activitySetSolutions,
            Set<IUnstructuredItemSchedule> packageSolutions, Set<IScheduleViolation> scheduleViolations,
            Set<IScheduleWarning> warnings, int releaseTime) {

        // Arguments are not checked here. Going through createInstance checks the episode and both
        // schedule sets.
        this.episode = episode;

        this.activeInterval = activeInterval;

        // The sets are wrapped, not copied, so the caller must not change them after construction.
        this.activitySetSchedules = Collections.unmodifiableSet(activitySetSolutions);
        this.unstructuredItemSchedules = Collections.unmodifiableSet(packageSolutions);
        this.scheduleViolations = Collections.unmodifiableSet(scheduleViolations);
        this.warnings = Collections.unmodifiableSet(warnings);
        this.releaseTime = releaseTime;
    }

    /**
     * @return the start time at which work is assigned as part of this
     *         {@link EpisodeSchedule}
     */
    @Override
    public int getStart() {
        return activeInterval.getStart();
    }

    /**
     * @return the end time after which no work is assigned as part of this
     *         {@link EpisodeSchedule}
     */
    @Override
    public int getEnd() {
        return activeInterval.getEnd();
    }

    @Override
    public String getId() {
        return episode.getId();
    }

    /**
     * {@link ActivitySetSchedule}s for the on the first level expanded
     * {@link IActivitySet}s as part of the corresponding {@link IEpisode}.
     * 
     * @return all {@link ActivitySetSchedule}s contained in this
     *         {@link EpisodeSchedule}
     */
    @Override
    public Set<IActivitySetSchedule> getActivitySetSchedules() {
        return this.activitySetSchedules;
    }

    @Override
    public IEpisode getEpisode() {
        return episode;
    }

    @Override
    public Set<IUnstructuredItemSchedule> getUnstructuredItemSchedules() {
        return unstructuredItemSchedules;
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
    public Set<IScheduleViolation> getViolations() {
        return scheduleViolations;
    }

    @Override
    public Set<IScheduleWarning> getWarnings() {
        return warnings;
    }

    @Override
    public Set<IWorkAssignment> getWorkAssignments() {
        // Sets.union gives a view over two freshly computed sets on every call. An assignment
        // present in both sources appears once.
        return Sets.union(RmSchedulingUtils.getWorkAssignments(activitySetSchedules),
            RmSchedulingUtils.getWorkAssignments(unstructuredItemSchedules));
    }

    @Override
    public boolean isDelayed() {
        // Delayed only if a fixed end exists and the schedule ends strictly after it. With fixed
        // end 10, end 10 is on time and end 11 is delayed. Without a fixed end the schedule is
        // never delayed.
        Optional<Integer> fixedEndTime = episode.getFixedEndTime();
        if (fixedEndTime.isPresent()) {
            return fixedEndTime.get().intValue() < getEnd();
        } else {
            return false;
        }
    }

    @Override
    public Optional<IIntegerInterval> tryGetInterval(String itemId) {
        // Activity set schedules are searched first. If an id occurs in both sets, the activity
        // set schedule wins.
        Optional<IActivitySetSchedule> activitySetSchedule = RmIdentifiableUtils.tryFindElementWithId(itemId,
                activitySetSchedules);
        if (activitySetSchedule.isPresent()) {
            return Optional.<IIntegerInterval> of(activitySetSchedule.get());
        }
        Optional<IUnstructuredItemSchedule> unstructSchedule = RmIdentifiableUtils.tryFindElementWithId(itemId,
                unstructuredItemSchedules);
        if (unstructSchedule.isPresent()) {
            return Optional.<IIntegerInterval> of(unstructSchedule.get());
        }
        return Optional.absent();
    }

    @Override
    public int getReleaseTime() {
        return releaseTime;
    }

    public static IEpisodeSchedule createInstance(IEpisode episode, Set<IActivitySetSchedule> activitySetSolutions,
            Set<IUnstructuredItemSchedule> unstructuredSolutions, @Nullable Integer releaseTime) {
        Preconditions.checkNotNull(episode, "project episode must not be null");
        Preconditions.checkNotNull(activitySetSolutions, "activity set solutions must not be null");
        Preconditions.checkNotNull(unstructuredSolutions, "unstructured item solutions must not be null");

        // Both kinds of item schedule contribute to one merged interval.
        IIntegerInterval interval = RmUtils.getMergedIntervals(Sets.union(activitySetSolutions, unstructuredSolutions));
        // Any length-0 result is replaced, so empty schedules report start 0 and end -1 wherever
        // the merged interval lay.
        if (interval.getLength() == 0) {
            // WARNING: in case no work is scheduled, we return an interval of
            // length 0 rather than an interval containing 0
            interval = new IntegerInterval(0, -1);
        }

        // Warnings come only from the child schedules. Duplicates collapse according to each
        // warning's own equals.
        Set<IScheduleWarning> warnings = Sets.newHashSet();

        for (IActivitySetSchedule solution : activitySetSolutions) {
            warnings.addAll(solution.getWarnings());
        }

        for (IUnstructuredItemSchedule solution : unstructuredSolutions) {
            warnings.addAll(solution.getWarnings());
        }

        // A missing release time defaults to 0.
        if (releaseTime == null) {
            releaseTime = 0;
        }
        // Violations always start out empty here.
        EpisodeSchedule instance = new EpisodeSchedule(episode, interval, activitySetSolutions, unstructuredSolutions,
                Sets.<IScheduleViolation> newHashSet(), warnings, releaseTime);
        return instance;
    }

    /**
     * startTime is used only as the release time, not as the start of the interval.
     */
    public static IEpisodeSchedule createEmpty(IEpisode episode, int startTime) {
        return createInstance(episode, Sets.<IActivitySetSchedule> newHashSet(),
                Sets.<IUnstructuredItemSchedule> newHashSet(), startTime);
    }

}
