/*
 * Assembles the final roadmap schedule from the iterative construction result: one episode
 * schedule per ordered episode, optionally merged with fixed-slot assignment results, then
 * annotated with violations and warnings. createRoadMapSchedule drives the flow:
 * createEpisodeSchedules builds the ordered set, two detectors scan it for dependency problems,
 * and the analysis end time is computed from the same set and the time plan. The detectors and the
 * transformer are held as fields and reused by every call.
 */
package com.alnono.roadmap.scheduling.algo.construct;

import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.algo.construct.fixed.solve.FixedSlotsAssignmentSolution;
import com.alnono.roadmap.scheduling.algo.construct.fixed.trafo.FixedSprintSolutionTransformer;
import com.alnono.roadmap.scheduling.algo.construct.fixed.trafo.FixedSprintSolutionTransformerImpl;
import com.alnono.roadmap.scheduling.data.annotation.IScheduleWarning;
import com.alnono.roadmap.scheduling.data.problem.IRoadmapProblem;
import com.alnono.roadmap.scheduling.data.solution.EpisodeSchedule;
import com.alnono.roadmap.scheduling.data.solution.IActivitySetSchedule;
import com.alnono.roadmap.scheduling.data.solution.IEpisodeSchedule;
import com.alnono.roadmap.scheduling.data.solution.IRoadmapSchedule;
import com.alnono.roadmap.scheduling.data.solution.IUnstructuredItemSchedule;
import com.alnono.roadmap.scheduling.data.time.IEpisode;
import com.alnono.roadmap.scheduling.data.time.IEpisodeStream;
import com.alnono.roadmap.scheduling.data.time.ITimePlan;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.annotation.Nullable;

class RoadmapScheduleCreator {

    private final FixedSlotDependencyViolationDetector dependencyViolationDetector = new FixedSlotDependencyViolationDetector();

    private final FixedSprintSolutionTransformer fixedSprintSolutionTransformer = new FixedSprintSolutionTransformerImpl();
    private final IgnoredDependencyViolationDetector ignoredDependencyViolationDetector = new IgnoredDependencyViolationDetector();

    IRoadmapSchedule createRoadMapSchedule(IRoadmapProblem problem, IterativeSolutionState iterativeSolutionState,
            IBacklogState backlogState, @Nullable FixedSlotsAssignmentSolution fixedSprintSolution) {
        // A LinkedHashSet keeps the episodes in the order given by getOrderedEpisodes, which the
        // schedule passed on below relies on.
        LinkedHashSet<IEpisodeSchedule> episodeSchedules = createEpisodeSchedules(iterativeSolutionState,
                backlogState, fixedSprintSolution);

        // A fresh set is built so the addAll calls below do not change the problem's own warning
        // set.
        Set<IScheduleWarning> allWarnings = Sets.newHashSet(problem.getWarnings());
        allWarnings.addAll(dependencyViolationDetector.getDependencyViolations(episodeSchedules, problem,
                fixedSprintSolution));
        allWarnings.addAll(ignoredDependencyViolationDetector.getDependencyViolations(episodeSchedules, problem));
        // Violations come from the problem and the iterative state; warnings add both detectors'
        // findings to those sources.
        return PrecomputedRoadmapSchedule.createFromSolution(episodeSchedules,
                Sets.union(problem.getViolations(), iterativeSolutionState.getViolations()),
                Sets.union(allWarnings, iterativeSolutionState.getWarnings()),
                getAnalysisEndTime(episodeSchedules, problem));
    }

    /**
     * Takes the later of the latest scheduled end and the latest fixed end, e.g. schedules ending
     * at 40 and a fixed episode ending at 52 give 52; with neither, the result stays
     * Integer.MIN_VALUE.
     */
    private int getAnalysisEndTime(LinkedHashSet<IEpisodeSchedule> episodeSchedules, IRoadmapProblem problem) {
        int latestScheduleEnd = getLatestEnd(episodeSchedules);
        int latestFixedEnd = getLatestFixedEnd(problem.getTimePlan());
        return Math.max(latestScheduleEnd, latestFixedEnd);
    }

    private int getLatestFixedEnd(ITimePlan timePlan) {
        int max = Integer.MIN_VALUE;
        for (IEpisodeStream stream : timePlan.getEpisodeStreams()) {
            for (IEpisode episode : stream.getEpisodes()) {
                if (episode.isLaterRelease()) {
                    // later releases are not included in the analysis end time
                    continue;
                }
                // An episode without a fixed end contributes Integer.MIN_VALUE and so leaves max
                // unchanged.
                max = Math.max(max, episode.getFixedEndTime().or(Integer.MIN_VALUE));
            }
        }
        return max;
    }

    private int getLatestEnd(LinkedHashSet<IEpisodeSchedule> episodeSchedules) {
        int max = Integer.MIN_VALUE;
        for (IEpisodeSchedule schedule : episodeSchedules) {
            max = Math.max(max, schedule.getEnd());
        }
        return max;
    }

    private LinkedHashSet<IEpisodeSchedule> createEpisodeSchedules(IterativeSolutionState solutionState,
            IBacklogState backlogState, FixedSlotsAssignmentSolution fixedSprintState) {
        LinkedHashSet<IEpisodeSchedule> episodeSchedules = Sets.newLinkedHashSet();
        // The episode start time comes from the backlog state and is passed as null when it has
        // none for that episode.
        for (IEpisode episode : solutionState.getOrderedEpisodes()) {
            Set<IActivitySetSchedule> episodeActSets = solutionState.getActivitySetSchedules(episode);
            Set<IUnstructuredItemSchedule> episodeItems = solutionState.getItemSchedules(episode);
            IEpisodeSchedule schedule = EpisodeSchedule.createInstance(episode, episodeActSets, episodeItems,
                    backlogState.getEpisodeStartTime(episode.getId()).orNull());
            episodeSchedules.add(schedule);
        }

        // Without a fixed-slot solution the plain episode schedules are final; otherwise the
        // transformer returns the set with the fixed-slot results added.
        if (fixedSprintState == null) {
            return episodeSchedules;
        }

        return fixedSprintSolutionTransformer.addFixedSlotResults(fixedSprintState, episodeSchedules, backlogState);
    }
}
