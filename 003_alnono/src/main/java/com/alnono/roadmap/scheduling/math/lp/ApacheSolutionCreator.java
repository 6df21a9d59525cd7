/*
 * Turns the point found by the simplex solver into an LpSolution that maps each problem variable
 * to its value. Coordinate i of the point is paired with element i of problem.getVariables(),
 * which is the same order the transformer used for its coefficient arrays. A null argument or a
 * length mismatch fails a precondition, and ApacheLpAssignmentSolver turns that exception into an
 * absent result.
 */
package com.alnono.roadmap.scheduling.math.lp;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Preconditions;
import com.alnono.util.LogUtil;
import com.alnono.util.RmUtils;
import com.alnono.util.collection.MutablePositivePrimitivesMap;
import com.alnono.util.collection.RmCollectionUtils;

import java.util.Arrays;
import java.util.List;

import javax.annotation.concurrent.Immutable;

import org.apache.commons.math3.optim.PointValuePair;

@Immutable
class ApacheSolutionCreator {

    private static final Log LOGGER = Log.with(ApacheSolutionCreator.class);

    LpSolution create(PointValuePair optSolution, UnweightedAssignmentLpProblem problem) {
        Preconditions.checkNotNull(optSolution, "solution must not be null");
        Preconditions.checkNotNull(problem, "problem must not be null");
        LogUtil.debug(LOGGER, "create solution for: %s", optSolution);

        // The solver's double coordinates are narrowed to float before storage.
        float[] assignmentArray = RmUtils.toFloatArray(optSolution.getFirst());
        LogUtil.debug(LOGGER, "\nLP solution: " + Arrays.toString(assignmentArray));

        List<LpAssignmentVariable> variables = problem.getVariables();
        // A point whose length differs from the variable count cannot be paired index by index, so
        // it is rejected.
        Preconditions.checkArgument(assignmentArray.length == variables.size(), "incompatible assignments");

        MutablePositivePrimitivesMap<LpAssignmentVariable> mutableMap =
                RmCollectionUtils.newMutablePositiveMap(variables.size());

        // Relies on the variable list order: position i in the list and coordinate i in the point
        // describe the same resource-type pair.
        for(int i = 0; i < variables.size() ; i++) {
            LpAssignmentVariable variable = variables.get(i);
            mutableMap.put(variable, assignmentArray[i]);
        }

        LpSolutionImpl instance = new LpSolutionImpl(mutableMap);
        LogUtil.debug(LOGGER, "created solution: %s", instance);
        return instance;
    }
}
