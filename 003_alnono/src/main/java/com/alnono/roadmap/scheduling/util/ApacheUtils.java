package com.alnono.roadmap.scheduling.util;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.alnono.util.collection.PositivePrimitivesMap;
import com.alnono.util.collection.SortedPositivePrimitiveMap;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.math3.optim.linear.LinearConstraint;
import org.apache.commons.math3.optim.linear.Relationship;

/**
 * Some utility methods that deal with apache math objects.
 *
 */
public abstract class ApacheUtils {
	
	/**
	 * Creates a list of linear constraints, one for each key of the limits map
	 * in its order that has indices in the indices map.
	 * 
	 * @param indicesMap maps each key to the indices of the variables summed in its constraint.
	 * @param limitsMap maps each key to the constraint's value.
	 * @param varCount defines the amount of variables that will be looked at.
	 * @param relationship the relationship used for each constraint.
	 * @return a list of constraints.
	 */
	public static <T> List<LinearConstraint> createOrderedLinearConstraints(Map<T, Set<Integer>> indicesMap,
            SortedPositivePrimitiveMap<T> limitsMap, int varCount, Relationship relationship) {
		
		return createLinearConstraints(indicesMap, limitsMap, varCount, relationship);
	}

	private static <T> List<LinearConstraint> createLinearConstraints(Map<T, Set<Integer>> indicesMap,
			SortedPositivePrimitiveMap<T> limitsMap, int varCount, Relationship relationship) {
		
		List<LinearConstraint> constraints = Lists.newArrayList();
		
		// Keys are taken in the limits map's order. Keys with no entry in the indices map produce
		// no constraint, so the list can be shorter than the map.
		for (T key : limitsMap.keySet()) {
			Set<Integer> indices = indicesMap.get(key);
			
			if(indices == null) {
				continue;
			}
			
			double[] coefficients = createCoefficients(indices, varCount);
			float value = limitsMap.get(key);
			LinearConstraint constraint = new LinearConstraint(coefficients, relationship, value);
			
			constraints.add(constraint);
		}
		
		return constraints;
	}
	
	public static <K> Set<LinearConstraint> createLinearConstraintsForLimits(Map<K, Set<Integer>> indicesMap,
			PositivePrimitivesMap<K> limitsMap, int varCount, Relationship relationship) {

		// Hash set, so the constraints come back in no particular order.
		Set<LinearConstraint> constraints = Sets.newHashSet();
		
		for (K key : limitsMap.keySet()) {
			Set<Integer> indices = indicesMap.get(key);
			
			// Unlike the ordered variant, a key without indices still yields a constraint, with
			// all coefficients zero, i.e. 0 related to the limit.
			if(indices == null) {
				indices = Sets.newHashSet();
			}
			
			double[] coefficients = createCoefficients(indices, varCount);
			float value = limitsMap.get(key);
			LinearConstraint constraint = new LinearConstraint(coefficients, relationship, value);
			
			constraints.add(constraint);
		}
		
		return constraints;
	}
	

	/**
	 * Each index must lie in [0, varCount) or the array write throws. For example, indices {0, 2}
	 * with varCount 4 give [1, 0, 1, 0].
	 */
	private static double[] createCoefficients(Set<Integer> indices, int varCount) {
		double[] coefficients = new double[varCount];
		for (int index : indices) {
			coefficients[index] = 1.0;
		}
		return coefficients;
	}
	
	/**
	 * Coefficients of the given variables set to 1, all others 0.
	 */
	public static double[] createSetCoefficients(Set<? extends HasIndex> variables, int variableCount) {
		double[] coefficients = new double[variableCount];
		for (HasIndex variable : variables) {
			coefficients[variable.getIndex()] = 1;
		}
		return coefficients;
	}

	/**
	 * Coefficients at the given indices set to 1, all others 0.
	 */
	public static double[] createOneCoefficients(Set<Integer> indices, int variableCount) {
		double[] coefficients = new double[variableCount];
		for (int index : indices) {
			coefficients[index] = 1;
		}
		return coefficients;
	}

}
