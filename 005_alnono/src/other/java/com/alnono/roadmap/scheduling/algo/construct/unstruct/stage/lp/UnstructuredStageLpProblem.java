/*
 * Holds the data of one stage LP as built by the creator. It keeps a list of resource-to-type
 * assignment variables, whose list position is the variable index, and index sets that group those
 * positions by resource and by type. It also keeps per-type and per-resource upper limits,
 * resource costs, the work load bounds and the project episode. Each accessor returns the stored
 * value or a key view of it, and the constructor keeps the given collections as they are.
 */
package com.alnono.roadmap.scheduling.algo.construct.unstruct.stage.lp;

import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResource;
import com.alnono.roadmap.scheduling.algo.construct.common.IResourceToTypeWeightVariable;
import com.alnono.roadmap.scheduling.data.time.IEpisode;
import com.alnono.roadmap.scheduling.data.work.IResourceType;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class UnstructuredStageLpProblem implements IUnstructuredStageLpProblem {

    /**
     * A variable's index is its position in this list; the sets in resourceIndices and typeIndices
     * hold these positions, so the list order must not change after they are built.
     */
    private final List<IResourceToTypeWeightVariable> vars;
    private final Map<IResourceType, Set<Integer>> typeIndices;
    private final double minWorkLoad;
    private final Map<IResourceType, Double> typeLimits;
    private final String itemId;
    /**
     * The creator fills this from the eligible work amount, and minWorkLoad from the minimum work
     * load.
     */
    private final double maxWorkLoad;
    private final IEpisode episode;
    private final Map<IMutableResource, Set<Integer>> resourceIndices;
    private final Map<IMutableResource, Double> availabilityLimits;
    private final Map<IMutableResource, Double> resourceCost;

    UnstructuredStageLpProblem(String itemId, List<IResourceToTypeWeightVariable> vars,
            Map<IMutableResource, Set<Integer>> resourceIndices,
            Map<IResourceType, Set<Integer>> typeIndices,
            double minWorkLoad, double maxWorkLoad, Map<IResourceType, Double> typeLimits,
            Map<IMutableResource, Double> availabilityLimits, Map<IMutableResource, Double> resourceCost,
            IEpisode episode) {
        this.vars = vars;
        this.itemId = itemId;
        this.resourceIndices = resourceIndices;
        this.typeIndices = typeIndices;
        this.minWorkLoad = minWorkLoad;
        this.typeLimits = typeLimits;
        this.availabilityLimits = availabilityLimits;
        this.resourceCost = resourceCost;
        this.maxWorkLoad = maxWorkLoad;
        this.episode = episode;
    }

    @Override
    public IResourceToTypeWeightVariable getAssignmentVariable(int index) {
        return vars.get(index);
    }

    @Override
    public List<IResourceToTypeWeightVariable> getAssignmentVariables() {
        return vars;
    }

    @Override
    public Map<IResourceType, Double> getResourceTypeLimits() {
        return typeLimits;
    }

    @Override
    public Map<IMutableResource, Double> getWorkResourceLimits() {
        return availabilityLimits;
    }

    @Override
    public Set<Integer> getIndicesForWorkResource(IMutableResource workResource) {
        // Returns null for a resource with no variables, since the creator's index map is a
        // HashMap holding only resources that got at least one variable.
        return resourceIndices.get(workResource);
    }

    @Override
    public Set<Integer> getIndicesForResourceType(IResourceType resourceType) {
        return typeIndices.get(resourceType);
    }

    @Override
    public double getMinWorkLoad() {
        return minWorkLoad;
    }

    @Override
    public String getId() {
        return itemId;
    }

    @Override
    public int getVariableCount() {
        // Counts only assignment variables; extra variables come from wrappers such as the
        // balanced problem.
        return vars.size();
    }

    @Override
    public Map<IMutableResource, Double> getResourceCost() {
        return resourceCost;
    }

    @Override
    public Map<IResourceType, Set<Integer>> getResourceTypeIndices() {
        return typeIndices;
    }

    @Override
    public Map<IMutableResource, Set<Integer>> getWorkResourceIndices() {
        return resourceIndices;
    }

    @Override
    public double getMaxWorkLoad() {
        return maxWorkLoad;
    }

    @Override
    public Set<IResourceType> getResourceTypes() {
        // Only types that received at least one variable appear, because typeIndices gets a key
        // only when a variable is added for that type.
        return typeIndices.keySet();
    }

    @Override
    public IEpisode getProjectEpisode() {
        return episode;
    }
}
