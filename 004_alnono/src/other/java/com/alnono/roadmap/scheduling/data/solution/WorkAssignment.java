/*
 * Records that one work resource, acting as one of its resource types, spends a positive number of
 * work units on an item in a processing stage and episode during a work slot. The constructor
 * checks the item id, group, resource and type for null, requires more than zero units, and
 * requires the resource to offer the type. The slot, stage and episode are stored without checks.
 * The interval methods getStart, getEnd, getLength, contains and getOverlappingInterval forward to
 * the work slot.
 */
package com.alnono.roadmap.scheduling.data.solution;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.alnono.roadmap.scheduling.data.group.IResourceGroup;
import com.alnono.roadmap.scheduling.data.group.IWorkSlot;
import com.alnono.roadmap.scheduling.data.processing.IProcessingStage;
import com.alnono.roadmap.scheduling.data.resources.IWorkResource;
import com.alnono.roadmap.scheduling.data.time.IEpisode;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.function.IIntegerInterval;

import javax.annotation.concurrent.Immutable;

/**
 * A work slot which gets assigned a processing stage and a work resource specification.
 */
@Immutable
public class WorkAssignment implements IWorkAssignment {

	private final IWorkResource workResource;

	private final IResourceType resourceType;

	private final IWorkSlot workSlot;

	private final float assignedWorkUnits;

	private final IProcessingStage processingStage;

	private final String itemId;

	private final IEpisode episode;

	private final IResourceGroup resourceGroup;

	/**
	 * Create a new work assignment.
	 */
	public WorkAssignment(String itemId, IWorkSlot workSlot, IProcessingStage processingStage,
			IResourceGroup resourceGroup, IWorkResource workResource, IResourceType resourceType, 
			float assignedWorkUnits, IEpisode episode) {
		super();
		Preconditions.checkNotNull(itemId, "item id must not be null");
		Preconditions.checkNotNull(resourceGroup, "group must not be null");
		Preconditions.checkNotNull(workResource, "resource must not be null");
		Preconditions.checkNotNull(resourceType, "resource type must not be null");
		// Zero or negative units fail with IllegalArgumentException; NaN fails too, because the
		// comparison is false for it.
		Preconditions.checkArgument(assignedWorkUnits > 0, "work assignment must be greater zero");
		// This runs after the null check on workResource, so the call cannot hit a null resource.
		Preconditions.checkArgument(workResource.getResourceTypes().contains(resourceType), "resource type not available for resource");
		this.itemId = itemId;
		this.resourceGroup = resourceGroup;
		this.workResource = workResource;
		this.processingStage = processingStage;
		this.resourceType = resourceType;
		this.workSlot = workSlot;
		this.assignedWorkUnits = assignedWorkUnits;
		this.episode = episode;

	}

	@Override
	public String getItemId() {
		return itemId;
	}

	@Override
	public IResourceGroup getResourceGroup() {
		return resourceGroup;
	}

	@Override
	public IWorkResource getResource() {
		return workResource;
	}

	@Override
	public IResourceType getResourceType() {
		return resourceType;
	}

	@Override
	public float getAssignedWorkUnits() {
		return assignedWorkUnits;
	}

	@Override
	public IProcessingStage getProcessingStage() {
		return processingStage;
	}

	/**
	 * Returns the episode exactly as given, which may be null because the constructor does not
	 * check it.
	 */
	@Override
	public IEpisode getProjectEpisode() {
		return episode;
	}

	@Override
	public IWorkSlot getWorkSlot() {
		return workSlot;
	}

	@Override
	public int getStart() {
		// All the interval methods depend on workSlot, so a null slot makes each of them throw
		// NullPointerException.
		return workSlot.getStart();
	}

	@Override
	public int getEnd() {
		return workSlot.getEnd();
	}

	@Override
	public int getLength() {
		return workSlot.getLength();
	}

	@Override
	public boolean contains(int value) {
		return workSlot.contains(value);
	}

	@Override
	public Optional<IIntegerInterval> getOverlappingInterval(IIntegerInterval interval) {
		return workSlot.getOverlappingInterval(interval);
	}

	@Override
	public String toString() {
		// The item id, resource group and episode are not part of this text.
		return "WorkAssignment [workResource=" + workResource + ", resourceType=" + resourceType + ", workSlot="
				+ workSlot + ", assignedWorkUnits=" + assignedWorkUnits + ", processingStage=" + processingStage + "]";
	}

}
