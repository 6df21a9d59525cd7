/*
 * Turns a balanced stage LP problem into a linear objective for the Apache simplex solver. Each
 * assignment variable gets the largest resource cost plus WORK_OFFSET, minus the cost of its own
 * resource, so cheaper resources score higher and every assignment still scores at least 1. The
 * two absolute-value balance variables of each type pair get a negative coefficient taken from the
 * smallest cost. All other variables stay at zero. The constant term is 0.
 */
package com.alnono.roadmap.scheduling.algo.construct.unstruct.stage.apache;

import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResource;
import com.alnono.roadmap.scheduling.algo.construct.common.IResourceToTypeWeightVariable;
import com.alnono.roadmap.scheduling.algo.construct.unstruct.stage.lp.BalancedStageLpProblem;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.collection.PositivePrimitivesMap;

import java.util.List;
import java.util.Map;

import org.apache.commons.math3.optim.linear.LinearObjectiveFunction;

class ApacheUnstructObjectiveCreator implements IApacheUnstructuredObjectiveCreator {

	/**
	 * needs to be at least 1 so that lp always prefers to use capacity even if
	 * cost function might be constant!
	 */
	static final float WORK_OFFSET = 1f;

	/**
	 * With the factor at zero, the balance coefficient minCost * 0 is zero, so the absolute
	 * balance variables do not change the objective value.
	 */
	static final float SKILL_DISTRIBUTION_FACTOR = .0f;

	@Override
	public LinearObjectiveFunction createObjectiveFunction(BalancedStageLpProblem problem) {
		PositivePrimitivesMap<IMutableResource> resourceCost = problem.getResourceCost();

		float workCoefficient = calculateWorkCoefficient(resourceCost);

		List<IResourceToTypeWeightVariable> variables = problem.getAssignmentVariables();
		int varCount = problem.getVariableCount();
		double[] coefficients = new double[varCount];

		// The assignment variables are expected to sit at indices 0..size-1 of the problem's
		// variable vector, so list position i is also the coefficient index.
		for (int i = 0; i < variables.size(); i++) {
			IResourceToTypeWeightVariable variable = variables.get(i);
			IMutableResource resource = variable.getMutableResource();
			float cost = resourceCost.get(resource);
			// Example: with costs 1, 2 and 3, the work coefficient is 3 + 1 = 4, giving
			// coefficients 3, 2 and 1; under maximisation the cost-1 resource is preferred and
			// every assignment stays positive.
			coefficients[i] = workCoefficient - cost;
		}

		float skillDistributionCoefficient = calculateSkillDiscribution(resourceCost);
		Map<List<IResourceType>, int[]> map = problem.getBalanceVarMap();
		// Only array slots 1 and 2 of each pair are penalised; slot 0, the delta variable, keeps
		// coefficient 0.
		for (Map.Entry<List<IResourceType>, int[]> entry : map.entrySet()) {
			int[] indices = entry.getValue();
			// entry 0 is (usual) delta var, one or both of the entries >0 is
			// the abs var (depends on how pair should be handeled)
			coefficients[indices[1]] = -skillDistributionCoefficient;
			coefficients[indices[2]] = -skillDistributionCoefficient;
		}

		LinearObjectiveFunction objectiveFunction = new LinearObjectiveFunction(coefficients, 0);
		return objectiveFunction;
	}

	private float calculateSkillDiscribution(PositivePrimitivesMap<IMutableResource> resourceCost) {
		return resourceCost.getMinValue() * SKILL_DISTRIBUTION_FACTOR;
	}

	private float calculateWorkCoefficient(PositivePrimitivesMap<IMutableResource> resourceCost) {
		return resourceCost.getMaxValue() + WORK_OFFSET;
	}

}
