/*
 * Declares one operation that builds an eligible work time line from a roadmap problem and a
 * roadmap schedule.
 */
package com.alnono.roadmap.common.scheduling.retrafo.stats.bottleneck;

import com.alnono.roadmap.scheduling.data.problem.IRoadmapProblem;
import com.alnono.roadmap.scheduling.data.solution.IRoadmapSchedule;

public interface IEligibleWorkTimeLineCalculator {

	IEligibleWorkTimeLine calculateEligibleWorkTimeLine(IRoadmapProblem problem, IRoadmapSchedule schedule);
	
}
