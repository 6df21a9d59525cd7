/*
 * Builds a roadmap schedule greedily, one item assignment at a time, by asking a backlog state for
 * the next problem until it has none. Each problem is routed by its processing item type to an
 * activity-set or an unstructured scheduler, and then to the optional, time-limited variant or the
 * enforced one. Every outcome, whether a schedule, an empty result or a failure, is reported back
 * to the backlog state before the next request. Schedules are gathered per episode, and failures
 * become violations or warnings. Episode schedules are then built in the order their episodes
 * first appeared and merged with the problem's own violations and warnings.
 */
package com.alnono.roadmap.scheduling.algo.construct;

import com.google.common.base.Optional;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.algo.IRoadmapScheduler;
import com.alnono.roadmap.scheduling.algo.construct.actset.ActivitySetSchedulingProblem;
import com.alnono.roadmap.scheduling.algo.construct.actset.EnforcedActivitySetScheduler;
import com.alnono.roadmap.scheduling.algo.construct.actset.IActivitySetSchedulingProblem;
import com.alnono.roadmap.scheduling.algo.construct.actset.IEnforcedActivitySetScheduler;
import com.alnono.roadmap.scheduling.algo.construct.actset.IOptionalActivitySetScheduler;
import com.alnono.roadmap.scheduling.algo.construct.actset.OptionalActivitySetScheduler;
import com.alnono.roadmap.scheduling.algo.construct.common.IItemAssignmentProblem;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResourceGroup;
import com.alnono.roadmap.scheduling.algo.construct.episode.EpisodeSchedule;
import com.alnono.roadmap.scheduling.algo.construct.episode.IEpisodeSchedule;
import com.alnono.roadmap.scheduling.algo.construct.unstruct.EnforcedUnstructuredScheduler;
import com.alnono.roadmap.scheduling.algo.construct.unstruct.IEnforcedUnstructuredItemScheduler;
import com.alnono.roadmap.scheduling.algo.construct.unstruct.IOptionalUnstructItemScheduler;
import com.alnono.roadmap.scheduling.algo.construct.unstruct.IUnstructuredItemSchedulingProblem;
import com.alnono.roadmap.scheduling.algo.construct.unstruct.ItemNotSchedulableException;
import com.alnono.roadmap.scheduling.algo.construct.unstruct.OptionalUnstructuredScheduler;
import com.alnono.roadmap.scheduling.algo.construct.unstruct.UnstructuredItemSchedulingProblem;
import com.alnono.roadmap.scheduling.data.problem.DependencyViolation;
import com.alnono.roadmap.scheduling.data.problem.IRoadmapProblem;
import com.alnono.roadmap.scheduling.data.problem.IScheduleViolation;
import com.alnono.roadmap.scheduling.data.problem.ItemNotSchedulableViolation;
import com.alnono.roadmap.scheduling.data.solution.IActivitySetSchedule;
import com.alnono.roadmap.scheduling.data.solution.IRoadmapSchedule;
import com.alnono.roadmap.scheduling.data.solution.IScheduleWarning;
import com.alnono.roadmap.scheduling.data.solution.IUnstructuredItemSchedule;
import com.alnono.roadmap.scheduling.data.solution.RoadmapSchedule;
import com.alnono.roadmap.scheduling.data.solution.UnstructuredItemNotFullyScheduledWarning;
import com.alnono.roadmap.scheduling.data.time.IEpisode;
import com.alnono.roadmap.scheduling.data.work.ProcessingItemType;
import com.alnono.roadmap.scheduling.solver.DefaultSolverConfiguration;
import com.alnono.roadmap.scheduling.solver.SolverConfiguration;
import com.alnono.roadmap.scheduling.util.RmSchedulingUtils;
import com.alnono.util.RmUtils;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import org.javasimon.SimonManager;
import org.javasimon.Split;
import org.javasimon.Stopwatch;

/**
 * The four scheduler strategies are final and set once by the constructor, so one instance can be
 * reused across calls; all per-run state lives in locals of schedule.
 */
@Immutable
public class GreedyRoadmapScheduler implements IRoadmapScheduler {

	/**
	 * Each item kind has an enforced scheduler, which must place the item or throw, and an
	 * optional one, which works within a time limit and may return an empty result.
	 */
	private final IEnforcedActivitySetScheduler enforcedActSet;
	private final IOptionalActivitySetScheduler optionalActSet;

	private final IEnforcedUnstructuredItemScheduler enforcedUnstruct;
	private final IOptionalUnstructItemScheduler optionalUnstruct;

	/**
	 * Package-private so that callers outside the package go through createInstance, which wires
	 * the schedulers from a solver configuration.
	 */
	GreedyRoadmapScheduler(IEnforcedActivitySetScheduler enforcedActSet, IOptionalActivitySetScheduler optionalActSet,
			IEnforcedUnstructuredItemScheduler enforcedUnstruct, IOptionalUnstructItemScheduler optionalUnstruct) {
		this.enforcedActSet = enforcedActSet;
		this.optionalActSet = optionalActSet;
		this.enforcedUnstruct = enforcedUnstruct;
		this.optionalUnstruct = optionalUnstruct;
	}

	@Override
	public IRoadmapSchedule schedule(IRoadmapProblem problem) throws InterruptedException {

		// The split is stopped in the finally block, so the "calculation" stopwatch records time
		// even when scheduling throws or is interrupted.
		Stopwatch stopwatch = SimonManager.getStopwatch("calculation");
		Split split = stopwatch.start();

		// Insertion order here fixes the order of the episode schedules in the result.
		LinkedHashSet<IEpisode> orderedProjectEpisodes = Sets.newLinkedHashSet();
		Map<IEpisode, Set<IActivitySetSchedule>> activitySetSchedules = Maps.newHashMap();
		Map<IEpisode, Set<IUnstructuredItemSchedule>> itemSchedules = Maps.newHashMap();

		// One set of mutable resource groups is shared by every sub-problem in this run, so
		// capacity taken by an earlier item is unavailable to later ones; the order the backlog
		// hands out problems therefore shapes the result.
		Set<IMutableResourceGroup> mutableResourceGroups = RmSchedulingUtils
				.createMutableResourceGroups(problem.getResourceGroups());

		Set<IScheduleViolation> violations = Sets.newHashSet();
		Set<IScheduleWarning> warnings = Sets.newHashSet();

		try {

			// init
			IBacklogState backlogState = BacklogState.initialize(problem);

			Optional<IItemAssignmentProblem> nextProblem = null;
			while ((nextProblem = backlogState.tryGetNextProblem()).isPresent()) {
				IItemAssignmentProblem assignmentProblem = nextProblem.get();

				IEpisode nextEpisode = assignmentProblem.getProjectEpisode();
				if (!orderedProjectEpisodes.contains(nextEpisode)) {
					orderedProjectEpisodes.add(nextEpisode);
				}

				ProcessingItemType itemType = assignmentProblem.getProcessingItemType();
				// Integer.MAX_VALUE acts as "no limit" and always selects the enforced scheduler
				// in the helper methods below.
				int upperTimeBound = assignmentProblem.getUpperTimeBound();

				if (ProcessingItemType.ActivitySet.equals(itemType)) {

					// Construct activity set scheduling problem
					IActivitySetSchedulingProblem activitySetProblem = ActivitySetSchedulingProblem
							.createInstance(assignmentProblem, mutableResourceGroups, problem);

					try {
						Optional<IActivitySetSchedule> schedule = scheduleActivitySet(activitySetProblem,
								upperTimeBound);

						if (schedule.isPresent()) {
							RmUtils.addToKeyedSets(activitySetSchedules, nextEpisode, schedule.get());
							warnings.addAll(schedule.get().getWorkSlotExceededWarnings());
						}
						// The backlog is told about empty results too: orNull passes null when the
						// optional scheduler placed nothing.
						backlogState.addResult(schedule.orNull(), activitySetProblem);

					} catch (ItemNotSchedulableException exception) {
						String itemId = exception.getId();

						// The backlog returns a set of ids for this failure, and each id becomes
						// its own DependencyViolation alongside the item's
						// ItemNotSchedulableViolation.
						Set<String> depnendeeIds = backlogState.addSchedulingException(itemId,
								nextEpisode.getId());
						for (String dependeeId : depnendeeIds) {
							violations.add(new DependencyViolation(dependeeId));
						}

						ItemNotSchedulableViolation violation = new ItemNotSchedulableViolation(itemId);
						violations.add(violation);
					}
				} else if (ProcessingItemType.Unstructured.equals(itemType)) {

					// Construct unstructured scheduling problem
					IUnstructuredItemSchedulingProblem unstructuredProblem = UnstructuredItemSchedulingProblem
							.createInstance(assignmentProblem, mutableResourceGroups, problem);

					try {
						Optional<IUnstructuredItemSchedule> schedule = scheduleUnstructuredItem(unstructuredProblem,
								upperTimeBound);

						if (schedule.isPresent()) {
							RmUtils.addToKeyedSets(itemSchedules, nextEpisode, schedule.get());
						}
						backlogState.addResult(schedule.orNull(), unstructuredProblem);

					} catch (ItemNotSchedulableException exception) {

						// A failed unstructured item may still carry a partial schedule; it is
						// kept in the episode so the work already placed stays visible.
						if (exception.getSchedule() != null) {
							RmUtils.addToKeyedSets(itemSchedules, nextEpisode, exception.getSchedule());
						}

						String itemId = exception.getId();
						// A hard violation is raised only when nothing was placed and the item is
						// not a split item; otherwise a warning records the open amount, e.g.
						// demand 10 with 4 placed gives 6, and a split item with nothing placed
						// gives 10.
						if ((exception.getSchedule() == null) && !backlogState.isSplitItem(itemId)) {
							ItemNotSchedulableViolation violation = new ItemNotSchedulableViolation(itemId);
							violations.add(violation);
						} else {
							double openAmount = calculateOpenAmount(assignmentProblem, exception.getSchedule());
							warnings.add(new UnstructuredItemNotFullyScheduledWarning(itemId, openAmount));
						}

						// The backlog is updated after the violation or warning is recorded, and
						// the ids it returns become DependencyViolations in the same way as for
						// activity sets.
						Set<String> depnendeeIds = backlogState.addSchedulingException(itemId,
								nextEpisode.getId());
						for (String dependeeId : depnendeeIds) {
							violations.add(new DependencyViolation(dependeeId));
						}
					}

				}
			}

			// Built only after the loop, once the backlog state holds the episode start times.
			LinkedHashSet<IEpisodeSchedule> solutions = createEpisodeSchedules(orderedProjectEpisodes,
					activitySetSchedules, itemSchedules, backlogState);

			// construct solution
			IRoadmapSchedule roadmap = RoadmapSchedule.createFromSolution(solutions,
					RmUtils.getMergedMutableSet(problem.getViolations(), violations),
					RmUtils.getMergedMutableSet(problem.getWarnings(), warnings), problem);
			return roadmap;
		} finally {
			// Runs on every exit path, including ItemNotSchedulableException escaping from the
			// enforced schedulers and InterruptedException.
			split.stop();
		}
	}

	/**
	 * Open work is total positive demand minus total positive scheduled work, summed across all
	 * work types; e.g. demand amounts {3, 5} and scheduled {2, 4} give 8 − 6 = 2. A null schedule
	 * means nothing was placed, so the whole demand stays open.
	 */
	private double calculateOpenAmount(IItemAssignmentProblem assignmentProblem,
			@Nullable IUnstructuredItemSchedule schedule) {
		double assignmentProblemWork = RmUtils
				.sum(assignmentProblem.getProcessingItem().getWorkDemand().getPositiveTypeAmounts().values());

		if (schedule != null) {
			double scheduledAmount = RmUtils
					.sum(schedule.getAggregatedWorkPackage().getPositiveTypeAmounts().values());

			return assignmentProblemWork - scheduledAmount;

		} else {
			return assignmentProblemWork;
		}
	}

	/**
	 * Map lookups return null for an episode with no schedules of one kind, and that null goes
	 * straight to EpisodeSchedule.createInstance. The start time is also passed as null when the
	 * backlog has none for the episode.
	 */
	private LinkedHashSet<IEpisodeSchedule> createEpisodeSchedules(LinkedHashSet<IEpisode> orderedProjectEpisodes,
			Map<IEpisode, Set<IActivitySetSchedule>> activitySetSchedules,
			Map<IEpisode, Set<IUnstructuredItemSchedule>> itemSchedules, IBacklogState backlogState) {
		LinkedHashSet<IEpisodeSchedule> episodeSchedules = Sets.newLinkedHashSet();
		for (IEpisode episode : orderedProjectEpisodes) {
			Set<IActivitySetSchedule> episodeActSets = activitySetSchedules.get(episode);
			Set<IUnstructuredItemSchedule> episodeItems = itemSchedules.get(episode);

			IEpisodeSchedule schedule = EpisodeSchedule.createInstance(episode, episodeActSets, episodeItems,
					backlogState.getEpisodeStartTime(episode.getId()).orNull());
			episodeSchedules.add(schedule);
		}
		return episodeSchedules;
	}

	private Optional<IUnstructuredItemSchedule> scheduleUnstructuredItem(
			IUnstructuredItemSchedulingProblem unstructuredProblem, int upperTimeBound)
					throws ItemNotSchedulableException, InterruptedException {

		boolean schedulingEnforced = unstructuredProblem.isSchedulingEnforced();
		// The optional scheduler is used only when scheduling is not enforced and a finite bound
		// exists. Otherwise the enforced scheduler runs, and its result is wrapped as always
		// present, so failure surfaces as an ItemNotSchedulableException.
		if (!schedulingEnforced && upperTimeBound != Integer.MAX_VALUE) {

			// use optional scheduler
			return optionalUnstruct.scheduleWithTimeLimit(unstructuredProblem, upperTimeBound);

		} else { // use enforced

			IUnstructuredItemSchedule solution = enforcedUnstruct.scheduleEnforced(unstructuredProblem);
			return Optional.of(solution);
		}
	}

	private Optional<IActivitySetSchedule> scheduleActivitySet(IActivitySetSchedulingProblem activitySetProblem,
			int upperBound) throws InterruptedException, ItemNotSchedulableException {

		boolean schedulingEnforced = activitySetProblem.isSchedulingEnforced();
		// The routing rule matches scheduleUnstructuredItem: enforced problems or an unbounded
		// limit of Integer.MAX_VALUE go to the enforced scheduler; all others are time-limited by
		// upperBound.
		if (!schedulingEnforced && upperBound != Integer.MAX_VALUE) {

			// use optional scheduler
			return optionalActSet.scheduleActivitySetWithTimeLimit(activitySetProblem, upperBound);

		} else { // use enforced

			IActivitySetSchedule solution = enforcedActSet.scheduleActivitySet(activitySetProblem);
			return Optional.of(solution);
		}
	}

	// FACTORY METHOD

	public static GreedyRoadmapScheduler createInstance(SolverConfiguration configuration) {
		// The same per-team-stage test assignment limit configures both activity-set schedulers,
		// so enforced and optional placement explore the same number of assignments.
		int maxTestAssignmentsPerTeamStage = configuration.getMaxTestAssignmentsPerTeamStage();
		return new GreedyRoadmapScheduler(new EnforcedActivitySetScheduler(maxTestAssignmentsPerTeamStage),
				new OptionalActivitySetScheduler(maxTestAssignmentsPerTeamStage), new EnforcedUnstructuredScheduler(),
				new OptionalUnstructuredScheduler());
	}

	/**
	 * Convenience overload that applies the default solver configuration.
	 */
	public static GreedyRoadmapScheduler createInstance() {
		return createInstance(new DefaultSolverConfiguration());
	}

}
