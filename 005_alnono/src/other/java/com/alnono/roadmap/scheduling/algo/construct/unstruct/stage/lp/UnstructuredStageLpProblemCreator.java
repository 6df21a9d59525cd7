/*
 * Builds a stage LP problem from a partial unstructured item stage problem and a map of available
 * work per resource. It gives up when the work map can't be turned into its non-empty positive
 * form, or when no resource offers any needed type. Otherwise it creates one assignment variable
 * per resource and matching needed type, recording each index under its resource and its type. It
 * prices only the resources that got variables, and cuts the type limits and available work down
 * to keys with variables before assembling the problem.
 */
package com.alnono.roadmap.scheduling.algo.construct.unstruct.stage.lp;

import com.google.common.base.Optional;
import com.google.common.base.Predicates;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResource;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResourceCostCalculator;
import com.alnono.roadmap.scheduling.algo.construct.common.IResourceToTypeWeightVariable;
import com.alnono.roadmap.scheduling.algo.construct.common.MutableResourceCostCalculator;
import com.alnono.roadmap.scheduling.algo.construct.common.ResourceToTypeWeightVariable;
import com.alnono.roadmap.scheduling.algo.construct.unstruct.IPartialUnstructuredItemStageProblem;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.roadmap.scheduling.data.work.IRoadmapProblemStatistics;
import com.alnono.roadmap.scheduling.util.RmSchedulingUtils;
import com.alnono.util.IImmutableNonEmptyPosDoubleMap;
import com.alnono.util.ImmutableNonEmptyPosDoublesHashMap;
import com.alnono.util.RmSortableUtils;
import com.alnono.util.RmUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Immutable
public class UnstructuredStageLpProblemCreator implements IUnstructuredStageLpProblemCreator {

    private static final Logger LOGGER = LoggerFactory.getLogger(UnstructuredStageLpProblemCreator.class);
    private final IMutableResourceCostCalculator resourceCostsCalculator;

    public UnstructuredStageLpProblemCreator() {
        // Uses the default cost calculator; the package-private constructor lets another
        // calculator be supplied.
        this(new MutableResourceCostCalculator());
    }

    UnstructuredStageLpProblemCreator(IMutableResourceCostCalculator resourceCostsCalculator) {
        this.resourceCostsCalculator = resourceCostsCalculator;
    }

    @Override
    public Optional<IUnstructuredStageLpProblem> tryCreateInstance(IPartialUnstructuredItemStageProblem problem,
            Map<IMutableResource, Double> availableWork) {
        LOGGER.debug("try to create for problem: {}", problem);
        Optional<IImmutableNonEmptyPosDoubleMap<IMutableResource>> availableWorkMap = ImmutableNonEmptyPosDoublesHashMap
                .tryCreate(availableWork);
        if (!availableWorkMap.isPresent()) {
            LOGGER.debug("no work force available");
            return Optional.absent();
        }

        Set<IResourceType> neededTypes = problem.getResourceTypes();

        // check if it is even worth to go further
        Map<IMutableResource, Set<IResourceType>> resourceToSkillMap = RmSchedulingUtils
                .getNeededSkillsMap(availableWorkMap.get().keySet(), neededTypes);
        Set<IResourceType> availableTypes = RmUtils.mergeToSet(resourceToSkillMap.values());
        // Only a complete absence of matching types stops here; if some needed types are covered
        // by no resource, a problem is still built for the rest.
        if (availableTypes.isEmpty()) {
            LOGGER.debug("not all resource types available");
            return Optional.absent();
        }

        List<IResourceToTypeWeightVariable> variables = Lists.newArrayList();
        Map<IMutableResource, Set<Integer>> resIndices = Maps.newHashMap();
        Map<IResourceType, Set<Integer>> typeIndices = Maps.newHashMap();
        // Both loops iterate sorted copies so the indices come out the same on each run. For
        // resource A with types X and Y and resource B with Y, the indices are A/X 0, A/Y 1 and
        // B/Y 2. That gives resources {A: {0,1}, B: {2}} and types {X: {0}, Y: {1,2}}.
        for (IMutableResource resource : RmSortableUtils.sort(resourceToSkillMap.keySet())) {
            Set<IResourceType> availableNeededTypes = resourceToSkillMap.get(resource);
            for (IResourceType type : RmSortableUtils.sort(availableNeededTypes)) {
                // Read before the add, so the index equals the variable's position in the list.
                int index = variables.size();
                ResourceToTypeWeightVariable variable = new ResourceToTypeWeightVariable(
                        resource, type, problem.getProcessingStage());
                variables.add(variable);
                RmUtils.addToKeyedSets(resIndices, resource, index);
                RmUtils.addToKeyedSets(typeIndices, type, index);
            }
        }

        IRoadmapProblemStatistics projectStatistics = problem.getProjectStatistics();
        // Taken from the keys of resIndices, so only resources that got a variable are priced.
        Set<IMutableResource> resources = resIndices.keySet();
        Map<IMutableResource, Double> cost = resourceCostsCalculator
                .getResourceCosts(projectStatistics, resources);

        // Guava filterKeys returns live views over the source maps, not copies, leaving out types
        // and resources without variables; the work view is over the caller's availableWork map,
        // not the wrapper.
        Map<IResourceType, Double> filteredTypeLimits = Maps.filterKeys(
                problem.getPositiveTypeAmounts(), Predicates.in(typeIndices.keySet()));
        Map<IMutableResource, Double> filteredAvailableWork = Maps.filterKeys(
                availableWork, Predicates.in(resIndices.keySet()));

        // The eligible work amount becomes the problem's maximum work load.
        IUnstructuredStageLpProblem instance = new UnstructuredStageLpProblem(
                problem.getId(), variables, resIndices, typeIndices, problem.getMinimumWorkLoad(),
                problem.getEligibleWorkAmount(), filteredTypeLimits, filteredAvailableWork, cost,
                problem.getProjectEpisode());
        LOGGER.debug("created instance: {}", instance);

        return Optional.of(instance);
    }
}
