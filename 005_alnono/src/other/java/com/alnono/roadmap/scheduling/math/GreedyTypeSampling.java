/*
 * Greedily picks from a pool the resource whose types cover the most needed type ids. Ties are
 * broken with a coin flip from a seeded random source, so the default constructor gives repeatable
 * picks.
 */
package com.alnono.roadmap.scheduling.math;

import com.google.common.base.Optional;
import com.google.common.collect.Sets;
import com.alnono.util.SortableId;

import java.util.List;
import java.util.Random;
import java.util.Set;

class GreedyTypeSampling {

	private final Random tieBreaker;

	GreedyTypeSampling() {
		this.tieBreaker = new Random(12331);
	}

	GreedyTypeSampling(final Random random) {
		this.tieBreaker = random;
	}

	Optional<AssignmentResource> sample(final List<AssignmentResource> pool, final Set<SortableId> needed) {

		if (pool.isEmpty()) {
			return Optional.absent();
		}

		int maxTypeCount = 0;
		AssignmentResource maxResource = null;

		for (final AssignmentResource resource : pool) {
			int typeCount = Sets.intersection(needed, resource.getTypes()).size();
			if (typeCount > maxTypeCount) {
				maxResource = resource;
				maxTypeCount = typeCount;
			}
			// Because maxTypeCount starts at 0, a pool where nothing covers a needed type still
			// yields a zero-overlap resource, never absent. Right after a new maximum, this branch
			// only reselects the same resource.
			if (typeCount == maxTypeCount) {
				if (maxResource == null || tieBreaker.nextBoolean()) {
					maxResource = resource;
				}
			}
		}

		return Optional.of(maxResource);
	}
}
