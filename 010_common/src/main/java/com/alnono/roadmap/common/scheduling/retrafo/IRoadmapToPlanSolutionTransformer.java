/*
 * Contract for turning a solved roadmap schedule and its problem into an IPlanSolution tagged with
 * a scheduling version.
 */
package com.alnono.roadmap.common.scheduling.retrafo;

import com.alnono.roadmap.scheduling.data.problem.IRoadmapProblem;
import com.alnono.roadmap.scheduling.data.solution.IRoadmapSchedule;

public interface IRoadmapToPlanSolutionTransformer
{
    IPlanSolution transform(Long schedulingVersion, IRoadmapSchedule roadmapSchedule, IRoadmapProblem roadmapProblem);
}
