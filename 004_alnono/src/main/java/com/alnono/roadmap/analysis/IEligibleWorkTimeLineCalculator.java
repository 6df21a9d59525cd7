/*
 * Builds an eligible-work timeline from a roadmap problem and one of its schedules.
 */
package com.alnono.roadmap.analysis;

import com.alnono.roadmap.scheduling.data.problem.IRoadmapProblem;
import com.alnono.roadmap.scheduling.data.solution.IRoadmapSchedule;

interface IEligibleWorkTimeLineCalculator {

    IEligibleWorkTimeLine calculateEligibleWorkTimeLine(IRoadmapProblem problem, IRoadmapSchedule schedule);

}
