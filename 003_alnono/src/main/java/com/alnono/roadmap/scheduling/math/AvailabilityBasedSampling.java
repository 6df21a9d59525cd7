/*
 * Picks one resource from a pool at random, with probability proportional to its availability. It
 * builds a cumulative normalized array and locates a uniform random value in it. The default
 * constructor uses a fixed seed, so repeated runs draw the same sequence.
 */
package com.alnono.roadmap.scheduling.math;

import com.google.common.base.Optional;
import com.alnono.util.collection.PrimitivesMap;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

class AvailabilityBasedSampling {

    private final Random random;

    public AvailabilityBasedSampling() {
        this(new Random(32423455L));
    }

    public AvailabilityBasedSampling(Random random) {
        this.random = random;
    }

    Optional<AssignmentResource> sample(List<AssignmentResource> pool,
            PrimitivesMap<AssignmentResource> timeIndexAvailabilities) {
        if (pool.isEmpty()) {
            return Optional.absent();
        }
        // normalize
        float[] cumulativeAvailabilities = generateCumulativeNormalizedAvailabilities(pool, timeIndexAvailabilities);
        return Optional.of(selectAvailabilitySampling(pool, cumulativeAvailabilities));
    }

    private AssignmentResource selectAvailabilitySampling(List<AssignmentResource> pool,
            float[] cumulativeAvailabilities) {
        float avaialabilityRandomValue = random.nextFloat();
        // On a miss, binarySearch returns minus the insertion point minus one, which the next
        // lines turn back into the insertion point. Example: availabilities 1 and 3 give the
        // cumulative array [0.25, 1.0]; a draw of 0.6 returns -2, which becomes index 1, the
        // second resource.
        int index = Arrays.binarySearch(cumulativeAvailabilities, avaialabilityRandomValue);
        if (index < 0) {
            index = Math.abs(index + 1);
        }
        // Clamping covers a draw above the last cumulative value when rounding leaves that value
        // short of 1, which would otherwise give an index equal to the pool size.
        return pool.get(Math.min(pool.size() - 1, index));
    }

    private float[] generateCumulativeNormalizedAvailabilities(List<AssignmentResource> pool,
            PrimitivesMap<AssignmentResource> availabilities) {
        float[] cumulativeAvailabilities = new float[pool.size()];
        Iterator<AssignmentResource> resources = pool.listIterator();

        for (int i = 0; i < cumulativeAvailabilities.length; i++) {
            if (i == 0) {
                cumulativeAvailabilities[0] = getNormalized(resources.next(), availabilities);
            } else {
                cumulativeAvailabilities[i] = cumulativeAvailabilities[i - 1]
                        + getNormalized(resources.next(), availabilities);
            }
        }
        return cumulativeAvailabilities;
    }

    /**
     * When all availabilities are zero, each resource gets 1 divided by the map's size, so the
     * pick is uniform when the pool and the map hold the same resources.
     */
    private float getNormalized(AssignmentResource next, PrimitivesMap<AssignmentResource> availabilities) {
        float valueSum = availabilities.getValueSum();
        if (valueSum == 0) {
            return 1.0f / availabilities.size();
        }
        return availabilities.get(next) / valueSum;
    }

}
