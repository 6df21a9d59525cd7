/*
 * Greedily picks the pool resource that covers the most needed resource types; ties are broken at
 * random, with a fixed seed by default.
 */
package com.alnono.roadmap.scheduling.math;

import com.google.common.base.Optional;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.data.work.IResourceType;

import java.util.List;
import java.util.Random;
import java.util.Set;

public class GreedyTypeSampling
{

    private final Random tieBreaker;

    public GreedyTypeSampling()
    {
        tieBreaker = new Random( 12331L );
    }

    GreedyTypeSampling( Random random )
    {
        tieBreaker = random;
    }

    public Optional<AssignmentResource> sample( List<AssignmentResource> pool, Set<IResourceType> needed )
    {

        if ( pool.isEmpty() )
        {
            return Optional.absent();
        }

        int maxTypeCount = 0;
        AssignmentResource maxResource = null;
        for ( AssignmentResource resource : pool )
        {
            int typeCount = Sets.intersection( needed, resource.getTypes() ).size();
            if ( typeCount > maxTypeCount )
            {
                maxResource = resource;
                maxTypeCount = typeCount;
            }
            // This also holds right after a new maximum is found, which costs one random draw.
            // Each later tie replaces the pick with probability one half. When no resource matches
            // any type, the first resource is taken and may then be replaced.
            if ( typeCount == maxTypeCount )
            {
                if ( maxResource == null || tieBreaker.nextBoolean() )
                {
                    maxResource = resource;
                }
            }

        }

        return Optional.of( maxResource );
    }
}
