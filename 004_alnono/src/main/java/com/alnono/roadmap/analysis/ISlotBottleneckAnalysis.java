/*
 * Public entry point that derives per-work-slot amounts by resource type from a problem and a
 * schedule.
 */
package com.alnono.roadmap.analysis;

import com.alnono.roadmap.scheduling.data.problem.IRoadmapProblem;
import com.alnono.roadmap.scheduling.data.solution.IRoadmapSchedule;

public interface ISlotBottleneckAnalysis {

    ISlotBottleneckResult calculateSlotBottlenecks(IRoadmapProblem problem, IRoadmapSchedule schedule);
}
