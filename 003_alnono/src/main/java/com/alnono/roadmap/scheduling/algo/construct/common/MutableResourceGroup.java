package com.alnono.roadmap.scheduling.algo.construct.common;

import com.google.common.base.Optional;
import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.algo.construct.fixed.solve.FixedSlotWorkAssignment;
import com.alnono.roadmap.scheduling.data.resources.IResourceGroup;
import com.alnono.roadmap.scheduling.data.resources.IWorkResource;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlot;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.RmConstants;
import com.alnono.util.RmIdentifiableUtils;
import com.alnono.util.collection.ImmutableNonEmptyPositivePrimitivesMap;
import com.alnono.util.collection.MutablePositivePrimitivesMap;
import com.alnono.util.collection.RmCollectionUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * The MutableResourceGroup differs from a normal {@link IResourceGroup} by being equipped with an additional
 * configuration that describes for each {@link IWorkSlot} the amount of work assigned to each resource. When receiving
 * requests for work slots, they are answered according to their actual state in the group's underlying configuration as
 * well as the scheduled work.
 * 
 */
@NotThreadSafe
public class MutableResourceGroup implements IMutableResourceGroup {

	private final IResourceGroup wrapped;

	/**
	 * Keyed by resource id, so schedule and unschedule can find the mutable resource from an
	 * assignment's resource id.
	 */
	private final BiMap<String, IMutableResource> mutableResources;

	/**
	 * The free work in each work slot. It is reused for each work slot to save reinstantiation of large maps.
	 */
	private final MutablePositivePrimitivesMap<IMutableResource> freeWork;

	MutableResourceGroup(Set<IMutableResource> mutableResources, IResourceGroup wrapped) {
		// The copy is immutable, so the resource set stays fixed for this group's lifetime.
		this.mutableResources = ImmutableBiMap.copyOf(RmIdentifiableUtils.createIdMap(mutableResources));
		this.freeWork = RmCollectionUtils.newMutablePositiveMap(mutableResources.size());
		this.wrapped = wrapped;
	}

	@Override
	public Set<IMutableResource> getMutableResources() {
		// The returned set is a view of the immutable map, so callers cannot add or remove
		// resources through it.
		return mutableResources.values();
	}

	@Override
	public String getId() {
		return wrapped.getId();
	}

	@Override
	public ImmutableNonEmptyPositivePrimitivesMap<IResourceType> getResourceTypeSupply() {
		return wrapped.getResourceTypeSupply();
	}

	@Override
	public Set<IResourceType> getResourceTypes() {
		return wrapped.getResourceTypes();
	}

	@Override
	public IResourceGroup getDefinition() {
		return wrapped;
	}

	@Override
	public Map<IResourceType, Set<IWorkResource>> getTypeToResourceMap() {
		return wrapped.getTypeToResourceMap();
	}

	@Override
	public IWorkSlot getNextValidWorkSlotForReleaseTime(int timeStep) {
		return wrapped.getNextValidWorkSlotForReleaseTime(timeStep);
	}

	@Override
	public Set<IWorkResource> getResources() {
		return wrapped.getResources();
	}

	@Override
	public boolean isFreeWorkSlot(int slotIndex) {
		// Non-strict groups report every slot as free without looking at any assignments.
		if (!isWorkSlotStrict()) {
			// shortcut for non-strict work slots, which always have free work slots
			return true;
		}

		// for strict work pools, we check all resource that are present in the resource group
		// and if all of them are free, we are good
		for (IMutableResource resource : mutableResources.values()) {
			// Assignments of up to 0.01 still count as free, so small float residue left after
			// unassigning does not mark the slot busy.
			if (resource.getAssignedWorkInWorkSlot(slotIndex) > RmConstants.MIN_VALUE) {
				return false;
			}
		}

		return true;
	}

	@Override
	public IWorkSlot getNextWorkSlot(IWorkSlot workSlot) {
		return wrapped.getNextWorkSlot(workSlot);
	}

	@Override
	public List<IWorkSlot> getWorkSlotsBetween(int startTime, int endTime) {
		return wrapped.getWorkSlotsBetween(startTime, endTime);
	}

	@Override
	public boolean isWorkSlotStrict() {
		return wrapped.isWorkSlotStrict();
	}

	@Override
	public MutablePositivePrimitivesMap<IMutableResource> getSchedulableWorkInTimeSlot(int slotIndex) {
		// returns the mutable resource configuration for the input slot index, which represents
		// the remaining amount of work after removing all scheduled parts from it

		for (IMutableResource resource : mutableResources.values()) {
			// Every resource's entry is overwritten on each call, so no values from an earlier
			// slot remain.
			freeWork.put(resource, resource.getUnassignedWorkInWorkSlot(slotIndex));
		}

		// The same map instance comes back on every call, and the next call overwrites it. Read it
		// before requesting another slot, and do not keep it.
		return freeWork;
	}

	@Override
	public void schedule(Set<? extends FixedSlotWorkAssignment> workAssignments) {
		for (FixedSlotWorkAssignment workAssignment : workAssignments) {
			String resourceId = workAssignment.getResource().getId();
			// The assignment's resource must belong to this group; otherwise the lookup yields
			// null and the call below fails.
			IMutableResource mutableResource = mutableResources.get(resourceId);
			int slotIndex = workAssignment.getWorkSlot().getIndex();
			float amount = workAssignment.getAssignedWorkUnits();
			mutableResource.assignWork(slotIndex, amount);
		}
	}

	@Override
	public void unschedule(Set<? extends FixedSlotWorkAssignment> workAssignments) {
		for (FixedSlotWorkAssignment workAssignment : workAssignments) {
			String resourceId = workAssignment.getResource().getId();
			IMutableResource mutableResource = mutableResources.get(resourceId);
			int slotIndex = workAssignment.getWorkSlot().getIndex();
			float amount = workAssignment.getAssignedWorkUnits();
			// Undoes schedule: passing the same assignments removes the same amounts from the same
			// slots.
			mutableResource.unassignWork(slotIndex, amount);
		}
	}

	@Override
	public Set<IMutableResource> getResourcesWithUnassignedWork(int slotIndex) {
		// Unlike getSchedulableWorkInTimeSlot, this builds a fresh set on every call.
		Set<IMutableResource> resources = Sets.newHashSet();

		for (IMutableResource resource : mutableResources.values()) {
			if (resource.hasUnassignedWorkInWorkSlot(slotIndex)) {
				resources.add(resource);
			}

		}

		return resources;
	}

	@Override
	public IWorkSlot getNextWorkSlotWithFullPresence(int timeStep) {
		return wrapped.getNextWorkSlotWithFullPresence(timeStep);
	}

	@Override
	public String getSortKey() {
		return wrapped.getSortKey();
	}

	@Override
	public IWorkSlot getWorkSlotWithIndex(int slotIndex) {
		return wrapped.getWorkSlotWithIndex(slotIndex);
	}

	@Override
	public String toString() {
		return "MutableResourceGroup [wrapped=" + wrapped + "]";
	}

	/**
	 * Builds one mutable resource for each resource definition of the group and wraps the group
	 * itself.
	 */
	public static IMutableResourceGroup createMutableResourceGroup(IResourceGroup group) {
		Set<IMutableResource> resources = Sets.newHashSet();
		Set<IWorkResource> resourceDefinitions = group.getResources();
		for (IWorkResource resourceDefinition : resourceDefinitions) {
			IMutableResource mutableResource = MutableResource.createInstance(resourceDefinition);
			resources.add(mutableResource);
		}

		IMutableResourceGroup instance = new MutableResourceGroup(resources, group);

		return instance;
	}

	@Override
	public int getStartTimeStep(int slotIndex) {
		return wrapped.getStartTimeStep(slotIndex);
	}

	@Override
	public int getEndTimeStep(int slotIndex) {
		return wrapped.getEndTimeStep(slotIndex);
	}

	@Override
	public int getDefaultSlotLength() {
		return wrapped.getDefaultSlotLength();
	}

	@Override
	public Optional<IWorkSlot> tryGetWorkSlotWithId(String slotId) {
		return wrapped.tryGetWorkSlotWithId(slotId);
	}

}
