/*
 * Wraps the variable-to-value map built by ApacheSolutionCreator and returns it unchanged.
 */
package com.alnono.roadmap.scheduling.math.lp;

import com.alnono.util.collection.PositivePrimitivesMap;

import javax.annotation.concurrent.Immutable;

@Immutable
class LpSolutionImpl implements LpSolution {

    /**
     * Stored as the reference that was passed in, not copied, so later changes to that map show
     * through here.
     */
    private final PositivePrimitivesMap<LpAssignmentVariable> assignments;


    LpSolutionImpl(PositivePrimitivesMap<LpAssignmentVariable> assignments) {
        this.assignments = assignments;
    }

    @Override
    public PositivePrimitivesMap<LpAssignmentVariable> getAssignments() {
        return assignments;
    }

    @Override
    public String toString() {
        return "LpSolution [assignments=" + assignments + "]";
    }

}
