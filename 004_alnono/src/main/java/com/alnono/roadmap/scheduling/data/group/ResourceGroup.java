/*
 * Holds one resource group: its resources, the per-type supply summed over them, an index from
 * resource type to the resources offering it, and display fields. Every work slot query is passed
 * on unchanged to the stored slot definition, so the group's slot behaviour is entirely that
 * definition's. Values are built by the factory, which computes the supply map and the type index
 * from the same resources.
 */
package com.alnono.roadmap.scheduling.data.group;

import com.google.common.base.Optional;
import com.alnono.roadmap.scheduling.data.resources.IWorkResource;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.collection.ImmutableNonEmptyPositivePrimitivesMap;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

/**
 * Implements a container where work resources are grouped, that means where work can be scheduled over multiple
 * resources, including resource types that are shared between the different resources.
 */

@Immutable
public class ResourceGroup implements IResourceGroup
{

    private final String id;

    /**
     * The resources of the group, held behind a read-only view.
     */
    private final Set<IWorkResource> workResource;

    /**
     * Supply per resource type, summed over all resources by the factory.
     */
    private final ImmutableNonEmptyPositivePrimitivesMap<IResourceType> resourceTypeSupply;

    private final WorkSlotsDefinition workSlotDefinition;

    /**
     * Maps each resource type to the set of resources that list it.
     */
    private final Map<IResourceType, Set<IWorkResource>> typeToResourceMap;

    private final String title;

    private final String sortKey;

    private final boolean strictStageDivision;


    public ResourceGroup(String id, Set<IWorkResource> workResources,
                         ImmutableNonEmptyPositivePrimitivesMap<IResourceType> resourceTypeSupply,
                         WorkSlotsDefinition workSlotDefinition,
                         Map<IResourceType, Set<IWorkResource>> typeToResourceMap,
                         String title, String sortKey, boolean strictStageDivision)
    {
        this.id = id;
        // Collections.unmodifiableSet only wraps the given set, so later changes the caller makes
        // to that set show through this field.
        this.workResource = Collections.unmodifiableSet( workResources );
        this.resourceTypeSupply = resourceTypeSupply;
        this.workSlotDefinition = workSlotDefinition;
        // Only the map is wrapped read-only. The value sets are returned as they are, and the
        // factory builds them as mutable hash sets.
        this.typeToResourceMap = Collections.unmodifiableMap( typeToResourceMap );
        this.title = title;
        this.sortKey = sortKey;
        this.strictStageDivision = strictStageDivision;

    }

    @Override
    public String getId()
    {
        return id;
    }

    @Override
    public Set<IWorkResource> getResources()
    {
        return workResource;
    }

    @Override
    public boolean isStrictStageDivision()
    {
        return strictStageDivision;
    }

    @Override
    public boolean containsResourceWithId( String resourceId )
    {
        // Linear scan over the resources, comparing by id rather than by resource equality.
        for(IWorkResource resource : workResource)
        {
            if (resource.getId().equals( resourceId ))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public Set<IResourceType> getResourceTypes()
    {
        // The resource types are exactly the keys of the aggregated supply map.
        return resourceTypeSupply.keySet();
    }


    @Override
    public ImmutableNonEmptyPositivePrimitivesMap<IResourceType> getResourceTypeSupply()
    {
        return this.resourceTypeSupply;
    }

    @Override
    public Map<IResourceType, Set<IWorkResource>> getTypeToResourceMap()
    {
        return typeToResourceMap;
    }

    @Override
    public IWorkSlot getNextValidWorkSlotForReleaseTime(int releaseTime)
    {
        // Each slot method below delegates directly to the slot definition, with no group-specific
        // adjustment.
        return workSlotDefinition.getNextValidWorkSlotForReleaseTime( releaseTime );
    }

    @Override
    public IWorkSlot getNextWorkSlot( IWorkSlot workSlot )
    {
        return workSlotDefinition.getNextWorkSlot(workSlot);
    }

    @Override
    public IWorkSlot getWorkSlotWithIndex(int slotIndex)
    {
        return workSlotDefinition.getWorkSlotWithIndex(slotIndex);
    }

    @Override
    public List<IWorkSlot> getWorkSlotsBetween(int startTime, int endTime)
    {
        return workSlotDefinition.getWorkSlotsBetween(startTime, endTime);
    }

    @Override
    public boolean isWorkSlotStrict()
    {
        return workSlotDefinition.isWorkSlotStrict();
    }

    @Override
    public IWorkSlot getNextWorkSlotWithFullPresence(int timeStep)
    {
        return workSlotDefinition.getNextWorkSlotWithFullPresence(timeStep);
    }

    @Override
    public String getSortKey()
    {
        return sortKey;
    }

    @Override
    public int getStartTimeStep( int slotIndex )
    {
        return workSlotDefinition.getStartTimeStep( slotIndex );
    }

    @Override
    public int getEndTimeStep( int slotIndex )
    {
        return workSlotDefinition.getEndTimeStep( slotIndex );
    }

    @Override
    public int getDefaultSlotLength()
    {
        return workSlotDefinition.getDefaultSlotLength();
    }

    @Override
    public Optional<IWorkSlot> tryGetWorkSlotWithId( String slotId )
    {
        return workSlotDefinition.tryGetWorkSlotWithId( slotId );
    }

    @Override
    public IWorkSlot getSlotOrNextForTimeStep( int timeStep )
    {
        return workSlotDefinition.getSlotOrNextForTimeStep( timeStep );
    }

    @Override
    public boolean isRestrictedWorkSlot( int slotIndex )
    {
        return workSlotDefinition.isRestrictedWorkSlot( slotIndex );
    }

    @Override
    public String toString()
    {
        // Shows only the id and the title. The factory's debug log prints this form.
        return "ResourceGroup [id=" + id + ", title=" + title + "]";
    }

}
