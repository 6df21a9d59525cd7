package com.alnono.roadmap.scheduling.data.solution;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.alnono.roadmap.scheduling.data.processing.IProcessingStage;
import com.alnono.roadmap.scheduling.data.resources.IResourceGroup;
import com.alnono.roadmap.scheduling.data.resources.IWorkResource;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlot;
import com.alnono.roadmap.scheduling.data.time.IEpisode;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.function.IIntegerInterval;

import javax.annotation.concurrent.Immutable;

/**
 * Equality is object identity, because equals is not overridden. The interval methods all delegate
 * to the work slot.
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
	 * Constructor.
	 * 
	 * @param itemId
	 *            The id of the item to which this work assignment assigns work
	 * @param workSlot
	 *            The work slot (only start and end)
	 * @param processingStage
	 *            The processing stage to which this assignment refers to
	 * @param resourceGroup
	 *            The resource group which was targeted
	 * @param workResource
	 *            The work resource to which this assignment assigns work
	 * @param resourceType
	 *            The resource type that was consumed
	 * @param assignedWorkUnits
	 *            The number of work units (for the given resource type) that
	 *            were assigned to the resource within the given work slot
	 */
	public WorkAssignment(String itemId, IWorkSlot workSlot, IProcessingStage processingStage,
			IResourceGroup resourceGroup, IWorkResource workResource, IResourceType resourceType,
			float assignedWorkUnits, IEpisode episode) {
		// processingStage, workSlot and episode are not checked and may be null. A null workSlot
		// makes getStart, getEnd, getLength, contains and getOverlappingInterval throw
		// NullPointerException.
		super();
		Preconditions.checkNotNull(itemId, "item id must not be null");
		Preconditions.checkNotNull(resourceGroup, "group must not be null");
		Preconditions.checkNotNull(workResource, "resource must not be null");
		Preconditions.checkNotNull(resourceType, "resource type must not be null");
		// Zero and negative amounts are rejected with IllegalArgumentException, so every instance
		// carries positive work.
		Preconditions.checkArgument(assignedWorkUnits > 0, "work assignment must be greater zero");
		// The resource must offer the given type. This check runs after the null checks, so a null
		// resource or type fails with its own message instead of failing here.
		Preconditions.checkArgument(workResource.getResourceTypes().contains(resourceType),
				"resource type not available for resource");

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

	/**
	 * Leaves out itemId, resourceGroup and episode.
	 */
	@Override
	public String toString() {
		return "WorkAssignment [workResource=" + workResource + ", resourceType=" + resourceType + ", workSlot="
				+ workSlot + ", assignedWorkUnits=" + assignedWorkUnits + ", processingStage=" + processingStage + "]";
	}
}
