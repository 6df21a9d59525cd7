/*
 * Builds the linear objective that the simplex solver maximizes. Each assignment variable earns
 * more the cheaper its resource is, while balance variables get a penalty scaled from the lowest
 * resource cost. Assignment variables occupy the first indices of the coefficient array, and the
 * balance-map entries point at later ones.
 */
package com.alnono.roadmap.scheduling.algo.construct.unstruct.stage.apache;

import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResource;
import com.alnono.roadmap.scheduling.algo.construct.common.IResourceToTypeWeightVariable;
import com.alnono.roadmap.scheduling.algo.construct.unstruct.stage.lp.BalancedStageLpProblem;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.RmUtils;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.optim.linear.LinearObjectiveFunction;

class ApacheUnstructObjectiveCreator implements IApacheUnstructuredObjectiveCreator {

    static final double WORK_OFFSET = 1.0;
    static final double SKILL_DISTRIBUTION_FACTOR = 0.0;

    @Override
    public LinearObjectiveFunction createObjectiveFunction(BalancedStageLpProblem problem) {
        // the objective rewards assigned work ...
        Map<IMutableResource, Double> resourceCost = problem.getResourceCost();

        // Worked example: costs 2.0 and 5.0 give 5.0 + 1.0 = 6.0, so variables of those resources
        // score 4.0 and 1.0 per unit; a resource with no cost entry counts as 0.0 and scores the
        // full 6.0.
        double coefficient = calculateWorkCoefficient(resourceCost.values());

        List<IResourceToTypeWeightVariable> variables = problem.getAssignmentVariables();
        int varCount = problem.getVariableCount();
        double[] coeffs = new double[varCount];

        // cheaper resources get a higher coefficient; all stay positive
        for (int i = 0; i < variables.size(); i++) {
            IResourceToTypeWeightVariable variable = variables.get(i);
            IMutableResource resource = variable.getMutableResource();
            Double cost = resourceCost.get(resource);
            if (cost == null) {
                cost = 0.0;
            }
            coeffs[i] = coefficient - cost;
        }

        // ... and for skill distribution
        double coefficient2 = calculateSkillDiscribution(resourceCost.values());

        Map<List<IResourceType>, int[]> map = problem.getBalanceVarMap();
        for (Map.Entry<List<IResourceType>, int[]> entry : map.entrySet()) {
            int[] indices = entry.getValue();
            // Positions 1 and 2 of each index triple are the two balance variables; position 0,
            // the delta variable, keeps a zero objective coefficient.
            coeffs[indices[1]] = -coefficient2;
            coeffs[indices[2]] = -coefficient2;
        }

        LinearObjectiveFunction objectiveFunction = new LinearObjectiveFunction(coeffs, 0);
        return objectiveFunction;
    }

    private double calculateSkillDiscribution(Collection<Double> costValues) {
        double minCost = RmUtils.getMin(costValues);
        // With the factor at 0.0 the product is zero, so balance variables carry no weight in the
        // objective.
        return minCost * SKILL_DISTRIBUTION_FACTOR;
    }

    private double calculateWorkCoefficient(Collection<Double> costValues) {
        double maxCost = RmUtils.getMax(costValues);
        return maxCost + WORK_OFFSET;
    }
}
