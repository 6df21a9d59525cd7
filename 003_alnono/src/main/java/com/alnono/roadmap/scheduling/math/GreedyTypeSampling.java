package com.alnono.roadmap.scheduling.math;

import com.google.common.base.Optional;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.data.work.IResourceType;

import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Picks from a pool the resource that covers the most needed types. Ties are broken with a seeded
 * coin flip, so results repeat across runs when the default constructor is used.
 */
class GreedyTypeSampling {

    private final Random tieBreaker;

    GreedyTypeSampling() {
        this.tieBreaker = new Random(12331L);
    }

    GreedyTypeSampling(Random random) {
        this.tieBreaker = random;
    }

    Optional<AssignmentResource> sample(List<AssignmentResource> pool, Set<IResourceType> needed) {
        if (pool.isEmpty()) {
            return Optional.absent();
        }
        int maxTypeCount = 0;
        AssignmentResource maxResource = null;

        for (AssignmentResource resource : pool) {
            int typeCount = Sets.intersection(needed, resource.getTypes()).size();
            if (typeCount > maxTypeCount) {
                maxResource = resource;
                maxTypeCount = typeCount;
            }
            // Each later resource that ties the best count replaces it with probability one half,
            // so ties do not always favour the last one. When no resource overlaps the needed
            // types, the first resource is the starting pick.
            if (typeCount == maxTypeCount) {
                if (maxResource == null || tieBreaker.nextBoolean()) {
                    maxResource = resource;
                }
            }
        }
        return Optional.of(maxResource);
    }
}
