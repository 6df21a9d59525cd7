/*
 * Builds the two constraint families shared by the fixed-slot linear programs: minimum-demand rows
 * for each item, resource combination and resource type, and capacity rows for each resource.
 * Capacity is bounded by the resource's restricted availability in the problem's work slot.
 * Subclasses combine these lists with their own objective and constraints and run them through the
 * shared simplex solver. Every row is sized by the problem's getVariableCount, so each variable
 * index must fall below that count.
 */
package com.alnono.roadmap.scheduling.algo.construct.fixed.solve;

import com.google.common.collect.Lists;
import com.alnono.roadmap.scheduling.data.resources.IWorkResource;
import com.alnono.roadmap.scheduling.data.work.IProcessingItem;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.roadmap.scheduling.util.ApacheUtils;
import com.alnono.util.RmIdentifiableUtils;
import com.alnono.util.collection.PositivePrimitivesMap;

import java.util.List;
import java.util.Set;

import org.apache.commons.math3.optim.linear.LinearConstraint;
import org.apache.commons.math3.optim.linear.Relationship;
import org.apache.commons.math3.optim.linear.SimplexSolver;

abstract class BaseFixedSlotLpSolver {

	/**
	 * Held per solver object; subclasses pass it the full optimization data on each solve.
	 */
	protected final SimplexSolver simplexSolver = new SimplexSolver();

	protected static List<LinearConstraint> createSubTaskConstraintSet(BaseProblem problem) {
		List<LinearConstraint> constraints = Lists.newArrayList();
		for (IProcessingItem item : problem.getItems()) {
			// A combination with no positive-demand types adds no rows.
			for (Set<IWorkResource> resourceCombination : item.getMinimumAssignmentCombinations()) {
				PositivePrimitivesMap<IResourceType> minimumAssignmentDemand = item.getMinimumAssignmentDemand(resourceCombination);
				for (IResourceType type : minimumAssignmentDemand.keySet()) {
					// Only variables of this item and type whose resource lies in the combination
					// count toward the demand. For example, demand 3 of type T over resources {a,
					// b} gives x(a,T) + x(b,T) >= 3.
					Set<DecisionVariable> variables = problem.getVariablesItemTypeResources(item.getId(), type.getId(), RmIdentifiableUtils.getIds(resourceCombination));
					constraints.add(new LinearConstraint(ApacheUtils.createSetCoefficients(variables, problem.getVariableCount()), Relationship.GEQ, minimumAssignmentDemand.get(type)));
				}
			}
		}
		return constraints;
	}

	protected static List<LinearConstraint> createAvailabilityConstraintSet(BaseProblem problem) {
		List<LinearConstraint> constraints = Lists.newArrayList();
		for (IWorkResource resource : problem.getResources()) {
			// The subclass decides which variables count against capacity, so columns left out of
			// this set may exceed the resource's availability.
			Set<DecisionVariable> variables = problem.getLimitedVariablesForResource(resource.getId());
			constraints.add(new LinearConstraint(ApacheUtils.createSetCoefficients(variables, problem.getVariableCount()), Relationship.LEQ,
					problem.getResourceValue(resource.getId())));
		}
		return constraints;
	}
}
