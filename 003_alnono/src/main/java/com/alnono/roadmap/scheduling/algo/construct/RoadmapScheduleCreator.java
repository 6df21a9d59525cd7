/*
 * Turns the gathered state of a construction run into the final roadmap schedule. It first builds
 * one episode schedule per episode in the state's order, optionally merged with fixed-slot
 * results. It then runs dependency detection over those schedules and joins the problem's and the
 * run's warnings and violations.
 */
package com.alnono.roadmap.scheduling.algo.construct;

import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.algo.construct.fixed.solve.FixedSlotsAssignmentSolution;
import com.alnono.roadmap.scheduling.algo.construct.fixed.trafo.FixedSprintSolutionTransformer;
import com.alnono.roadmap.scheduling.algo.construct.fixed.trafo.FixedSprintSolutionTransformerImpl;
import com.alnono.roadmap.scheduling.data.problem.IRoadmapProblem;
import com.alnono.roadmap.scheduling.data.solution.EpisodeSchedule;
import com.alnono.roadmap.scheduling.data.solution.IActivitySetSchedule;
import com.alnono.roadmap.scheduling.data.solution.IEpisodeSchedule;
import com.alnono.roadmap.scheduling.data.solution.IRoadmapSchedule;
import com.alnono.roadmap.scheduling.data.solution.IScheduleWarning;
import com.alnono.roadmap.scheduling.data.solution.IUnstructuredItemSchedule;
import com.alnono.roadmap.scheduling.data.time.IEpisode;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.annotation.Nullable;

class RoadmapScheduleCreator {

    private final FixedSlotDependencyViolationDetector dependencyViolationDetector;
    private final FixedSprintSolutionTransformer fixedSprintSolutionTransformer;

    RoadmapScheduleCreator() {
	this.dependencyViolationDetector = new FixedSlotDependencyViolationDetector();
	this.fixedSprintSolutionTransformer = new FixedSprintSolutionTransformerImpl();
    }

    IRoadmapSchedule createRoadMapSchedule(IRoadmapProblem problem, IterativeSolutionState iterativeSolutionState, IBacklogState backlogState, @Nullable FixedSlotsAssignmentSolution fixedSprintSolution) {
	LinkedHashSet<IEpisodeSchedule> episodeSchedules = createEpisodeSchedules(iterativeSolutionState, backlogState, fixedSprintSolution);
	Set<IScheduleWarning> warnings = Sets.newHashSet(problem.getWarnings());
	// Needs the finished episode schedules, so it must run after createEpisodeSchedules; its
	// findings are recorded as warnings, not violations.
	Set<IScheduleWarning> dependencyWarnings = dependencyViolationDetector.getDependencyViolations(episodeSchedules, problem, fixedSprintSolution);
	warnings.addAll(dependencyWarnings);

	// Sets.union gives live views, so violations or warnings added to the state after this point
	// would still show in the schedule.
	IRoadmapSchedule instance = new RoadmapSchedule(Sets.union(problem.getViolations(), iterativeSolutionState.getViolations()),
	        Sets.union(warnings, iterativeSolutionState.getWarnings()), episodeSchedules);
	return instance;
    }

    private LinkedHashSet<IEpisodeSchedule> createEpisodeSchedules(IterativeSolutionState solutionState, IBacklogState backlogState, FixedSlotsAssignmentSolution fixedSprintState) {
	LinkedHashSet<IEpisodeSchedule> episodeSchedules = Sets.newLinkedHashSet();

	// The state's insertion order becomes the order of the episode schedules.
	for (IEpisode episode : solutionState.getOrderedEpisodes()) {
	    Set<IActivitySetSchedule> episodeActSets = solutionState.getActivitySetSchedules(episode);
	    Set<IUnstructuredItemSchedule> episodeItems = solutionState.getItemSchedules(episode);
	    // Episodes without schedules get empty sets from the state; a start time the backlog lacks
	    // is passed as null.
	    IEpisodeSchedule schedule = EpisodeSchedule.createInstance(episode, episodeActSets, episodeItems, backlogState.getEpisodeStartTime(episode.getId()).orNull());
	    episodeSchedules.add(schedule);
	}

	// Without a fixed-slot solution the per-episode schedules are the result; otherwise the
	// transformer adds the fixed-slot results to them.
	if (fixedSprintState == null) {
	    return episodeSchedules;
	}

	return fixedSprintSolutionTransformer.addFixedSlotResults(fixedSprintState, episodeSchedules, backlogState);
    }

}
