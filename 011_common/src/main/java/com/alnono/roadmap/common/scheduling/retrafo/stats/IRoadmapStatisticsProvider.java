package com.alnono.roadmap.common.scheduling.retrafo.stats;

import com.alnono.roadmap.scheduling.data.problem.IRoadmapProblem;
import com.alnono.roadmap.scheduling.data.solution.IRoadmapSchedule;

/**
 * Calculates the statistics of a schedule for its problem.
 */
public interface IRoadmapStatisticsProvider {

    IRoadmapStatistics calculateScheduleStatistics(IRoadmapSchedule schedule, IRoadmapProblem problem);
}
