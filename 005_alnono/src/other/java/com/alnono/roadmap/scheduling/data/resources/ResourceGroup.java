/*
 * Holds a resource group's resources, their summed supply per type and a type-to-resources index.
 * Every work-slot query is forwarded to a single wrapped work-slot definition.
 * ResourceGroupFactory calls the package-private constructor after deriving the supply and index
 * from the resources; the constructor itself checks nothing. The resource set and type map are
 * exposed as read-only views over the collections passed in.
 */
package com.alnono.roadmap.scheduling.data.resources;

import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.IImmutableNonEmptyPosDoubleMap;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

/**
 * This class represents a set of multi resources
 */
@Immutable
public class ResourceGroup implements IResourceGroup {

    private final String id;
    private final Set<IWorkResource> workResource;
    private final IWorkSlotsDefintion workSlotDefinition;
    private final IImmutableNonEmptyPosDoubleMap<IResourceType> resourceTypeSupply;
    private final Map<IResourceType, Set<IWorkResource>> typeToResourceMap;
    private final String title;
    private final String sortKey;

    /**
     * Package-private so that groups come from ResourceGroupFactory, which checks inputs and
     * derives resourceTypeSupply and typeToResourceMap from workResources. Values passed here that
     * do not match workResources would leave the group's supply, index and resource set
     * disagreeing.
     */
    ResourceGroup(String id, Set<IWorkResource> workResources,
            IImmutableNonEmptyPosDoubleMap<IResourceType> resourceTypeSupply, IWorkSlotsDefintion workSlotDefinition,
            Map<IResourceType, Set<IWorkResource>> typeToResourceMap, String title, String sortKey) {
        this.id = id;

        // unmodifiableSet wraps rather than copies, so edits to the passed set remain visible
        // through getResources.
        this.workResource = Collections.unmodifiableSet(workResources);
        this.resourceTypeSupply = resourceTypeSupply;
        this.workSlotDefinition = workSlotDefinition;
        // Only the outer map is wrapped; the per-type sets are the objects built by the factory.
        this.typeToResourceMap = Collections.unmodifiableMap(typeToResourceMap);

        this.title = title;
        this.sortKey = sortKey;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public Set<IWorkResource> getResources() {
        return workResource;
    }

    @Override
    public Set<IResourceType> getResourceTypes() {
        // Types come from the aggregated supply map, so when built by the factory they are the
        // types some member resource supplies.
        return resourceTypeSupply.keySet();
    }

    @Override
    public IImmutableNonEmptyPosDoubleMap<IResourceType> getResourceTypeSupply() {
        return resourceTypeSupply;
    }

    @Override
    public int getNextWorkSlotStart(int timeStep) {
        // All work-slot methods delegate like this one; the group stores no slot data of its own.
        return workSlotDefinition.getNextWorkSlotStart(timeStep);
    }

    @Override
    public Map<IResourceType, Set<IWorkResource>> getTypeToResourceMap() {
        return typeToResourceMap;
    }

    @Override
    public IWorkSlot getNextValidWorkSlotForReleaseTime(int releaseTime) {
        return workSlotDefinition.getNextValidWorkSlotForReleaseTime(releaseTime);
    }

    @Override
    public IWorkSlot getNextWorkSlot(IWorkSlot workSlot) {
        return workSlotDefinition.getNextWorkSlot(workSlot);
    }  
    
    @Override
    public IWorkSlot getWorkSlotWithIndex(int slotIndex) {
        return workSlotDefinition.getWorkSlotWithIndex(slotIndex);
    }

    @Override
    public List<IWorkSlot> getWorkSlotsBetween(int startTime, int endTime) {
        return workSlotDefinition.getWorkSlotsBetween(startTime, endTime);
    }

    @Override
    public boolean isWorkSlotStrict() {
        return workSlotDefinition.isWorkSlotStrict();
    }
    
    @Override
    public IWorkSlot getNextWorkSlotWithFullPresence(int timeStep) {
        return workSlotDefinition.getNextWorkSlotWithFullPresence(timeStep);
    }

    @Override
    public String getSortKey() {
        return sortKey;
    }
    
    @Override
    public IWorkSlot getWorkSlotContainingTimeStep(int timeStep) {
        return workSlotDefinition.getWorkSlotContainingTimeStep(timeStep);
    }
    
    @Override
    public String toString() {
        return "ResourceGroup [id=" + id + ", title=" + title + "]";
    }

}
