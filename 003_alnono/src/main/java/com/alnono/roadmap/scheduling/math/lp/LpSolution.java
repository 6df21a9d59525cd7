/*
 * Exposes an LP result as a map from each variable to its value.
 */
package com.alnono.roadmap.scheduling.math.lp;

import com.alnono.util.collection.PositivePrimitivesMap;

public interface LpSolution {

    public PositivePrimitivesMap<LpAssignmentVariable> getAssignments();

}
