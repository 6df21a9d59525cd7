/*
 * Turns an assignment LP problem into the data array SimplexSolver.optimize takes. The objective
 * minimizes the weight coefficients times the variables. It is subject to availability upper
 * bounds and demand equalities, with every variable non-negative. Each constraint row is sized to
 * the problem's variable count, and the class keeps no state between calls.
 */
package com.alnono.roadmap.scheduling.math.lp;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.collect.Lists;
import com.alnono.roadmap.scheduling.util.ApacheUtils;
import com.alnono.util.LogUtil;

import java.util.List;

import javax.annotation.concurrent.Immutable;

import org.apache.commons.math3.optim.OptimizationData;
import org.apache.commons.math3.optim.linear.LinearConstraint;
import org.apache.commons.math3.optim.linear.LinearConstraintSet;
import org.apache.commons.math3.optim.linear.LinearObjectiveFunction;
import org.apache.commons.math3.optim.linear.NonNegativeConstraint;
import org.apache.commons.math3.optim.linear.Relationship;
import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;

@Immutable
class ApacheLpTransformer
{
    private static final Log LOGGER = Log.with(ApacheLpTransformer.class);

    /**
     * optimize identifies each entry by its type, so the order of the list does not matter. The
     * objective constant is 0, so the optimum value is the weighted sum itself.
     */
    OptimizationData[] transform(WeightedAssignmentLpProblem problem)
    {
        List<OptimizationData> optData = Lists.newArrayList();

        optData.add(GoalType.MINIMIZE);
        optData.add(new LinearObjectiveFunction(problem.getWeightCoefficients(), 0));
        optData.add(createLinearConstraints(problem));
        // Forces every variable to be zero or more, so no separate lower-bound rows are needed.
        optData.add(new NonNegativeConstraint(true));

        LogUtil.debugCollection(LOGGER, "created optimization data: %s", optData);

        return optData.toArray(new OptimizationData[optData.size()]);
    }

    /**
     * Availability rows come first, then demand rows, all in one LinearConstraintSet. Only the
     * unweighted view is needed because weights belong to the objective.
     */
    private OptimizationData createLinearConstraints(UnweightedAssignmentLpProblem problem)
    {
        List<LinearConstraint> constraints = Lists.newArrayList();

        List<LinearConstraint> availabilityConstraints = createAvailabilityConstraintSet(problem);
        constraints.addAll(availabilityConstraints);

        List<LinearConstraint> openSkillConstraints = createOpenSkillConstraintSet(problem);
        constraints.addAll(openSkillConstraints);

        return new LinearConstraintSet(constraints);
    }

    private List<LinearConstraint> createOpenSkillConstraintSet(UnweightedAssignmentLpProblem problem)
    {
        List<LinearConstraint> constraints = Lists.newArrayListWithCapacity(problem.getDemandConstraints().size());
        for (DemandConstraint demandConstraint : problem.getDemandConstraints())
        {
            double[] coefficients = ApacheUtils.createOneCoefficients(demandConstraint.getIndices(), problem.getVariableCount());
            // Demand is an equality, so the combined assignment on these variables must match the
            // demanded value exactly. The float value is widened to double.
            LinearConstraint constraint = new LinearConstraint(coefficients, Relationship.EQ, demandConstraint.getValue());
            constraints.add(constraint);
        }
        return constraints;
    }

    private List<LinearConstraint> createAvailabilityConstraintSet(UnweightedAssignmentLpProblem problem)
    {
        List<LinearConstraint> constraints = Lists.newArrayListWithCapacity(problem.getAvailabilityConstraints().size());
        for (AvailabilityConstraint availabilityConstraint : problem.getAvailabilityConstraints())
        {
            double[] coefficients = ApacheUtils.createOneCoefficients(availabilityConstraint.getIndices(), problem.getVariableCount());
            // Availability caps the combined assignment on these variables at the available value.
            LinearConstraint constraint = new LinearConstraint(coefficients, Relationship.LEQ, availabilityConstraint.getValue());
            constraints.add(constraint);
        }
        return constraints;
    }
}
