/*
 * Translates a stage LP problem into the three items the Apache simplex solver needs: a MAXIMIZE
 * goal, an objective from the objective creator, and a constraint set. The constraints combine
 * per-resource availability limits, per-resource-type limits, non-negativity of assignment
 * variables, lower and upper bounds on total workload, and a group of balancing rows for each pair
 * of resource types. Every coefficient array has length getVariableCount. Assignment variables sit
 * at indices below getAssignmentVariableCount, and balance variables are found through the
 * problem's balance-variable map, whose keys are sorted so that rows come out in a stable order.
 */
package com.alnono.roadmap.scheduling.algo.construct.unstruct.stage.apache;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResource;
import com.alnono.roadmap.scheduling.algo.construct.unstruct.stage.lp.BalancedStageLpProblem;
import com.alnono.roadmap.scheduling.algo.construct.unstruct.stage.lp.IUnstructuredStageLpProblem;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.roadmap.scheduling.util.ApacheUtils;
import com.alnono.util.RmConstants;
import com.alnono.util.RmSortableUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.math3.optim.OptimizationData;
import org.apache.commons.math3.optim.linear.LinearConstraint;
import org.apache.commons.math3.optim.linear.LinearConstraintSet;
import org.apache.commons.math3.optim.linear.LinearObjectiveFunction;
import org.apache.commons.math3.optim.linear.Relationship;
import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ApacheUnstructStageOptDataCreator {

    private static final Logger LOGGER = LoggerFactory.getLogger(ApacheUnstructStageOptDataCreator.class);

    private final IApacheUnstructuredObjectiveCreator objectiveCreator;

    static final double WORK_OFFSET = 1.0;

    /**
     * Any IApacheUnstructuredObjectiveCreator can be passed here; the no-argument constructor uses
     * ApacheUnstructObjectiveCreator.
     */
    ApacheUnstructStageOptDataCreator(IApacheUnstructuredObjectiveCreator objectiveCreator) {
        this.objectiveCreator = objectiveCreator;
    }

    ApacheUnstructStageOptDataCreator() {
        this(new ApacheUnstructObjectiveCreator());
    }

    OptimizationData[] createOptimizationData(IUnstructuredStageLpProblem lpProblem) {
        LOGGER.debug("create optimization data for problem: {}", lpProblem);
        // The general problem is wrapped into the balanced form, which exposes the
        // balance-variable indices that the objective and the balancing rows rely on.
        BalancedStageLpProblem balancedProblem = BalancedStageLpProblem.createInstance(lpProblem);
        return createOptimizationData(balancedProblem);
    }

    OptimizationData[] createOptimizationData(BalancedStageLpProblem balancedProblem) {
        List<OptimizationData> optData = Lists.newArrayList();

        // optimization: maximize
        optData.add(GoalType.MAXIMIZE);

        // delegate to creator for objective
        LinearObjectiveFunction objectiveFunction = objectiveCreator.createObjectiveFunction(balancedProblem);
        optData.add(objectiveFunction);

        final LinearConstraintSet linearConstraintSet = createLinearConstraints(balancedProblem);
        optData.add(linearConstraintSet);

        LOGGER.debug("created optimization data: {}", Joiner.on(",").join(optData));
        // The solver identifies each item by its type, so the goal, objective and constraint set
        // do not need a fixed position in this array.
        return optData.toArray(new OptimizationData[optData.size()]);
    }

    private LinearConstraint createMinWorkLoadConstraint(BalancedStageLpProblem problem) {
        double[] coefficients = new double[problem.getVariableCount()];
        for (int i = 0; i < problem.getAssignmentVariableCount(); i++) {
            coefficients[i] = 1.0;
        }

        double doableWorkLoad = calculateDoableWorkLoad(problem);
        // The requested minimum is capped by the sum of all resource-type limits, which the
        // per-type LEQ rows already keep total work below when each assignment variable counts
        // toward a type; for example, a minimum of 10 with type limits 3 and 4 becomes 7.
        double actualMinWorkLoad = Math.min(problem.getMinWorkLoad(), doableWorkLoad);

        LinearConstraint constraint = new LinearConstraint(coefficients, Relationship.GEQ, actualMinWorkLoad);

        return constraint;
    }

    private double calculateDoableWorkLoad(BalancedStageLpProblem problem) {
        Set<IResourceType> resourceTypes = problem.getResourceTypes();
        double sum = 0;
        for (IResourceType type : resourceTypes) {
            // Every type returned by getResourceTypes needs an entry in the limits map; a missing
            // entry unboxes null and throws.
            sum += problem.getResourceTypeLimits().get(type);
        }
        return sum;
    }

    private List<LinearConstraint> createBalancingConstraints(BalancedStageLpProblem problem) {
        List<LinearConstraint> constraints = Lists.newArrayList();

        int varCount = problem.getVariableCount();

        LinkedHashMap<List<IResourceType>, int[]> balanceIndicesMap = getOrderedMap(problem.getBalanceVarMap());

        for (Map.Entry<List<IResourceType>, int[]> entry : balanceIndicesMap.entrySet()) {
            List<IResourceType> types = entry.getKey();

            Iterator<IResourceType> iterator = types.iterator();
            // Each key must hold at least two types. The first is added with -1 and the second
            // with +1, any further types are ignored, and fewer than two throws
            // NoSuchElementException.
            IResourceType type1 = iterator.next();
            Set<Integer> type1Indices1 = problem.getIndicesForResourceType(type1);
            IResourceType type2 = iterator.next();
            Set<Integer> type2Indices2 = problem.getIndicesForResourceType(type2);

            int[] varIndices = entry.getValue();
            int deltaVarIndex = varIndices[0];

            double[] coefficients = new double[varCount];
            coefficients[deltaVarIndex] = 1;
            // A pair where either type has no assignment variables contributes no rows.
            if (type1Indices1 == null || type2Indices2 == null) {
                continue;
            }
            for (Integer integer : type1Indices1) {
                int index = integer.intValue();
                coefficients[index] = -1;
            }
            for (Integer integer : type2Indices2) {
                int index = integer.intValue();
                coefficients[index] = 1;
            }

            // This row reads delta - sum(type1 vars) + sum(type2 vars) <= MIN_DOUBLE, so the delta
            // variable is bounded by the type1 total minus the type2 total plus that constant.
            LinearConstraint constraint = new LinearConstraint(coefficients, Relationship.LEQ, RmConstants.MIN_DOUBLE);
            constraints.add(constraint);

            double[] absCoeff = new double[varCount];
            absCoeff[deltaVarIndex] = 1;
            absCoeff[varIndices[1]] = -1;
            absCoeff[varIndices[2]] = 1;
            // Second row: delta - b1 + b2 <= MIN_DOUBLE, where b1 and b2 are the balance variables
            // at positions 1 and 2, so delta is also bounded by b1 - b2 plus the same constant.
            LinearConstraint absConstraint = new LinearConstraint(absCoeff, Relationship.LEQ, RmConstants.MIN_DOUBLE);
            constraints.add(absConstraint);

            double[] noNegCoeff1 = new double[varCount];
            noNegCoeff1[varIndices[1]] = 1.0;
            // The solver receives no NonNegativeConstraint, so variables are otherwise
            // unrestricted in sign; these rows keep both balance variables at zero or above, while
            // the delta variable stays free.
            LinearConstraint noNeg1 = new LinearConstraint(noNegCoeff1, Relationship.GEQ, 0.0);
            constraints.add(noNeg1);

            double[] noNegCoeff2 = new double[varCount];
            noNegCoeff2[varIndices[2]] = 1.0;
            LinearConstraint noNeg2 = new LinearConstraint(noNegCoeff2, Relationship.GEQ, 0.0);
            constraints.add(noNeg2);
        }
        return constraints;
    }

    private LinkedHashMap<List<IResourceType>, int[]> getOrderedMap(Map<List<IResourceType>, int[]> balanceVarMap) {
        LinkedHashMap<List<IResourceType>, int[]> orderedMap = Maps.newLinkedHashMap();
        // Sorting by concatenated sort keys gives the balancing rows a fixed order regardless of
        // the hash order of the input map.
        List<List<IResourceType>> orderedKeys = orderKeys(balanceVarMap.keySet());
        for (List<IResourceType> key : orderedKeys) {
            orderedMap.put(key, balanceVarMap.get(key));
        }
        return orderedMap;
    }

    private List<List<IResourceType>> orderKeys(Set<List<IResourceType>> set) {
        List<List<IResourceType>> keys = Lists.newArrayList(set);
        Collections.sort(keys, new Comparator<List<IResourceType>>() {
            @Override
            public int compare(List<IResourceType> o1, List<IResourceType> o2) {
                String o1SortKey = RmSortableUtils.getConcatenatedSortKeys(o1);
                String o2SortKey = RmSortableUtils.getConcatenatedSortKeys(o2);
                return o1SortKey.compareTo(o2SortKey);
            }
        });
        return keys;
    }

    /**
     * Rows are appended in a fixed sequence: resource availability, type limits, non-negativity,
     * minimum and maximum workload, and the balancing rows last.
     */
    private LinearConstraintSet createLinearConstraints(BalancedStageLpProblem problem) {
        List<LinearConstraint> constraints = Lists.newArrayList();
        List<LinearConstraint> availabilityConstraints = createAvailabilityConstraintSet(problem);
        constraints.addAll(availabilityConstraints);
        List<LinearConstraint> openSkillConstraints = createOpenSkillConstraintSet(problem);
        constraints.addAll(openSkillConstraints);
        List<LinearConstraint> nonNeg = createNonNegConstraints(problem);
        constraints.addAll(nonNeg);

        constraints.add(createMinWorkLoadConstraint(problem));
        constraints.add(createMaxWorkLoadConstraint(problem));

        List<LinearConstraint> skillDistributionConstraints = createBalancingConstraints(problem);
        constraints.addAll(skillDistributionConstraints);

        return new LinearConstraintSet(constraints);
    }

    private List<LinearConstraint> createNonNegConstraints(BalancedStageLpProblem problem) {
        List<LinearConstraint> constraints = Lists.newArrayList();

        // Only assignment variables get a GEQ 0 row here; balance variables get theirs among the
        // balancing rows, and delta variables get none.
        for (int i = 0; i < problem.getAssignmentVariables().size(); i++) {
            double[] coefficients = new double[problem.getVariableCount()];
            coefficients[i] = 1.0;
            LinearConstraint c = new LinearConstraint(coefficients, Relationship.GEQ, 0.0);
            constraints.add(c);
        }

        return constraints;
    }

    private LinearConstraint createMaxWorkLoadConstraint(BalancedStageLpProblem problem) {
        double[] coefficients = new double[problem.getVariableCount()];
        for (int i = 0; i < problem.getAssignmentVariableCount(); i++) {
            coefficients[i] = 1.0;
        }

        // This is the same all-ones row as the minimum bound, so together the two rows hold total
        // assigned work between the two bounds.
        LinearConstraint constraint = new LinearConstraint(coefficients, Relationship.LEQ, problem.getMaxWorkLoad());

        return constraint;
    }

    @SuppressWarnings("unchecked")
    private List<LinearConstraint> createOpenSkillConstraintSet(BalancedStageLpProblem problem) {
        Map<IResourceType, Set<Integer>> indicesMap = problem.getResourceTypeIndices();
        // Resource-type indices and limits go to the helper with LEQ, capping work per resource
        // type; the limits are passed in a LinkedHashMap, whose iteration order is fixed.
        LinkedHashMap<IResourceType, Double> limitsMap = RmSortableUtils.getLinkedHashMap(problem.getResourceTypeLimits());
        Relationship relationship = Relationship.LEQ;
        return ApacheUtils.createOrderedLinearConstraints(indicesMap, limitsMap, problem.getVariableCount(),
                relationship);
    }

    @SuppressWarnings("unchecked")
    private List<LinearConstraint> createAvailabilityConstraintSet(BalancedStageLpProblem problem) {
        // This follows the same pattern for each individual resource, so its variable indices are
        // bounded above by that resource's available work.
        Map<IMutableResource, Set<Integer>> indicesMap = problem.getWorkResourceIndices();
        LinkedHashMap<IMutableResource, Double> limitsMap = RmSortableUtils.getLinkedHashMap(problem
                .getWorkResourceLimits());
        Relationship relationship = Relationship.LEQ;
        return ApacheUtils.createOrderedLinearConstraints(indicesMap, limitsMap, problem.getVariableCount(),
                relationship);
    }

}
