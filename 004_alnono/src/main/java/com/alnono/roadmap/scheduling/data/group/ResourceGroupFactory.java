/*
 * Builds resource groups from a non-empty set of work resources. The factory checks its arguments,
 * sums each resource type's supply over all resources into an immutable non-empty map, and indexes
 * which resources list each type. It then passes these into the group constructor together with
 * the resources and the slot definition. Only static methods are offered.
 */
package com.alnono.roadmap.scheduling.data.group;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.data.resources.IWorkResource;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.LogUtil;
import com.alnono.util.collection.ImmutableNonEmptyPositivePrimitivesMap;
import com.alnono.util.collection.ImmutableNonEmptyPositiveTroveMap;
import com.alnono.util.collection.MutablePositivePrimitivesMap;
import com.alnono.util.collection.RmCollectionUtils;

import java.util.Map;
import java.util.Set;

public abstract class ResourceGroupFactory
{
    private static final Log LOGGER = Log.with( ResourceGroupFactory.class );

    /**
     * The private constructor keeps this static-only class from being instantiated.
     */
    private ResourceGroupFactory()
    {
    }

    public static ResourceGroup createResourceGroup( String id, Set<IWorkResource> workResources, WorkSlotsDefinition workSlotDefinition,
                                                     String title, String sortKey, boolean strictStageDivision )
    {
        Preconditions.checkNotNull( id, "id must not be null" );
        Preconditions.checkNotNull( workResources, "set of multi resources must not be null" );
        Preconditions.checkNotNull( workSlotDefinition, "work slot definition must not be null" );
        // An empty set would produce an empty sum map. The non-empty map creation at the end
        // relies on at least one resource, each bringing a non-empty supply map.
        Preconditions.checkArgument( !workResources.isEmpty(), "no resources defined" );

        LogUtil.debug( LOGGER, "create resource group with id %s", id );
        ImmutableNonEmptyPositivePrimitivesMap<IResourceType> aggregatedSupply = getAggregatedSupplyMap( workResources );
        // The type index uses each resource's type set, while the supply sum above uses the keys
        // of its supply map.
        Map<IResourceType, Set<IWorkResource>> typeToResourcesMap = getTypeToResourcesSupplyMap( workResources );

        ResourceGroup group = new ResourceGroup( id, workResources, aggregatedSupply, workSlotDefinition, typeToResourcesMap,
                                                 title, sortKey, strictStageDivision );
        LogUtil.debug( LOGGER, "created resource group: %s", group);
        return group;
    }

    private static Map<IResourceType, Set<IWorkResource>> getTypeToResourcesSupplyMap( Set<IWorkResource> workResources )
    {
        LogUtil.debugCollection( LOGGER, "create type to resource map for resources: %s", workResources );

        Map<IResourceType, Set<IWorkResource>> typeToResourceMap = Maps.newHashMap();
        for( IWorkResource workResource : workResources )
        {
            Set<IResourceType> availableTypes = workResource.getResourceTypes();
            for(IResourceType availableType : availableTypes)
            {
                // The first resource with a type creates a new mutable set for it, and later ones
                // are added. For example, A listing dev and test and B listing dev gives dev
                // mapped to A and B, and test mapped to A.
                if (typeToResourceMap.containsKey( availableType ))
                {
                    typeToResourceMap.get( availableType ).add( workResource );
                }
                else
                {
                    typeToResourceMap.put( availableType, Sets.newHashSet( workResource ) );
                }
            }
        }
        return typeToResourceMap;
    }

    private static ImmutableNonEmptyPositivePrimitivesMap<IResourceType> getAggregatedSupplyMap( Set<IWorkResource> workResources )
    {
        Preconditions.checkNotNull( workResources, "resource set must not be null" );

        LogUtil.debug( LOGGER, "create work supply map for resources: %s", workResources );
        MutablePositivePrimitivesMap<IResourceType> workSumMap = RmCollectionUtils.newMutablePositiveMap();
        for ( IWorkResource workResource : workResources )
        {
            ImmutableNonEmptyPositivePrimitivesMap<IResourceType> supplyMap = workResource.getTypeSupplies();
            for ( IResourceType workType : supplyMap.keySet() )
            {
                float supply = supplyMap.get( workType );

                // Supplies for the same type are added across resources: A with dev 2.5 and B with
                // dev 1.5 give dev 4.0.
                if ( !workSumMap.containsKey( workType ))
                {
                    workSumMap.put( workType, supply );
                }
                else
                {
                    float sum = workSumMap.get( workType );
                    sum += supply;
                    workSumMap.put( workType, sum );
                }
            }
        }
        LogUtil.debug( LOGGER, "create work sum map" );
        // Calling get on the try-create result assumes creation succeeded, which the non-empty
        // resource check above is there to ensure.
        return ImmutableNonEmptyPositiveTroveMap.tryCreate( workSumMap ).get();
    }
}
