package com.alnono.roadmap.scheduling.algo.construct.actset.act;

import com.google.common.base.Optional;
import com.alnono.roadmap.scheduling.math.BoundAssignmentProblem;

/**
 * creates bound assignment problems w/ assignment alternatives and resource bounds from @{link IGroupActivitySchedulingProblem}s
 *
 */

interface IBoundAssignmentProblemCreator {

    /**
     * possibly creates a bounds assignment problem, calculates resource weights from @{link IRoadmapProblemStatistics}
     * @param problem a GroupSchedulingProblem
     * @param timeLimit the time limit to reckon with
     * @return a possibly bounded assignment problem
     */
    public Optional<BoundAssignmentProblem> tryCreate(IGroupActivitySchedulingProblem problem, int timeLimit);
}
