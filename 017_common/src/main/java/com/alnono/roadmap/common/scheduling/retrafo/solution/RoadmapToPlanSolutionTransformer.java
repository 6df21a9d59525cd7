/*
 * Assembles the final plan solution from a computed schedule and its problem. One time transformer
 * is shared by every helper transformer and by the capacity calculator, so all parts of the
 * solution use the same planning unit and timeline. A transform call first computes roadmap
 * statistics, then capacity statistics from them, and then converts assignments, annotations,
 * statistics, release intervals and capacity data into a PlanSolution.
 */
package com.alnono.roadmap.common.scheduling.retrafo.solution;

import com.atlassian.pocketknife.api.logging.Log;
import com.alnono.roadmap.common.scheduling.common.ITimeTransformer;
import com.alnono.roadmap.common.scheduling.retrafo.solution.cap.RoadmapCapacityStatisticTransformer;
import com.alnono.roadmap.common.scheduling.retrafo.stats.IRoadmapStatistics;
import com.alnono.roadmap.common.scheduling.retrafo.stats.IRoadmapStatisticsProvider;
import com.alnono.roadmap.common.scheduling.retrafo.stats.ScheduleStatisticsProvider;
import com.alnono.roadmap.common.scheduling.retrafo.stats.cap.CapacityStatisticCalculator;
import com.alnono.roadmap.common.scheduling.retrafo.stats.cap.RoadmapCapacityStatistic;
import com.alnono.roadmap.scheduling.data.problem.IRoadmapProblem;
import com.alnono.roadmap.scheduling.data.solution.IRoadmapSchedule;

import javax.annotation.concurrent.Immutable;

@Immutable
public class RoadmapToPlanSolutionTransformer implements IRoadmapToPlanSolutionTransformer {

    private static final Log LOGGER = Log.with(RoadmapToPlanSolutionTransformer.class);

    private final ITimeTransformer timeTransformer;
    private final AssignmentsTransformer assignmentsTransformer;
    private final ReleaseTransformer releaseTransformer;
    private final IRoadmapStatisticsProvider statisticsProvider;
    private final RoadmapStatisticsTransformer roadmapStatisticsTransformer;
    private final CapacityStatisticCalculator capacityStatisticCalculator;
    private final RoadmapCapacityStatisticTransformer capacityStatisticTransformer;

    /**
     * Only the time transformer comes from the caller; the statistics provider and all helpers are
     * created here, each with that same time transformer.
     */
    public RoadmapToPlanSolutionTransformer(ITimeTransformer timeTransformer) {
        this.statisticsProvider = new ScheduleStatisticsProvider();
        this.timeTransformer = timeTransformer;
        this.assignmentsTransformer = new AssignmentsTransformer(timeTransformer);
        this.roadmapStatisticsTransformer = new RoadmapStatisticsTransformer(timeTransformer);
        this.releaseTransformer = new ReleaseTransformer(timeTransformer);
        this.capacityStatisticTransformer = new RoadmapCapacityStatisticTransformer(timeTransformer);
        this.capacityStatisticCalculator = new CapacityStatisticCalculator(timeTransformer);
    }

    @Override
    public IPlanSolution transform(Long solutionVersion, IRoadmapSchedule schedule, IRoadmapProblem problem) {
        // An exception from any step skips the finish log and propagates to the caller, so no
        // partial solution is returned.
        LOGGER.info("start solution transformation");
        //it is necessary to calculate the roadmap statistics first, because they provide necessary input
        //for the capacity statistic calculation(s)
        IRoadmapStatistics roadmapStatistics = statisticsProvider.calculateScheduleStatistics(schedule, problem);
        RoadmapCapacityStatistic capacityStatistics = capacityStatisticCalculator.calculateCapacityStatistic(problem, schedule, roadmapStatistics);
        // Arguments in order: version, wrapped assignments, violations and warnings, converted
        // statistics, release intervals by episode id, the instant the time transformer maps time
        // 0 to, and converted capacity statistics.
        IPlanSolution planSolution = new PlanSolution(
                solutionVersion,
                assignmentsTransformer.transform(schedule.getWorkAssignments()),
                new ScheduleAnnotations(schedule.getViolations(), schedule.getWarnings()),
                roadmapStatisticsTransformer.transform(roadmapStatistics),
                releaseTransformer.transform(schedule.getEpisodeSchedulesPrioOrdered()),
                timeTransformer.getInstant(0),
                this.capacityStatisticTransformer.transform(capacityStatistics)
        );
        LOGGER.info("finish solution transformation");
        return planSolution;
    }
}
