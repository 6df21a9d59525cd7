/*
 * Holds an LP solution as a PositivePrimitivesMap keyed by LpAssignmentVariable. The map is stored
 * and returned exactly as given, without copying.
 */
package com.alnono.roadmap.scheduling.math.lp;

import com.alnono.util.collection.PositivePrimitivesMap;

import javax.annotation.concurrent.Immutable;

@Immutable
class LpSolutionImpl implements LpSolution
{
    private final PositivePrimitivesMap<LpAssignmentVariable> assignments;

    LpSolutionImpl(PositivePrimitivesMap<LpAssignmentVariable> assignments)
    {
        this.assignments = assignments;
    }

    @Override
    public PositivePrimitivesMap<LpAssignmentVariable> getAssignments()
    {
        return assignments;
    }
}
