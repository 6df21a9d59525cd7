/*
 * Builds the LP problem for one stage from a partial item stage problem and the work each resource
 * still has. It returns absent when no work is offered or no resource covers any needed type.
 * Otherwise it creates one assignment variable per (resource, needed type) pair that the resource
 * covers. It records each index under its resource and its type. Costs, type limits and available
 * work are then restricted to the resources and types that got a variable.
 */
package com.alnono.roadmap.scheduling.algo.construct.unstruct.stage.lp;

import com.atlassian.pocketknife.api.logging.Log;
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
import com.alnono.util.RmSortableUtils;
import com.alnono.util.RmUtils;
import com.alnono.util.collection.PositivePrimitivesMap;
import com.alnono.util.collection.RmCollectionUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

@Immutable
public class UnstructuredStageLpProblemCreator implements IUnstructuredStageLpProblemCreator {
	private static final Log LOGGER = Log.with(UnstructuredStageLpProblemCreator.class);

	private final IMutableResourceCostCalculator resourceCostsCalculator;

	public UnstructuredStageLpProblemCreator() {
		// The default constructor uses the standard cost calculator; the package constructor lets
		// another calculator be passed in.
		this(new MutableResourceCostCalculator());
	}

	UnstructuredStageLpProblemCreator(IMutableResourceCostCalculator resourceCostsCalculator) {
		this.resourceCostsCalculator = resourceCostsCalculator;
	}

	@Override
	public Optional<IUnstructuredStageLpProblem> tryCreateInstance(IPartialUnstructuredItemStageProblem problem,
			PositivePrimitivesMap<IMutableResource> availableWork) {
		LOGGER.debug("try to create for problem: {}", problem);

		// With no resources offering work, no assignment variable could be made.
		if (availableWork.isEmpty()) {
			LOGGER.debug("no work force available");
			return Optional.absent();
		}

		Set<IResourceType> neededTypes = problem.getResourceTypes();
		Map<IMutableResource, Set<IResourceType>> resourceToSkillMap = RmSchedulingUtils.getNeededSkillsMap(
				availableWork.keySet(), neededTypes);

		// Merges the per-resource type sets, so this is empty only when no resource covers any
		// needed type at all.
		Set<IResourceType> availableTypes = RmUtils.mergeToSet(resourceToSkillMap.values());
		if (availableTypes.isEmpty()) {
			LOGGER.debug("not all resource types available");
			return Optional.absent();
		}

		List<IResourceToTypeWeightVariable> variables = Lists.newArrayList();
		Map<IMutableResource, Set<Integer>> resIndices = Maps.newHashMap();
		Map<IResourceType, Set<Integer>> typeIndices = Maps.newHashMap();

		// Resources and, below, types are visited in sorted order, which gives a repeatable
		// variable numbering.
		for (IMutableResource resource : RmSortableUtils.sort(resourceToSkillMap.keySet())) {
			Set<IResourceType> availableNeededTypes = resourceToSkillMap.get(resource);

			for (IResourceType type : RmSortableUtils.sort(availableNeededTypes)) {
				// The size is read before the add, so each index equals the new variable's
				// position. For example, resource A covering x and y and resource B covering y
				// gives 0:A-x, 1:A-y and 2:B-y. That yields A{0,1}, B{2}, x{0} and y{1,2}.
				int index = variables.size();

				ResourceToTypeWeightVariable variable = new ResourceToTypeWeightVariable(resource, type,
						problem.getProcessingStage());
				variables.add(variable);

				RmUtils.addToKeyedSets(resIndices, resource, index);
				RmUtils.addToKeyedSets(typeIndices, type, index);
			}
		}

		IRoadmapProblemStatistics projectStatistics = problem.getProjectStatistics();
		// A resource whose type set is empty got no variable, so it is not a key here and gets no
		// cost.
		Set<IMutableResource> resources = resIndices.keySet();
		PositivePrimitivesMap<IMutableResource> cost = resourceCostsCalculator.getResourceCosts(projectStatistics,
				resources);

		// Limits are kept only for types and resources that have at least one variable, so each
		// kept limit refers to variables that exist.
		PositivePrimitivesMap<IResourceType> filteredTypeLimits = RmCollectionUtils.filterKeys(
				problem.getPositiveTypeAmounts(), Predicates.in(typeIndices.keySet()));
		PositivePrimitivesMap<IMutableResource> filteredAvailableWork = RmCollectionUtils.filterKeys(availableWork,
				Predicates.in(resIndices.keySet()));

		// The eligible work amount becomes the problem's maximum workload.
		IUnstructuredStageLpProblem instance = new UnstructuredStageLpProblem(problem.getId(), variables, resIndices,
				typeIndices, problem.getMinimumWorkLoad(), problem.getEligibleWorkAmount(), filteredTypeLimits,
				filteredAvailableWork, cost, problem.getProjectEpisode());
		LOGGER.debug("created instance: {}", instance);
		return Optional.of(instance);
	}

}
