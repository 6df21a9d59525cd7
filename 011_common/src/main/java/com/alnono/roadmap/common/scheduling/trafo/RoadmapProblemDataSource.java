/*
 * Wraps one already transformed problem and gives it back unchanged on every call, with no
 * transformation of its own.
 */
package com.alnono.roadmap.common.scheduling.trafo;

import com.alnono.roadmap.scheduling.data.problem.IRoadmapProblem;
import com.alnono.roadmap.scheduling.data.problem.IRoadmapProblemDataSource;

import javax.annotation.concurrent.Immutable;

/**
 * Hands the solver a problem transformed from a plan.
 */
@Immutable
class RoadmapProblemDataSource implements IRoadmapProblemDataSource {

    private final IRoadmapProblem problem;

    RoadmapProblemDataSource(IRoadmapProblem problem) {
        this.problem = problem;
    }

    @Override
    public IRoadmapProblem getRoadmapProblem() {
        return problem;
    }

    @Override
    public String toString() {
        // The text embeds the problem's own toString, so it is only as detailed as that.
        return "RoadmapProblemDataSource [problem=" + problem + "]";
    }
}
