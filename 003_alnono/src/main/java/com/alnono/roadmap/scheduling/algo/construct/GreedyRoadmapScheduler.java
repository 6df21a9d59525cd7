/*
 * Builds a complete roadmap schedule. It first solves the fixed slot assignments, then repeatedly
 * takes the next item assignment problem from the backlog state and schedules it with either an
 * enforced or an optional scheduler. All steps of one run share the backlog state and one set of
 * mutable resource groups. Fixed-slot assignments are booked into those groups before any work
 * item is scheduled. Each item's result or failure is recorded in two places: the backlog state,
 * which decides what comes next and reports affected dependees, and an IterativeSolutionState,
 * which collects schedules, violations and warnings. A RoadmapScheduleCreator then combines these
 * into the returned schedule.
 */
package com.alnono.roadmap.scheduling.algo.construct;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.alnono.calculation.CalculationProgressMonitor;
import com.alnono.calculation.CalculationState;
import com.alnono.calculation.DefaultCalculationState;
import com.alnono.roadmap.scheduling.algo.IRoadmapScheduler;
import com.alnono.roadmap.scheduling.algo.construct.actset.ActivitySetSchedulingProblem;
import com.alnono.roadmap.scheduling.algo.construct.actset.EnforcedActivitySetScheduler;
import com.alnono.roadmap.scheduling.algo.construct.actset.IActivitySetSchedulingProblem;
import com.alnono.roadmap.scheduling.algo.construct.actset.IEnforcedActivitySetScheduler;
import com.alnono.roadmap.scheduling.algo.construct.actset.IOptionalActivitySetScheduler;
import com.alnono.roadmap.scheduling.algo.construct.actset.OptionalActivitySetScheduler;
import com.alnono.roadmap.scheduling.algo.construct.common.IItemAssignmentProblem;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResourceGroup;
import com.alnono.roadmap.scheduling.algo.construct.common.ItemNotSchedulableException;
import com.alnono.roadmap.scheduling.algo.construct.common.ReachedPlanningHorizonException;
import com.alnono.roadmap.scheduling.algo.construct.fixed.solve.FixedSlotAssignmentSolver;
import com.alnono.roadmap.scheduling.algo.construct.fixed.solve.FixedSlotsAssignmentSolution;
import com.alnono.roadmap.scheduling.algo.construct.fixed.solve.IterativeMultiSlotAssignmentSolver;
import com.alnono.roadmap.scheduling.algo.construct.unstruct.EnforcedUnstructuredItemScheduler;
import com.alnono.roadmap.scheduling.algo.construct.unstruct.EnforcedUnstructuredScheduler;
import com.alnono.roadmap.scheduling.algo.construct.unstruct.IUnstructuredItemSchedulingProblem;
import com.alnono.roadmap.scheduling.algo.construct.unstruct.OptionalUnstructuredItemScheduler;
import com.alnono.roadmap.scheduling.algo.construct.unstruct.OptionalUnstructuredScheduler;
import com.alnono.roadmap.scheduling.algo.construct.unstruct.UnstructuredItemSchedulingProblem;
import com.alnono.roadmap.scheduling.data.problem.IRoadmapProblem;
import com.alnono.roadmap.scheduling.data.problem.ItemNotSchedulableViolation;
import com.alnono.roadmap.scheduling.data.solution.IActivitySetSchedule;
import com.alnono.roadmap.scheduling.data.solution.IRoadmapSchedule;
import com.alnono.roadmap.scheduling.data.solution.IUnstructuredItemSchedule;
import com.alnono.roadmap.scheduling.data.solution.PlanningHorizonReachedAnnotation;
import com.alnono.roadmap.scheduling.data.solution.UnstructuredItemNotFullyScheduledWarning;
import com.alnono.roadmap.scheduling.data.time.IEpisode;
import com.alnono.roadmap.scheduling.data.work.ProcessingItemType;
import com.alnono.roadmap.scheduling.solver.DefaultSolverConfiguration;
import com.alnono.roadmap.scheduling.solver.SolverConfiguration;
import com.alnono.roadmap.scheduling.util.RmSchedulingUtils;
import com.alnono.util.LogUtil;

import java.util.Set;

import javax.annotation.concurrent.Immutable;

import org.javasimon.SimonManager;
import org.javasimon.Split;
import org.javasimon.Stopwatch;

/**
 * Provides a greedy implementation of a full schedule.
 * <p>
 * This scheduler simply schedules one item after the next.
 */
@Immutable
public class GreedyRoadmapScheduler implements IRoadmapScheduler {

    private static final Log LOGGER = Log.with(GreedyRoadmapScheduler.class);

    /**
     * Used for activity sets whose problem is enforced; its result is always wrapped as present.
     */
    private final IEnforcedActivitySetScheduler enforcedActSet;

    /**
     * Used for activity sets that are not enforced; it may return an absent schedule.
     */
    private final IOptionalActivitySetScheduler optionalActSet;

    private final EnforcedUnstructuredItemScheduler enforcedUnstruct;

    private final OptionalUnstructuredItemScheduler optionalUnstruct;

    /**
     * Notified once per backlog problem taken in the scheduling loop.
     */
    private final CalculationProgressMonitor progressMonitor;

    /**
     * Created here rather than injected, so every instance uses the iterative multi-slot solver.
     */
    private final FixedSlotAssignmentSolver fixedSlotAssignmentSolver;

    private final RoadmapScheduleCreator scheduleCreator;

    /**
     * Only the four item schedulers and the monitor are injected; createInstance is the public way
     * to build one.
     */
    GreedyRoadmapScheduler(IEnforcedActivitySetScheduler enforcedActSet, IOptionalActivitySetScheduler optionalActSet,
            EnforcedUnstructuredItemScheduler enforcedUnstruct, OptionalUnstructuredItemScheduler optionalUnstruct,
            CalculationProgressMonitor progressMonitor) {
        this.fixedSlotAssignmentSolver = new IterativeMultiSlotAssignmentSolver();
        this.scheduleCreator = new RoadmapScheduleCreator();
        this.enforcedActSet = enforcedActSet;
        this.optionalActSet = optionalActSet;
        this.enforcedUnstruct = enforcedUnstruct;
        this.optionalUnstruct = optionalUnstruct;
        this.progressMonitor = progressMonitor;
    }

    @Override
    public IRoadmapSchedule schedule(IRoadmapProblem problem) throws InterruptedException {
        // The stopwatch comes from the global SimonManager under one shared name, so all runs add
        // to the same timing; the split is stopped in finally, so failed or interrupted runs are
        // timed too.
        Stopwatch stopwatch = SimonManager.getStopwatch("calculation");
        Split split = stopwatch.start();

        try {
            // The mutable groups are built fresh on each call, and every scheduler in this run
            // books into this one set.
            Set<IMutableResourceGroup> mutableResourceGroups = RmSchedulingUtils
                    .createMutableResourceGroups(problem.getResourceGroups());

            IBacklogState backlogState = BacklogState.initialize(problem);

            // Must run before scheduleWorkItems because it writes fixed-slot results into the
            // backlog state and the resource groups; with no solution, null is passed on to the
            // schedule creator.
            FixedSlotsAssignmentSolution fixedSprintSolutionState =
                    handleFixedSlotProblem(problem, mutableResourceGroups, backlogState).orNull();

            IterativeSolutionState solutionState = scheduleWorkItems(problem, mutableResourceGroups, backlogState);

            IRoadmapSchedule roadmap =
                    scheduleCreator.createRoadMapSchedule(problem, solutionState, backlogState, fixedSprintSolutionState);

            LogUtil.debug(LOGGER, "created roadmap: %s", roadmap);
            return roadmap;
        } finally {
            split.stop();
        }
    }

    /**
     * Loops until the backlog state has no further problem; the results and exceptions recorded in
     * each pass determine which problem the backlog offers next.
     */
    private IterativeSolutionState scheduleWorkItems(IRoadmapProblem problem,
            Set<IMutableResourceGroup> mutableResourceGroups, IBacklogState backlogState) throws InterruptedException {
        IterativeSolutionState solutionState = IterativeSolutionState.createInstance();

        Optional<IItemAssignmentProblem> nextProblem;
        while ((nextProblem = backlogState.tryGetNextProblem()).isPresent()) {

            progressMonitor.setProgress();

            IItemAssignmentProblem assignmentProblem = nextProblem.get();
            LogUtil.debug(LOGGER, "\ntry schedule work item with ID: %s", assignmentProblem.getId());
            IEpisode nextEpisode = assignmentProblem.getProjectEpisode();
            // Registers the episode before scheduling, so it is known to the solution state even
            // if the item then fails.
            solutionState.addIfNotKnown(nextEpisode);
            ProcessingItemType itemType = assignmentProblem.getProcessingItemType();

            if (ProcessingItemType.ActivitySet.equals(itemType)) {
                IActivitySetSchedulingProblem activitySetProblem =
                        ActivitySetSchedulingProblem.createInstance(assignmentProblem, mutableResourceGroups, problem);

                try {
                    // An optional scheduler can return absent, in which case null is recorded as
                    // the result in both states.
                    Optional<IActivitySetSchedule> schedule = scheduleActivitySet(activitySetProblem);
                    backlogState.addResult(assignmentProblem.getId(), nextEpisode.getId(), schedule.orNull());
                    solutionState.addActivitySetSchedule(schedule.orNull(), nextEpisode);
                } catch (ItemNotSchedulableException exception) {
                    String itemId = exception.getId();
                    Set<String> depenendeeIds = backlogState.addSchedulingException(itemId, nextEpisode.getId());
                    solutionState.addViolations(new ItemNotSchedulableViolation(itemId), depenendeeIds);
                } catch (ReachedPlanningHorizonException exception) {
                    String itemId = exception.getId();
                    Set<String> depenendeeIds = backlogState.addSchedulingException(itemId, nextEpisode.getId());
                    solutionState.addWarning(
                            PlanningHorizonReachedAnnotation.create(itemId, problem.getProcessingDefinition().getPlanningHorizon()),
                            depenendeeIds);
                }
            } else if (ProcessingItemType.Unstructured.equals(itemType)) {
                IUnstructuredItemSchedulingProblem unstructuredProblem = UnstructuredItemSchedulingProblem
                        .createInstance(assignmentProblem, mutableResourceGroups, problem);
                try {
                    Optional<IUnstructuredItemSchedule> schedule = scheduleUnstructuredItem(unstructuredProblem);
                    backlogState.addResult(assignmentProblem.getId(), nextEpisode.getId(), schedule.orNull());
                    solutionState.addUnstructuredItemResult(schedule.orNull(), nextEpisode);
                } catch (ItemNotSchedulableException exception) {
                    // Any partial schedule carried by the exception is kept in the solution before
                    // the backlog marks the item as failed.
                    solutionState.addUnstructuredItemResult(exception.getSchedule().orNull(), nextEpisode);

                    String itemId = exception.getId();
                    Set<String> depenendeeIds = backlogState.addSchedulingException(itemId, nextEpisode.getId());

                    // A violation is raised only when nothing was scheduled and the item is not a
                    // split item; for example, an item that got a partial schedule before failing
                    // produces a not-fully-scheduled warning instead.
                    if (!exception.getSchedule().isPresent() && !backlogState.isSplitItem(itemId)) {
                        solutionState.addViolations(new ItemNotSchedulableViolation(itemId), depenendeeIds);
                    } else {
                        UnstructuredItemNotFullyScheduledWarning warning =
                                UnstructuredItemNotFullyScheduledWarning.create(assignmentProblem, exception.getSchedule().orNull());
                        solutionState.addWarning(warning, depenendeeIds);
                    }
                } catch (ReachedPlanningHorizonException exception) {
                    // As with the not-schedulable case, the partial schedule, if any, is recorded
                    // first.
                    solutionState.addUnstructuredItemResult(exception.getSchedule().orNull(), nextEpisode);

                    String itemId = exception.getId();
                    Set<String> depenendeeIds = backlogState.addSchedulingException(itemId, nextEpisode.getId());

                    // With no partial schedule, the warning names only the
                    // item id. Otherwise it is built from the problem and the partial schedule.
                    if (!exception.getSchedule().isPresent()) {
                        solutionState.addWarning(PlanningHorizonReachedAnnotation
                                .create(assignmentProblem.getId(),
                                        problem.getProcessingDefinition().getPlanningHorizon()), depenendeeIds);
                    } else {
                        solutionState.addWarning(
                                PlanningHorizonReachedAnnotation
                                        .create(assignmentProblem, exception.getSchedule().get(),
                                                problem.getProcessingDefinition().getPlanningHorizon()),
                                depenendeeIds);
                    }

                }
            }

        }
        return solutionState;
    }

    /**
     * Solves the fixed slot assignments and, if a solution exists, applies it to the backlog state and the resource
     * groups.
     */
    private Optional<FixedSlotsAssignmentSolution> handleFixedSlotProblem(IRoadmapProblem problem,
            Set<IMutableResourceGroup> mutableResourceGroups, IBacklogState backlogState) {

        // The solver may find no solution; then neither the backlog nor the resource groups are
        // changed.
        Optional<FixedSlotsAssignmentSolution> fixedSlotAssignmentSolution =
                fixedSlotAssignmentSolver.trySolveFixedSlots(problem);

        if (fixedSlotAssignmentSolution.isPresent()) {
            backlogState.addFixedSlotItemSolutions(fixedSlotAssignmentSolution.get());
            updateResources(mutableResourceGroups, fixedSlotAssignmentSolution.get());
        }
        return fixedSlotAssignmentSolution;
    }

    private void updateResources(Set<IMutableResourceGroup> mutableResourceGroups,
            FixedSlotsAssignmentSolution slotsAssignmentSolution) {
        for (IMutableResourceGroup resourceGroup : mutableResourceGroups) {
            // Each group receives the assignments looked up by its own id.
            resourceGroup.schedule(slotsAssignmentSolution.getAssignmentsForGroup(resourceGroup.getId()));
        }
    }

    private Optional<IUnstructuredItemSchedule> scheduleUnstructuredItem(IUnstructuredItemSchedulingProblem unstructuredProblem)
            throws ItemNotSchedulableException, InterruptedException, ReachedPlanningHorizonException {
        if (unstructuredProblem.isSchedulingEnforced()) {
            // Optional.of rejects null, so the enforced path either returns a present schedule or
            // throws.
            return Optional.<IUnstructuredItemSchedule> of(enforcedUnstruct.schedule(unstructuredProblem));
        } else {
            return optionalUnstruct.trySchedule(unstructuredProblem);
        }
    }

    private Optional<IActivitySetSchedule> scheduleActivitySet(IActivitySetSchedulingProblem activitySetProblem)
            throws InterruptedException, ItemNotSchedulableException, ReachedPlanningHorizonException {
        if (activitySetProblem.isSchedulingEnforced()) {
            return Optional.<IActivitySetSchedule> of(enforcedActSet.scheduleActivitySet(activitySetProblem));
        } else {
            // Not enforced: the time-limited scheduler decides and may return absent.
            return optionalActSet.scheduleActivitySetWithTimeLimit(activitySetProblem);
        }
    }

    /**
     * Both activity-set schedulers get the same per-team-stage test assignment limit, and the one
     * calculation state serves as every scheduler's state and as the progress monitor.
     */
    public static GreedyRoadmapScheduler createInstance(SolverConfiguration configuration, CalculationState calculationState) {
        int maxTestAssignmentsPerTeamStage = configuration.getMaxTestAssignmentsPerTeamStage();
        return new GreedyRoadmapScheduler(
                new EnforcedActivitySetScheduler(maxTestAssignmentsPerTeamStage, calculationState),
                new OptionalActivitySetScheduler(maxTestAssignmentsPerTeamStage, calculationState),
                new EnforcedUnstructuredScheduler(calculationState),
                new OptionalUnstructuredScheduler(calculationState),
                calculationState);
    }

    /**
     * Uses default solver configuration and a default calculation state.
     */
    public static GreedyRoadmapScheduler createInstance() {
        return createInstance(new DefaultSolverConfiguration(), new DefaultCalculationState());
    }
}
