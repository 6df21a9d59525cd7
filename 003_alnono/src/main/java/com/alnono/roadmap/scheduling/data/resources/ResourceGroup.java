/*
 * An immutable resource group that holds three values already derived from its members: the member
 * set, the summed supply per resource type and a map from each type to the resources offering it.
 * It answers every work slot query by passing the call unchanged to the WorkSlotsDefinition it
 * wraps. Instances are normally built by ResourceGroupFactory, which validates the input and
 * computes the supply and type maps before calling the constructor.
 */
package com.alnono.roadmap.scheduling.data.resources;

import com.google.common.base.Optional;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.collection.ImmutableNonEmptyPositivePrimitivesMap;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

@Immutable
public class ResourceGroup implements IResourceGroup {

    private final String id;
    private final Set<IWorkResource> workResource;
    /**
     * Sum of the member resources' supplies, keyed by type. Its key set is what getResourceTypes
     * returns.
     */
    private final ImmutableNonEmptyPositivePrimitivesMap<IResourceType> resourceTypeSupply;
    private final WorkSlotsDefinition workSlotDefinition;
    /**
     * Each type maps to the set of member resources that list that type.
     */
    private final Map<IResourceType, Set<IWorkResource>> typeToResourceMap;
    private final String title;
    private final String sortKey;

    /**
     * This constructor checks none of its arguments. The set and map are wrapped in unmodifiable
     * views rather than copied, so the caller must not change them afterwards. The inner sets of
     * the type map are not wrapped and stay mutable.
     */
    public ResourceGroup(String id, Set<IWorkResource> workResources,
            ImmutableNonEmptyPositivePrimitivesMap<IResourceType> resourceTypeSupply,
            WorkSlotsDefinition workSlotDefinition, Map<IResourceType, Set<IWorkResource>> typeToResourceMap,
            String title, String sortKey) {
        this.id = id;
        this.workResource = Collections.unmodifiableSet(workResources);
        this.resourceTypeSupply = resourceTypeSupply;
        this.workSlotDefinition = workSlotDefinition;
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
        return resourceTypeSupply.keySet();
    }

    @Override
    public ImmutableNonEmptyPositivePrimitivesMap<IResourceType> getResourceTypeSupply() {
        return resourceTypeSupply;
    }

    @Override
    public Map<IResourceType, Set<IWorkResource>> getTypeToResourceMap() {
        return typeToResourceMap;
    }

    /**
     * Each work slot method from here on returns exactly what the wrapped definition returns.
     * Groups that share one definition object therefore see the same slots, and a null or failing
     * result from the definition passes straight through.
     */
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
    public int getStartTimeStep(int slotIndex) {
        return workSlotDefinition.getStartTimeStep(slotIndex);
    }

    @Override
    public int getEndTimeStep(int slotIndex) {
        return workSlotDefinition.getEndTimeStep(slotIndex);
    }

    @Override
    public int getDefaultSlotLength() {
        return workSlotDefinition.getDefaultSlotLength();
    }

    @Override
    public Optional<IWorkSlot> tryGetWorkSlotWithId(String slotId) {
        return workSlotDefinition.tryGetWorkSlotWithId(slotId);
    }

    @Override
    public String toString() {
        return "ResourceGroup [id=" + id + ", title=" + title + "]";
    }

}
