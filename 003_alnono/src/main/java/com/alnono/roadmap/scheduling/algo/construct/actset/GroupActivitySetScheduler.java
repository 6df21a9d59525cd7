/*
 * Builds one activity set's schedule on a single resource pool by scheduling its activities one
 * after another in priority order. Each activity becomes a group activity problem whose release
 * time is derived from the previous activity. Every activity must fit under the termination
 * condition's current upper bound, so one failure makes the whole set fail for this pool. When the
 * group is work-slot strict and stage transitions are not enforced, each placed activity is booked
 * in the shared mutable group so that later activities see the occupied capacity. These bookings
 * are removed again before returning, on success and on failure alike, leaving the group as it
 * was.
 */
package com.alnono.roadmap.scheduling.algo.construct.actset;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;
import com.alnono.calculation.CancellationState;
import com.alnono.roadmap.scheduling.algo.construct.actset.act.GroupActivitySchedulingProblem;
import com.alnono.roadmap.scheduling.algo.construct.actset.act.IGroupActivityScheduler;
import com.alnono.roadmap.scheduling.algo.construct.actset.act.IGroupActivitySchedulingProblem;
import com.alnono.roadmap.scheduling.algo.construct.actset.act.RobustGroupActivityScheduler;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResourceGroup;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResourcePool;
import com.alnono.roadmap.scheduling.data.solution.ActivitySetSchedule;
import com.alnono.roadmap.scheduling.data.solution.IActivitySchedule;
import com.alnono.roadmap.scheduling.data.solution.IActivitySetSchedule;
import com.alnono.roadmap.scheduling.data.solution.IScheduleWarning;
import com.alnono.roadmap.scheduling.data.solution.WorkSlotExceededWarning;
import com.alnono.roadmap.scheduling.data.work.IActivity;
import com.alnono.roadmap.scheduling.data.work.IActivitySet;

import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tries to create a schedule for an activity set by scheduling each included activity with the given resource pool.
 */
public class GroupActivitySetScheduler implements IActivitySetResourcePoolScheduler {

    private static final Logger LOGGER = LoggerFactory.getLogger(GroupActivitySetScheduler.class);

    /**
     * Schedules single activities; whether it is the robust variant is also passed into the
     * creation of each activity problem.
     */
    private final IGroupActivityScheduler groupActivityScheduler;

    /**
     * Package-private so that another activity scheduler can be injected.
     */
    GroupActivitySetScheduler(IGroupActivityScheduler groupActivityScheduler) {
        this.groupActivityScheduler = groupActivityScheduler;
    }

    /**
     * Creates a new scheduler.
     * 
     * @param maxTestAssignmentsPerTeamStage the maximum number of test assignments per team and stage
     * @param cancellationState polled by the search to stop a cancelled calculation
     */
    public GroupActivitySetScheduler(int maxTestAssignmentsPerTeamStage, CancellationState cancellationState) {
        this(new RobustGroupActivityScheduler(maxTestAssignmentsPerTeamStage, cancellationState));
    }

    @Override
    public Optional<IActivitySetSchedule> tryScheduleActivitySetForResourcePool(IActivitySetSchedulingProblem problem,
            IMutableResourcePool mutableResourcePool, IActivitySetSchedulingTerminationCondition terminationCondition)
            throws InterruptedException {
        Preconditions.checkNotNull(terminationCondition, "termination condition must no be null");
        LOGGER.debug("schedule problem {} with resource pool: {}", problem, mutableResourcePool);
        IActivitySet activitySet = problem.getActivitySet();
        List<IActivity> activities = activitySet.getPriorizedActivities();
        IMutableResourceGroup group = mutableResourcePool.getMutableResourceGroup();
        boolean stageTransitionEnforced = problem.isStageTransitionEnforced();
        // True only for strict groups without enforced stage transitions. It controls both the
        // temporary booking and the matching cleanup, so the two stay consistent.
        boolean needsScheduling = group.isWorkSlotStrict() && !stageTransitionEnforced;
        // The first activity is released at the problem's lower bound; each later one gets its
        // release time from updateActivityReleaseTime.
        int activityReleaseTime = problem.getLowerTimeBound();
        Set<IActivitySchedule> activitySchedules = Sets.newHashSet();
        Set<IScheduleWarning> warnings = Sets.newHashSet();

        // Follows the order of getPriorizedActivities, so a higher-priority activity claims
        // capacity and sets the release time before the next one is tried.
        for (IActivity activity : activities) {
            LOGGER.debug("schedule activity: {}", activity);
            Optional<IGroupActivitySchedulingProblem> groupActivitySchedulingProblem = GroupActivitySchedulingProblem
                    .tryCreateActivitySchedulingProblem(problem, activity, activityReleaseTime, mutableResourcePool,
                            groupActivityScheduler instanceof RobustGroupActivityScheduler);
            if (!groupActivitySchedulingProblem.isPresent()) {
                LOGGER.debug("could not create scheduling problem");
                if (needsScheduling) {
                    // Removes the bookings of activities already placed in this call; nothing from
                    // the failing activity has been booked yet.
                    cleanup(activitySchedules, group);
                }
                return Optional.absent();
            }
            Optional<IActivitySchedule> activitySchedule = tryScheduleActivity(groupActivitySchedulingProblem.get(),
                    terminationCondition);
            if (!activitySchedule.isPresent()) {
                LOGGER.debug("could not create schedule");
                if (needsScheduling) {
                    cleanup(activitySchedules, group);
                }
                return Optional.absent();
            }
            activitySchedules.add(activitySchedule.get());
            if (needsScheduling) {
                // The schedule was added to the set just before booking, so cleanup also covers
                // this activity if a later one fails.
                group.schedule(activitySchedule.get().getWorkAssignments());
            }
            // In a strict group an activity spread over two or more work slots is still accepted,
            // but it gets a warning, which the schedule evaluation counts against the schedule.
            if (group.isWorkSlotStrict() && activitySchedule.get().getUsedWorkSlots().size() > 1) {
                LOGGER.debug("add work slot exceeding warning");
                warnings.add(new WorkSlotExceededWarning(activitySet, activity));
            }
            activityReleaseTime = updateActivityReleaseTime(activitySchedule.get(), group, stageTransitionEnforced);
        }

        // The causal release time, not the raised lower bound, is handed to the schedule.
        IActivitySetSchedule schedule = ActivitySetSchedule.createSchedule(activitySet, group.getDefinition(),
                activitySchedules, warnings, problem.getCausalReleaseTime());

        // Same condition as needsScheduling, so exactly the temporary bookings made in the loop
        // are taken back.
        if (group.isWorkSlotStrict() && !stageTransitionEnforced) {
            group.unschedule(schedule.getWorkAssignments());
        }

        LOGGER.debug("created schedule: {}", schedule);
        return Optional.of(schedule);
    }

    private void cleanup(Set<IActivitySchedule> activitySchedules, IMutableResourceGroup group) {
        for (IActivitySchedule schedule : activitySchedules) {
            group.unschedule(schedule.getWorkAssignments());
        }
    }

    /**
     * Without enforced transitions, the next activity is released at this activity's start, so it
     * may begin no earlier than that. With enforced transitions, the work slot valid at this
     * activity's end is looked up and the start of the slot after it is returned, which places the
     * next activity in a later slot.
     */
    private int updateActivityReleaseTime(IActivitySchedule activitySchedule, IMutableResourceGroup group,
            boolean stageTransitionEnforced) {
        if (!stageTransitionEnforced) {
            return activitySchedule.getStart();
        }
        int nextGroupSlotStart = group.getNextWorkSlot(group.getNextValidWorkSlotForReleaseTime(activitySchedule.getEnd()))
                .getStart();
        return nextGroupSlotStart;
    }

    private Optional<IActivitySchedule> tryScheduleActivity(IGroupActivitySchedulingProblem problem,
            IActivitySetSchedulingTerminationCondition terminationCondition) throws InterruptedException {
        // The bound forces the activity to fit within the best end found so far or the time limit.
        return groupActivityScheduler.tryScheduleWithTimeBound(problem, terminationCondition.getUpperTimeBound());
    }

}
