/*
 * Turns a MaximizeWorkProblem into a linear program for the Apache Commons Math simplex solver and
 * returns the optimal value of each decision variable as a float array. transform assembles the
 * goal, an objective with coefficient one per variable, the availability and skill constraint
 * rows, and non-negativity; solve runs the simplex and converts the point. Every coefficient
 * vector has the problem's variable count as its length, so a variable's index is its column in
 * each row and its position in the result.
 */
package com.alnono.roadmap.scheduling.algo.construct.fixed.solve;

import com.google.common.collect.Lists;
import com.alnono.roadmap.scheduling.data.resources.IWorkResource;
import com.alnono.roadmap.scheduling.data.work.IProcessingItem;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.roadmap.scheduling.util.ApacheUtils;
import com.alnono.util.RmSortableUtils;
import com.alnono.util.RmUtils;

import java.util.List;
import java.util.Set;

import org.apache.commons.math3.optim.OptimizationData;
import org.apache.commons.math3.optim.linear.LinearConstraint;
import org.apache.commons.math3.optim.linear.LinearConstraintSet;
import org.apache.commons.math3.optim.linear.LinearObjectiveFunction;
import org.apache.commons.math3.optim.linear.NonNegativeConstraint;
import org.apache.commons.math3.optim.linear.Relationship;
import org.apache.commons.math3.optim.linear.SimplexSolver;
import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;

/**
 * Linear programming solver for {@link MaximizeWorkProblem}s. The problem
 * created here is defined as following:
 * <p/>
 * maximize the sum of all {@link DecisionVariable}s
 * <p/>
 * subject to:
 * <ul>
 * <li>(1) - availability of every resource</li>
 * <li>(2) - strict open skill limit for every item and resource type</li>
 * </ul>
 * 
 */
public class MaximizationProblemLpSolver {

    /**
     * A single solver instance serves every call; each call hands it the complete optimization
     * data again.
     */
    private final SimplexSolver simplexSolver = new SimplexSolver();

    public float[] solve(MaximizeWorkProblem problem) {
        OptimizationData[] optData = transform(problem);
        // getPoint holds one value per variable, so entry i of the returned array is the work
        // given to the variable with index i. If no optimum exists, optimize throws instead of
        // returning a point.
        return RmUtils.toFloatArray(simplexSolver.optimize(optData).getPoint());
    }

    private OptimizationData[] transform(MaximizeWorkProblem problem) {
        List<OptimizationData> optData = Lists.newArrayList();

        // set goal of linear program
        optData.add(GoalType.MAXIMIZE);

        // add objective function
        optData.add(createObjectiveFunction(problem));

        // add linear constraints
        optData.add(createLinearConstraints(problem));

        // values must be >= 0
        optData.add(new NonNegativeConstraint(true));
        // The optimizer picks each piece of data by its type, so the order of elements in this
        // array does not affect the result.
        return optData.toArray(new OptimizationData[optData.size()]);
    }

    private OptimizationData createLinearConstraints(MaximizeWorkProblem problem) {
        List<LinearConstraint> constraints = Lists.newArrayList();
        constraints.addAll(createAvailabilityConstraintSet(problem));
        // Availability rows come first and skill rows after them; the order of rows does not
        // change the optimum.
        constraints.addAll(createStrictOpenSkillConstraintSet(problem));
        return new LinearConstraintSet(constraints);
    }

    private List<LinearConstraint> createStrictOpenSkillConstraintSet(BaseProblem problem) {
        List<LinearConstraint> constraints = Lists.newArrayList();

        // create capacity information
        List<IProcessingItem> items = problem.getItems();
        // One row per item and resource type: the sum of all variables for that pair must not
        // exceed problem.getType for them. For example, with a bound of 8 the variables of two
        // resources sharing that item and type can take 5 and 3 but not 5 and 4.
        for (IProcessingItem item : items) {
            // Sorting the types fixes the order in which rows are added, so the same problem
            // yields the same constraint list on every run.
            for (IResourceType types : RmSortableUtils.sort(item.getResourceTypes())) {
                // filter variables
                Set<DecisionVariable> variables = problem.getVariablesItemAndType(item.getId(), types.getId());

                // add linear constraint
                constraints.add(new LinearConstraint(ApacheUtils.createSetCoefficients(variables,
                        problem.getVariableCount()), Relationship.LEQ, problem.getType(item.getId(), types)));
            }
        }

        return constraints;

    }

    private List<LinearConstraint> createAvailabilityConstraintSet(final BaseProblem problem) {
        List<IWorkResource> resources = problem.getResources();

        // create capacity information
        List<LinearConstraint> constraints = Lists.newArrayList();
        // One row per resource: the summed work of that resource's variables may not exceed its
        // value from getResourceValue. A resource with 10 units and three variables can take 4, 4
        // and 2, but not 4, 4 and 4.
        for (IWorkResource resource : resources) {
            // filter variables
            Set<DecisionVariable> variables = problem.getLimitedVariablesForResource(resource.getId());

            // add linear constraint
            constraints.add(new LinearConstraint(ApacheUtils.createSetCoefficients(variables,
                    problem.getVariableCount()), Relationship.LEQ, problem.getResourceValue(resource.getId())));
        }
        return constraints;
    }

    private OptimizationData createObjectiveFunction(MaximizeWorkProblem problem) {
        // add coefficient = 1 for all variables (maximise all)
        double[] coefficients = new double[problem.getVariableCount()];
        // Every coefficient is 1, so the objective is the total assigned work and no item,
        // resource or type is preferred over another; how work is split between equally good
        // options is left to the simplex.
        for (int i = 0; i < coefficients.length; i++) {
            coefficients[i] = 1;
        }
        return new LinearObjectiveFunction(coefficients, 0);
    }
}
