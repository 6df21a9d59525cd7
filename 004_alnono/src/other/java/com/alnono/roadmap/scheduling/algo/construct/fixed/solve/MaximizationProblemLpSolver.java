/*
 * Builds and runs the linear program that maximizes the total work in one slot, using the Apache
 * Commons Math simplex solver inherited from the base class. The program maximizes the plain sum
 * of all decision variables and keeps each variable non-negative. It combines availability and
 * sub-task constraints from the base class with a per-item, per-resource-type upper bound built
 * here. An infeasible program yields absent instead of an exception, and the caller treats that as
 * a signal to distribute overbooking.
 */
package com.alnono.roadmap.scheduling.algo.construct.fixed.solve;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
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
import org.apache.commons.math3.optim.linear.NoFeasibleSolutionException;
import org.apache.commons.math3.optim.linear.NonNegativeConstraint;
import org.apache.commons.math3.optim.linear.Relationship;
import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;

public class MaximizationProblemLpSolver extends BaseFixedSlotLpSolver
{

    public Optional<float[]> solve( final MaximizeWorkProblem problem )
    {
        try
        {
            final OptimizationData[] optData = transform( problem );
            // The solver's point is indexed like the decision variables, so entry i holds the work
            // units of the variable with index i. It is narrowed to floats for the solution
            // classes.
            return Optional.of( RmUtils.toFloatArray( simplexSolver.optimize( optData ).getPoint() ) );
        }
        catch ( final NoFeasibleSolutionException e )
        {
            // this is fine - we just have no fully optimized solution and we need to distribute the overbookings
        }

        return Optional.absent();
    }

    private static OptimizationData[] transform( final MaximizeWorkProblem problem )
    {
        final List<OptimizationData> optData = Lists.newArrayList();

        optData.add( GoalType.MAXIMIZE );
        optData.add( createObjectiveFunction( problem ) );
        optData.add( createLinearConstraints( problem ) );
        // NonNegativeConstraint(true) limits every variable to zero or more, so no assignment can
        // come out negative.
        optData.add( new NonNegativeConstraint( true ) );

        return optData.toArray( new OptimizationData[optData.size()] );
    }

    private static OptimizationData createLinearConstraints( final MaximizeWorkProblem problem )
    {
        final List<LinearConstraint> constraints = Lists.newArrayList();

        constraints.addAll( createAvailabilityConstraintSet( problem ) );
        constraints.addAll( createStrictOpenSkillConstraintSet( problem ) );
        constraints.addAll( createSubTaskConstraintSet( problem ) );

        return new LinearConstraintSet( constraints );
    }

    private static List<LinearConstraint> createStrictOpenSkillConstraintSet( final BaseProblem problem )
    {
        final List<LinearConstraint> constraints = Lists.newArrayList();

        for ( final IProcessingItem item : problem.getItems() )
        {
            for ( final IResourceType type : RmSortableUtils.sort( item.getResourceTypes() ) )
            {
                // Adds one constraint per item and resource type: the variables of that item and
                // type together may not exceed the value getType returns for them. Sorting the
                // types fixes the constraint order from run to run.
                final Set<DecisionVariable> variables = problem.getVariablesItemAndType( item.getId(), type.getId() );
                constraints.add( new LinearConstraint( ApacheUtils.createSetCoefficients( variables, problem
                                .getVariableCount() ), Relationship.LEQ, problem.getType( item.getId(), type )
                ) );
            }

        }

        return constraints;
    }

    private static OptimizationData createObjectiveFunction( final MaximizeWorkProblem problem )
    {
        final double coefficients[] = new double[problem.getVariableCount()];

        for ( int i = 0; i < coefficients.length; i++ )
        {
            // Equal weights make the objective the total of assigned work units, so any mix of
            // resources that reaches the same total scores the same.
            coefficients[i] = 1.0;
        }

        return new LinearObjectiveFunction( coefficients, 0 );
    }

}
