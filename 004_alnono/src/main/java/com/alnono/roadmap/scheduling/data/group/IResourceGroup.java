package com.alnono.roadmap.scheduling.data.group;

import com.alnono.roadmap.scheduling.data.IHasResourceTypes;
import com.alnono.roadmap.scheduling.data.ISortable;
import com.alnono.roadmap.scheduling.data.resources.IWorkResource;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.IIdentifiable;
import com.alnono.util.collection.ImmutableNonEmptyPositivePrimitivesMap;

import java.util.Map;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

/**
 * Combines identity, work slots, resource types and sort order for one group.
 */
@Immutable
public interface IResourceGroup extends IIdentifiable, WorkSlotsDefinition, IHasResourceTypes, ISortable
{

    /**
     * This will determine the availability for a specific resource type in the group. It equals
     * the capacity of the group in case the resources has this resource type.
     *
     * @return a map from resource type to availability
     */
    ImmutableNonEmptyPositivePrimitivesMap<IResourceType> getResourceTypeSupply();

    /**
     * Maps each resource type to this group's resources that have it.
     */
    Map<IResourceType, Set<IWorkResource>> getTypeToResourceMap();

    Set<IWorkResource> getResources();

    /**
     * If strict, the allocations need to start and end in the same work slot.
     *
     * @return true if cross group allocations should be prohibited, false else.
     */
    boolean isStrictStageDivision();

    /**
     * Checks if a resource with the given ID is assigned to the group.
     *
     * @param resourceId the id to check for resource assignment
     * @return true, if the resource is assigned to the group
     */
    boolean containsResourceWithId(String resourceId);
}
