/*
 * Immutable snapshot of one search candidate: a resource combination per sub task, the time
 * indices covered so far, per-resource costs and aggregated availabilities. The key set of the
 * cost map is the resource set for every availability, scheduling and limited-resource query. Most
 * of these queries look only at the latest time index. The state transition reads these flags to
 * choose how to extend a state, and isStaticallyUnsolvable flags candidates whose total
 * availability cannot cover total demand.
 */
package com.alnono.roadmap.scheduling.math;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.roadmap.scheduling.math.search.AssignmentCandidate;
import com.alnono.roadmap.scheduling.math.search.SubAssignmentCandidate;
import com.alnono.util.collection.ImmutableNonEmptyPositivePrimitivesMap;
import com.alnono.util.collection.ImmutableNonEmptyPositiveTroveMap;
import com.alnono.util.collection.PositivePrimitivesMap;
import com.alnono.util.collection.PrimitivesMap;
import com.alnono.util.collection.RmCollectionUtils;

import java.util.List;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

@Immutable
public class ImmutableAssignmentCandidate
    implements AssignmentCandidate
{
    /**
     * Must be non-empty; the last entry is taken as the latest time.
     */
    private final List<Integer> timeIndices;
    private final PrimitivesMap<AssignmentResource> costs;
    private final PositivePrimitivesMap<AssignmentResource> aggregatedAvailabilities;
    private final String sortKey;
    private final boolean syncStart;
    private final List<SubAssignmentCandidate> subAssignmentCandidates;
    private final PositivePrimitivesMap<IResourceType> overallDemand;
    /**
     * Computed once in the constructor from the cost map's keys; areLimitedResourcesGone returns
     * early on it.
     */
    private final boolean hasLimitedResources;

    public ImmutableAssignmentCandidate( List<SubAssignmentCandidate> subAssignmentCandidates,
                                         List<Integer> timeIndices, PrimitivesMap<AssignmentResource> costs,
                                         PositivePrimitivesMap<AssignmentResource> aggregatedAvailabilities,
                                         String sortKey, boolean syncStart,
                                         PositivePrimitivesMap<IResourceType> overallDemand )
    {
        // Collections are stored as passed, without copying, so immutability depends on callers
        // not changing them.
        this.subAssignmentCandidates = subAssignmentCandidates;
        this.timeIndices = timeIndices;
        this.costs = costs;
        this.aggregatedAvailabilities = aggregatedAvailabilities;
        this.sortKey = sortKey;
        this.syncStart = syncStart;
        this.overallDemand = overallDemand;

        this.hasLimitedResources = hasLimitedResource( costs.keySet() );
    }

    private static boolean hasLimitedResource( Set<AssignmentResource> assignmentResources )
    {
        for ( AssignmentResource assignmentResource : assignmentResources )
        {
            if ( assignmentResource.isLimitedAvailable() )
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public List<Integer> getTimeIndices()
    {
        return timeIndices;
    }

    @Override
    public PositivePrimitivesMap<AssignmentResource> getAggregatedAvailabilities()
    {
        return aggregatedAvailabilities;
    }

    @Override
    public PrimitivesMap<AssignmentResource> getResourceCosts()
    {
        return costs;
    }

    @Override
    public int getLatestTime()
    {
        // Fails on an empty list of time indices.
        return timeIndices.get( timeIndices.size() - 1 );
    }

    @Override
    public List<SubAssignmentCandidate> getSubAssignmentCandidates()
    {
        return subAssignmentCandidates;
    }

    @Override
    public boolean isSyncStart()
    {
        return syncStart;
    }

    /**
     * Tests if no skilled resource that is available for the latest timeindex is already scheduled there.
     * 
     */
    @Override
    public boolean isEveryoneAvailableFree()
    {
        // Also true when no resource is available at the latest time, since only available
        // resources can make it false; the transition checks isNoOneAvailable before this.
        for ( AssignmentResource resource : costs.keySet() )
        {
            if ( resource.isAvailableInWorkSlot( getLatestTime() ) && resource.isWorkScheduled( getLatestTime() ) )
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Tests if any (at least one) skilled resource is available AND unscheduled for the latest timeindex.
     * 
     */
    @Override
    public boolean isSomeoneAvailableFree()
    {
        for ( AssignmentResource resource : costs.keySet() )
        {
            // Needs one resource that is available in the work slot and not yet scheduled there at
            // the latest time; an empty cost map gives false.
            if ( resource.isAvailableInWorkSlot( getLatestTime() ) && !resource.isWorkScheduled( getLatestTime() ) )
            {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean isNoOneAvailable()
    {
        // True for an empty cost map.
        for ( AssignmentResource resource : costs.keySet() )
        {
            if ( resource.isAvailableInWorkSlot( getLatestTime() ) )
            {
                return false;
            }
        }

        return true;
    }

    @Override
    public Set<AssignmentResource> getLimitedAvailableResources()
    {
        // Sets.filter returns a live view over the cost key set and applies the predicate again on
        // each traversal.
        return Sets.filter( costs.keySet(), new Predicate<AssignmentResource>()
        {
            @Override
            public boolean apply( AssignmentResource assignmentResource )
            {
                return assignmentResource.isLimitedAvailable();
            }
        } );
    }

    @Override
    public boolean areLimitedResourcesGone()
    {
        if ( !hasLimitedResources )
        {
            return true;
        }

        // Every resource, not only the limited ones, must have its first regular time index at or
        // before the latest time. With a latest time of 5, any resource whose regular time starts
        // at 7 makes this false.
        int lastConsideredTime = timeIndices.get( timeIndices.size() - 1 );
        for ( AssignmentResource resource : costs.keySet() )
        {
            if ( resource.getFirstRegularTimeIndex() > lastConsideredTime )
            {
                return false;
            }
        }
        return true;
    }

    @Override
    public Optional<ImmutableNonEmptyPositivePrimitivesMap<IResourceType>> getDemandsOfLimitedResources()
    {
        // Collects the types offered by limited resources, then drops any type also offered by a
        // non-limited resource. A limited resource with types x and y, plus a regular resource
        // with y, leaves only x.
        final Set<IResourceType> limitedTypeIds = Sets.newHashSet();
        for ( AssignmentResource limitedResource : costs.keySet() )
        {
            if ( limitedResource.isLimitedAvailable() )
            {
                limitedTypeIds.addAll( limitedResource.getTypes() );
            }
        }
        for ( AssignmentResource resource : costs.keySet() )
        {
            if ( !resource.isLimitedAvailable() )
            {
                limitedTypeIds.removeAll( resource.getTypes() );
            }
        }

        // Keeps only the overall-demand entries for the remaining types, and tryCreate builds the
        // Optional result from that filtered map.
        PositivePrimitivesMap<IResourceType> filtered = RmCollectionUtils.filterKeys( overallDemand,
                                                                                      new Predicate<IResourceType>()
                                                                                      {
                                                                                          @Override
                                                                                          public boolean apply( IResourceType input )
                                                                                          {
                                                                                              return limitedTypeIds.contains( input );
                                                                                          }
                                                                                      } );
        return ImmutableNonEmptyPositiveTroveMap.tryCreate( filtered );
    }

    @Override
    public boolean isStaticallyUnsolvable()
    {
        // Only this aggregate check is used; per-type demand is not compared here.
        return isOverallAvailabilityLowerThanOverallDemand();
    }

    private boolean isOverallAvailabilityLowerThanOverallDemand()
    {
        // Subtracts each sub task's summed demand and stops at the first negative balance.
        // Availability 10 with demands 4, 5 and 3 runs 6, 1, -2 and reports the candidate
        // unsolvable.
        float availability = aggregatedAvailabilities.getValueSum();
        for ( SubAssignmentCandidate subAssignmentCandidate : subAssignmentCandidates )
        {
            availability -= subAssignmentCandidate.getDemand().getValueSum();
            if ( availability < 0 )
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getSortKey()
    {
        return sortKey;
    }

}
