/*
 * Enumerates every fixed-size subset of a resource set, yielding each subset as a set. The factory
 * gets a cost for each resource, orders the resources by ascending cost with ties broken by sort
 * key, and passes that list to a combination generator that picks min(set size, limit) elements.
 * The iterator then delegates to that generator.
 */
package com.alnono.roadmap.scheduling.algo.construct.actset.act;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResource;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResourceCostCalculator;
import com.alnono.roadmap.scheduling.algo.construct.common.MutableResourceCostCalculator;
import com.alnono.roadmap.scheduling.data.work.IRoadmapProblemStatistics;
import com.alnono.util.RmSortableUtils;
import com.alnono.util.collection.PositivePrimitivesMap;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.uncommons.maths.combinatorics.CombinationGenerator;

class ResourceAssignmentIterator implements IResourceAssignmentIterator {

	private CombinationGenerator<IMutableResource> combinationGenerator;

	ResourceAssignmentIterator(CombinationGenerator<IMutableResource> combinationGenerators) {
		this.combinationGenerator = combinationGenerators;
	}

	@Override
	public boolean hasNext() {
		return this.combinationGenerator.hasMore();

	}

	@Override
	public Set<IMutableResource> next() {
		// Each call wraps the generator's list in a new HashSet, so the order within one
		// combination is not kept.
		return Sets.newHashSet(this.combinationGenerator.nextCombinationAsList());
	}

	@Override
	public void remove() {
		// Combinations are generated on demand rather than stored, so there is nothing to remove.
		throw new UnsupportedOperationException();
	}

	static ResourceAssignmentIterator createInstance(IRoadmapProblemStatistics projectStatistics,
			int resourceLimit, Set<IMutableResource> resources) {
		final IMutableResourceCostCalculator resourceWeightCalculator = new MutableResourceCostCalculator();
		final PositivePrimitivesMap<IMutableResource> resourceWeightFactors = resourceWeightCalculator
				.getResourceCosts(projectStatistics, resources);

		// The ordering is built from the cost map's keys, so it contains only resources that
		// received a cost.
		final List<IMutableResource> orderedResources = createOrdering(resourceWeightFactors);

		CombinationGenerator<IMutableResource> generator = new CombinationGenerator<IMutableResource>(orderedResources,
				Math.min(resources.size(), resourceLimit));
		final ResourceAssignmentIterator instance = new ResourceAssignmentIterator(generator);
		return instance;
	}

	private static List<IMutableResource> createOrdering(
			final PositivePrimitivesMap<IMutableResource> resourceWeightFactors) {
		List<IMutableResource> resourceList = Lists.newArrayList(resourceWeightFactors.keySet());
		// Collections.sort is stable, so this earlier ordering only matters where both cost and
		// sort key tie.
		resourceList = RmSortableUtils.sort(resourceList);
		Collections.sort(resourceList, new Comparator<IMutableResource>() {
			@Override
			public int compare(IMutableResource o1, IMutableResource o2) {
				final double o1SkillWeight = resourceWeightFactors.get(o1);
				final double o2SkillWeight = resourceWeightFactors.get(o2);

				final int weightCompare = Double.compare(o1SkillWeight, o2SkillWeight);
				if (weightCompare == 0) {
					return o1.getSortKey().compareTo(o2.getSortKey());
				}
				return weightCompare;
			}
		});

		return resourceList;
	}
}
