/*
 * Decides whether the required work per resource type can be shared out among the available
 * resources by solving a linear program with Apache Commons Math. There is one variable for each
 * pair of a resource and a required type that the resource offers. Each resource's variables sum
 * to at most its availability, each type's variables sum to at least its demand, and every
 * variable is non-negative. The objective is zero, so the solver only has to find a feasible
 * point, and infeasibility is read from its exception.
 */
package com.alnono.roadmap.scheduling.algo.construct.common;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.roadmap.scheduling.util.ApacheUtils;
import com.alnono.util.RmUtils;
import com.alnono.util.collection.PositivePrimitivesMap;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.math3.optim.OptimizationData;
import org.apache.commons.math3.optim.linear.LinearConstraint;
import org.apache.commons.math3.optim.linear.LinearConstraintSet;
import org.apache.commons.math3.optim.linear.LinearObjectiveFunction;
import org.apache.commons.math3.optim.linear.NoFeasibleSolutionException;
import org.apache.commons.math3.optim.linear.NonNegativeConstraint;
import org.apache.commons.math3.optim.linear.Relationship;
import org.apache.commons.math3.optim.linear.SimplexSolver;
import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;

public class FinishableTest {

    public static boolean isFinishable(PositivePrimitivesMap<IResourceType> limitedRequiredWork,
	    PositivePrimitivesMap<IMutableResource> limitedResourceAvailabilities) {
	SimplexSolver solver = new SimplexSolver();
	OptimizationData[] optData = createOptData(limitedRequiredWork, limitedResourceAvailabilities);
	try {
	    // Only NoFeasibleSolutionException is turned into false; any other exception from the
	    // solver reaches the caller.
	    solver.optimize(optData);
	} catch (NoFeasibleSolutionException e) {
	    return false;
	}

	return true;
    }

    private static OptimizationData[] createOptData(PositivePrimitivesMap<IResourceType> limitedRequiredWork,
	    PositivePrimitivesMap<IMutableResource> limitedResourceAvailabilities) {
	List<OptimizationData> optData = Lists.newArrayList();
	optData.add(GoalType.MAXIMIZE);

	final Set<IResourceType> requiredTypes = limitedRequiredWork.keySet();
	// Counts the variables created so far and gives each resource-type pair its column; its final
	// value is the number of variables.
	int index = 0;

	Map<IMutableResource, Set<Integer>> resourceIndices = Maps.newHashMap();
	Map<IResourceType, Set<Integer>> typeIndices = Maps.newHashMap();

	for (final IMutableResource resource : limitedResourceAvailabilities.keySet()) {
	    final Set<IResourceType> resourceTypes = resource.getResourceTypes();
	    // Example: R1 offers {a, b}, R2 offers {b}, and a and b are required. This gives variables
	    // 0 (R1, a), 1 (R1, b) and 2 (R2, b). R1's constraint covers 0 and 1, R2's covers 2, type
	    // a's covers 0 and type b's covers 1 and 2.
	    for (final IResourceType resourceType : Sets.intersection(resourceTypes, requiredTypes)) {
		RmUtils.addToKeyedSets(typeIndices, resourceType, index);
		RmUtils.addToKeyedSets(resourceIndices, resource, index);
		++index;
	    }
	}

	Set<LinearConstraint> constraints = Sets.newHashSet();

	Set<LinearConstraint> availabilityConstraints = ApacheUtils.createLinearConstraintsForLimits(resourceIndices,
		limitedResourceAvailabilities, index, Relationship.LEQ);
	constraints.addAll(availabilityConstraints);

	Set<LinearConstraint> demandConstraints = ApacheUtils.createLinearConstraintsForLimits(typeIndices,
		limitedRequiredWork, index, Relationship.GEQ);

	constraints.addAll(demandConstraints);

	optData.add(new LinearConstraintSet(constraints));
	// All coefficients are zero, so every feasible point is optimal and only feasibility decides
	// the result.
	optData.add(new LinearObjectiveFunction(new double[index], 0d));
	// Keeps the shares of work from going negative, which would otherwise let negative shares
	// offset other constraints.
	optData.add(new NonNegativeConstraint(true));

	return optData.toArray(new OptimizationData[optData.size()]);
    }

}
