/*
 * Picks one resource from a pool at random, weighted by each resource's share of the summed
 * availability, by roulette-wheel selection over cumulative shares. The no-argument constructor
 * seeds the generator with a fixed value, so repeated runs draw the same sequence.
 */
package com.alnono.roadmap.scheduling.math;

import com.google.common.base.Optional;
import com.alnono.util.collection.PrimitivesMap;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class AvailabilityBasedSampling
{

    private final Random random;

    public AvailabilityBasedSampling()
    {
        this( new Random( 32423455L ) );
    }

    public AvailabilityBasedSampling( Random random )
    {
        this.random = random;
    }

    public Optional<AssignmentResource> sample( List<AssignmentResource> pool,
                                                PrimitivesMap<AssignmentResource> timeIndexAvailabilities )
    {
        if ( pool.isEmpty() )
        {
            return Optional.absent();
        }

        float[] cumulativeAvailabilities = generateCumulativeNormalizedAvailabilities( pool, timeIndexAvailabilities );
        return Optional.of( selectAvailabilitySampling( pool, cumulativeAvailabilities ) );
    }

    private AssignmentResource selectAvailabilitySampling( List<AssignmentResource> pool,
                                                           float[] cumulativeAvailabilities )
    {
        float avaialabilityRandomValue = random.nextFloat();
        // Arrays.binarySearch returns minus the insertion point minus one on a miss, so the next
        // line recovers the first cumulative value above the draw. Shares 0.25 and 0.75 give
        // [0.25, 1.0]; a draw of 0.6 returns -2 and selects index 1.
        int index = Arrays.binarySearch( cumulativeAvailabilities, avaialabilityRandomValue );
        if ( index < 0 )
        {
            index = Math.abs( index + 1 );
        }

        // Clamping covers draws beyond the last cumulative value. That happens when rounding
        // leaves the last value below 1, or when the map holds resources outside the pool.
        return pool.get( Math.min( pool.size() - 1, index ) );
    }

    private float[] generateCumulativeNormalizedAvailabilities( List<AssignmentResource> pool,
                                                                PrimitivesMap<AssignmentResource> availabilities )
    {
        float[] cumulativeAvailabilities = new float[pool.size()];
        Iterator<AssignmentResource> resources = pool.listIterator();
        for ( int i = 0; i < cumulativeAvailabilities.length; i++ )
        {
            if ( i == 0 )
            {
                cumulativeAvailabilities[0] = getNormalized( resources.next(), availabilities );
            } else
            {
                cumulativeAvailabilities[i] = cumulativeAvailabilities[i - 1]
                    + getNormalized( resources.next(), availabilities );
            }
        }
        return cumulativeAvailabilities;
    }

    /**
     * Divides by the sum over the whole map, not just the pool. If that sum is zero, every
     * resource gets 1 over the map size, which gives an even wheel.
     */
    private float getNormalized( AssignmentResource next, PrimitivesMap<AssignmentResource> availabilities )
    {
        float valueSum = availabilities.getValueSum();
        if ( valueSum == 0F )
        {
            return 1f / availabilities.size();
        }

        return availabilities.get( next ) / valueSum;
    }
}
