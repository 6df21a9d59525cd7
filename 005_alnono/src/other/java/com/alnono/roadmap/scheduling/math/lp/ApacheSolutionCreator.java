/*
 * Converts the optimizer's optimal point back into a solution keyed by assignment variable. It
 * relies on the point's coordinates being in the same order as problem.getVariables().
 */
package com.alnono.roadmap.scheduling.math.lp;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.alnono.util.IImmutableNonEmptyPosDoubleMap;
import com.alnono.util.ImmutableNonEmptyPosDoublesHashMap;

import java.util.List;
import java.util.Map;

import javax.annotation.concurrent.Immutable;

import org.apache.commons.math3.optim.PointValuePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Immutable
class ApacheSolutionCreator {

	private static final Logger LOGGER = LoggerFactory.getLogger(ApacheSolutionCreator.class);

	LpSolution create(PointValuePair optSolution, UnweightedAssignmentLpProblem problem) {

		Preconditions.checkNotNull(optSolution, "solution must not be null");
		Preconditions.checkNotNull(problem, "problem must not be null");

		LOGGER.debug("create solution for: {}", optSolution);

		double[] assignmentArray = optSolution.getFirst();

		List<LpAssignmentVariable> variables = problem.getVariables();

		// Position i of the point belongs to variable i, so the two lengths must match.
		Preconditions.checkArgument(assignmentArray.length == variables.size(), "incompatible assignments");

		Map<LpAssignmentVariable, Double> mutableMap = Maps.newHashMap();

		for (int i = 0; i < variables.size(); i++) {

			// Zero-valued variables are dropped, so the solution holds only the assignments that
			// were actually made.
			if (assignmentArray[i] != 0) {

				LpAssignmentVariable variable = variables.get(i);

				mutableMap.put(variable, assignmentArray[i]);
			}
		}

		IImmutableNonEmptyPosDoubleMap<LpAssignmentVariable> assignmentMap = ImmutableNonEmptyPosDoublesHashMap.tryCreate(mutableMap).get();

		LpSolutionImpl instance = new LpSolutionImpl(assignmentMap);

		LOGGER.debug("created solution: {}", instance);

		return instance;
	}
}
