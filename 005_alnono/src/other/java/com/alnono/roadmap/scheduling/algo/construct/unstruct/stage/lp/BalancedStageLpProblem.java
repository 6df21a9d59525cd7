/*
 * Extends a wrapped unstructured stage LP problem with balance variables. Every query about
 * assignments, limits, costs and indices goes straight to the wrapped problem, and only the
 * variable count grows. For each two-element combination of the problem's resource types,
 * createInstance reserves three consecutive variable indices after all of the wrapped problem's
 * variables, so the assignment indices keep their meaning. getBalanceVarMap exposes that
 * reservation, and getAssignmentVariableCount gives the boundary between the two index ranges.
 */
package com.alnono.roadmap.scheduling.algo.construct.unstruct.stage.lp;

import com.google.common.collect.Maps;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResource;
import com.alnono.roadmap.scheduling.algo.construct.common.IResourceToTypeWeightVariable;
import com.alnono.roadmap.scheduling.data.time.IEpisode;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.RmSortableUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

import org.uncommons.maths.combinatorics.CombinationGenerator;

@Immutable
public class BalancedStageLpProblem implements IUnstructuredStageLpProblem {

    private final IUnstructuredStageLpProblem wrapped;
    /**
     * Keys are type pairs in the order the sorted type list gives them; each value holds three
     * indices, all at or above the wrapped problem's variable count.
     */
    private final Map<List<IResourceType>, int[]> balanceVarIndices;

    BalancedStageLpProblem(IUnstructuredStageLpProblem wrapped, Map<List<IResourceType>, int[]> balanceVarIndices) {
        this.wrapped = wrapped;
        this.balanceVarIndices = balanceVarIndices;
    }

    @Override
    public Map<IMutableResource, Double> getResourceCost() {
        return wrapped.getResourceCost();
    }

    @Override
    public IResourceToTypeWeightVariable getAssignmentVariable(int index) {
        return wrapped.getAssignmentVariable(index);
    }

    @Override
    public List<IResourceToTypeWeightVariable> getAssignmentVariables() {
        return wrapped.getAssignmentVariables();
    }

    @Override
    public Map<IResourceType, Double> getResourceTypeLimits() {
        return wrapped.getResourceTypeLimits();
    }

    @Override
    public Map<IMutableResource, Double> getWorkResourceLimits() {
        return wrapped.getWorkResourceLimits();
    }

    @Override
    public Set<Integer> getIndicesForWorkResource(IMutableResource workResource) {
        return wrapped.getIndicesForWorkResource(workResource);
    }

    @Override
    public Set<Integer> getIndicesForResourceType(IResourceType resourceType) {
        return wrapped.getIndicesForResourceType(resourceType);
    }

    @Override
    public int getVariableCount() {
        // Each pair adds three indices, so with 3 types (3 pairs) and 10 wrapped variables this
        // gives 10 + 9 = 19.
        return wrapped.getVariableCount() + 3 * balanceVarIndices.size();
    }

    @Override
    public Map<IResourceType, Set<Integer>> getResourceTypeIndices() {
        return wrapped.getResourceTypeIndices();
    }

    @Override
    public Map<IMutableResource, Set<Integer>> getWorkResourceIndices() {
        return wrapped.getWorkResourceIndices();
    }

    @Override
    public String getId() {
        return wrapped.getId();
    }

    @Override
    public double getMinWorkLoad() {
        return wrapped.getMinWorkLoad();
    }

    @Override
    public double getMaxWorkLoad() {
        return wrapped.getMaxWorkLoad();
    }

    @Override
    public Set<IResourceType> getResourceTypes() {
        return wrapped.getResourceTypes();
    }

    public Map<List<IResourceType>, int[]> getBalanceVarMap() {
        return balanceVarIndices;
    }

    /**
     * Equals the first balance index, because createMap starts numbering at the wrapped count.
     */
    public int getAssignmentVariableCount() {
        return wrapped.getVariableCount();
    }

    @Override
    public IEpisode getProjectEpisode() {
        return wrapped.getProjectEpisode();
    }

    public static BalancedStageLpProblem createInstance(IUnstructuredStageLpProblem lpProblem) {
        Map<List<IResourceType>, int[]> balanceVarIndices = createMap(lpProblem);
        BalancedStageLpProblem instance = new BalancedStageLpProblem(lpProblem, balanceVarIndices);
        return instance;
    }

    private static Map<List<IResourceType>, int[]> createMap(IUnstructuredStageLpProblem lpProblem) {
        Map<List<IResourceType>, int[]> map = Maps.newHashMap();
        // Sorting fixes the order of the pairs, so the same types get the same indices on every
        // run even though the result map is a HashMap.
        List<IResourceType> skills = RmSortableUtils.sort(lpProblem.getResourceTypes());
        // With fewer than two types there is no pair, so the map stays empty and getVariableCount
        // equals the wrapped count.
        if (skills.size() < 2) {
            return map;
        }
        CombinationGenerator<IResourceType> generator = new CombinationGenerator<>(skills, 2);
        int varCount = lpProblem.getVariableCount();
        for (List<IResourceType> pair : generator) {
            int[] varIndices = new int[3];
            // Indices carry on from the wrapped count: with 10 wrapped variables the first pair
            // gets 10, 11, 12 and the next gets 13, 14, 15.
            varIndices[0] = varCount++;
            varIndices[1] = varCount++;
            varIndices[2] = varCount++;
            map.put(pair, varIndices);
        }
        return map;
    }
}
