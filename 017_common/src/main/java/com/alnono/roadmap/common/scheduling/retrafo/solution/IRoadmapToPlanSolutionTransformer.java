/*
 * Converts a computed roadmap schedule and its problem into a plan solution stamped with the given
 * solution version.
 */
package com.alnono.roadmap.common.scheduling.retrafo.solution;

import com.alnono.roadmap.scheduling.data.problem.IRoadmapProblem;
import com.alnono.roadmap.scheduling.data.solution.IRoadmapSchedule;

public interface IRoadmapToPlanSolutionTransformer {
    IPlanSolution transform(Long solutionVersion, IRoadmapSchedule roadmapSchedule, IRoadmapProblem roadmapProblem);
}
