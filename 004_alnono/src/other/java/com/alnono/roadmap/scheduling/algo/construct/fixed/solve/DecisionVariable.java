/*
 * Represents one LP column: the work a resource contributes to an item for one resource type,
 * tagged with its resource group and processing stage. The index is the column's position in
 * coefficient arrays and in the solver's solution point. Equality is by identity, since equals and
 * hashCode are not overridden. Two variables with identical fields therefore stay distinct in a
 * set, which the overbook copies rely on.
 */
package com.alnono.roadmap.scheduling.algo.construct.fixed.solve;

import com.google.common.base.Objects;
import com.alnono.roadmap.scheduling.data.group.IResourceGroup;
import com.alnono.roadmap.scheduling.data.processing.IProcessingStage;
import com.alnono.roadmap.scheduling.data.resources.IWorkResource;
import com.alnono.roadmap.scheduling.data.work.IProcessingItem;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.roadmap.scheduling.util.HasIndex;

class DecisionVariable implements HasIndex {

	/**
	 * Column position; it must be unique within one problem and below its variable count.
	 */
	private final int index;

	private final IProcessingItem processingItem;

	private final IResourceGroup resourceGroup;

	private final IWorkResource resource;

	private final IProcessingStage processingStage;

	private final IResourceType resourceType;

	/**
	 * Parameter order differs from field order (resource, type, item, index, group, stage), so
	 * callers must follow this order.
	 */
	DecisionVariable(IWorkResource resource, IResourceType resourceType, IProcessingItem processingItem, int index, IResourceGroup resourceGroup, IProcessingStage processingStage) {
		this.resource = resource;
		this.resourceType = resourceType;
		this.processingItem = processingItem;
		this.index = index;
		this.resourceGroup = resourceGroup;
		this.processingStage = processingStage;
	}

	public IWorkResource getResource() {
		return resource;
	}

	public IResourceType getResourceType() {
		return resourceType;
	}

	public IProcessingItem getProcessingItem() {
		return processingItem;
	}

	@Override
	public int getIndex() {
		return index;
	}

	public IProcessingStage getProcessingStage() {
		return processingStage;
	}

	public IResourceGroup getResourceGroup() {
		return resourceGroup;
	}

	@Override
	public String toString() {
		return Objects.toStringHelper(this)
			.add("index", index)
			.add("processingItem", processingItem)
			.add("resourceGroup", resourceGroup)
			.add("resource", resource)
			.add("processingStage", processingStage)
			.add("resourceType", resourceType)
			.toString();
	}

}
