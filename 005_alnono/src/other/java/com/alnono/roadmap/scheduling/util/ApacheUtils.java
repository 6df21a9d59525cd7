/*
 * Builds Apache Commons Math linear constraints from two maps: one from keys to sets of variable
 * indices, one from keys to limits. Each constraint puts coefficient 1.0 at the key's indices and
 * 0 elsewhere, relates that sum to the key's limit with the given relationship, and is built by
 * walking the limits map.
 */
package com.alnono.roadmap.scheduling.util;

import com.google.common.collect.BiMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

import org.apache.commons.math3.optim.linear.LinearConstraint;
import org.apache.commons.math3.optim.linear.Relationship;

public abstract class ApacheUtils {

	/**
	 * Because the limits map is a SortedMap or a LinkedHashMap, the list follows key order or
	 * insertion order. A BiMap is passed on as a plain Map.
	 */
	public static <T> List<LinearConstraint> createOrderedLinearConstraints(BiMap<T, Set<Integer>> indicesMap,
			SortedMap<T, Double> limitsMap, int varCount, Relationship relationship) {
		return createLinearConstraints(indicesMap, limitsMap, varCount, relationship);
	}

	public static <T> List<LinearConstraint> createOrderedLinearConstraints(Map<T, Set<Integer>> indicesMap,
			LinkedHashMap<T, Double> limitsMap, int varCount, Relationship relationship) {
		return createLinearConstraints(indicesMap, limitsMap, varCount, relationship);
	}

	private static <T> List<LinearConstraint> createLinearConstraints(Map<T, Set<Integer>> indicesMap,
			Map<T, Double> limitsMap, int varCount, Relationship relationship) {
		List<LinearConstraint> constraints = Lists.newArrayList();

		for (Map.Entry<T, Double> limitEntry : limitsMap.entrySet()) {
			T key = limitEntry.getKey();
			Set<Integer> indices = indicesMap.get(key);
			// A key with a limit but no index set yields no constraint, so the list can be shorter
			// than the limits map.
			if (indices == null) {
				continue;
			}
			double[] coefficients = createCoefficients(indices, varCount);
			double value = limitEntry.getValue();
			LinearConstraint constraint = new LinearConstraint(coefficients, relationship, value);

			constraints.add(constraint);
		}

		return constraints;
	}

	public static <T> Set<LinearConstraint> createLinearConstraintsForLimits(Map<T, Set<Integer>> indicesMap,
			Map<T, Double> limitsMap, int varCount, Relationship relationship) {
		// A hash set keeps no order. LinearConstraint equality compares coefficients, relationship
		// and value, so two keys with the same indices and limit give one element.
		Set<LinearConstraint> constraints = Sets.newHashSet();

		for (Map.Entry<T, Double> limitEntry : limitsMap.entrySet()) {
			T key = limitEntry.getKey();
			Set<Integer> indices = indicesMap.get(key);
			// keys without indices still get a constraint, with all coefficients zero
			if (indices == null) {
				indices = Sets.newHashSet();
			}
			double[] coefficients = createCoefficients(indices, varCount);
			double value = limitEntry.getValue();
			LinearConstraint constraint = new LinearConstraint(coefficients, relationship, value);

			constraints.add(constraint);
		}

		return constraints;
	}

	/**
	 * Indices must lie in 0..varCount-1, or the write throws ArrayIndexOutOfBoundsException. For
	 * example, indices {0,2} with varCount 4 give [1,0,1,0].
	 */
	private static double[] createCoefficients(Set<Integer> indices, int varCount) {
		double[] coefficients = new double[varCount];

		for (int index : indices) {
			coefficients[index] = 1.0;
		}

		return coefficients;
	}
}
