/*
 * Converts a solved roadmap schedule, together with its problem, into an immutable plan solution.
 * One time transformer is handed to every helper, so assignments, statistics, release intervals
 * and the plan start all share the same time base. transform computes the raw statistics first and
 * then converts them. It also converts the work assignments, wraps violations and warnings as
 * annotations, derives release intervals from the episode schedules in priority order, reads the
 * plan start, and bundles all of these into one PlanSolution.
 */
package com.alnono.roadmap.common.scheduling.retrafo;

import com.alnono.roadmap.common.scheduling.common.ITimeTransformer;
import com.alnono.roadmap.common.scheduling.retrafo.stats.IRoadmapStatistics;
import com.alnono.roadmap.common.scheduling.retrafo.stats.IRoadmapStatisticsProvider;
import com.alnono.roadmap.common.scheduling.retrafo.stats.ScheduleStatisticsProvider;
import com.alnono.roadmap.scheduling.data.problem.IRoadmapProblem;
import com.alnono.roadmap.scheduling.data.solution.IRoadmapSchedule;

import java.util.Map;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

import org.joda.time.Interval;

@Immutable
public class RoadmapToPlanSolutionTransformer implements IRoadmapToPlanSolutionTransformer {

    private final ITimeTransformer timeTransformer;

    private final AssignmentsTransformer assignmentsTransformer;

    private final RoadmapStatisticsTransformer roadmapStatisticsTransformer;

    private final IRoadmapStatisticsProvider statisticsProvider;

    private final ReleaseTransformer releaseTransformer;

    public RoadmapToPlanSolutionTransformer(ITimeTransformer timeTransformer) {
        // The statistics provider is the only helper built without the time transformer; it works
        // on raw schedule and problem data, and conversion to plan units happens afterwards in
        // roadmapStatisticsTransformer.
        statisticsProvider = new ScheduleStatisticsProvider();
        this.timeTransformer = timeTransformer;
        this.assignmentsTransformer = new AssignmentsTransformer(timeTransformer);
        this.roadmapStatisticsTransformer = new RoadmapStatisticsTransformer(timeTransformer);
        this.releaseTransformer = new ReleaseTransformer(timeTransformer);
    }

    @Override
    public IPlanSolution transform(Long solutionVersion, IRoadmapSchedule schedule,
            IRoadmapProblem problem) {

        IRoadmapStatistics roadmapStatistics = statisticsProvider.calculateScheduleStatistics(schedule, problem);
        // The raw statistics must exist before this step, because this is where the time
        // transformer is applied to their time amounts.
        IScheduleStatistics scheduleStatistics = roadmapStatisticsTransformer.transform(roadmapStatistics);
        Set<ISchedulingAssignment> schedulingAssignments = assignmentsTransformer.transform(schedule.getWorkAssignments());
        IScheduleAnnotations scheduleAnnotations =
                new ScheduleAnnotations(schedule.getViolations(), schedule.getWarnings());
        Map<String, Interval> releaseIntervals = releaseTransformer.transform(schedule.getEpisodeSchedulesPrioOrdered());
        // Instant 0 of the scheduling timeline, mapped through the time transformer, becomes the
        // plan's start timestamp.
        long planStartTimestamp = timeTransformer.getInstant(0);
        IPlanSolution planSolution =
                new PlanSolution(solutionVersion, schedulingAssignments, scheduleAnnotations, scheduleStatistics,
                        releaseIntervals, planStartTimestamp);

        return planSolution;
    }

}
