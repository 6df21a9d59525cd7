/*
 * One column of the slot's linear program: the amount of one processing item's work of one
 * resource type given to one resource, within a resource group and processing stage. The index is
 * this variable's position in every coefficient array and in the solver's result point. Equality
 * is not overridden, so sets tell variables apart by identity, and a copy with a new index stays
 * distinct from its source.
 */
package com.alnono.roadmap.scheduling.algo.construct.fixed.solve;

import com.alnono.roadmap.scheduling.data.processing.IProcessingStage;
import com.alnono.roadmap.scheduling.data.resources.IResourceGroup;
import com.alnono.roadmap.scheduling.data.resources.IWorkResource;
import com.alnono.roadmap.scheduling.data.work.IProcessingItem;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.roadmap.scheduling.util.HasIndex;

class DecisionVariable implements HasIndex {

	private final IWorkResource resource;
	private final IResourceType resourceType;
	private final IProcessingItem processingItem;
	private final int index;
	private final IResourceGroup resourceGroup;
	private final IProcessingStage processingStage;

	DecisionVariable(IWorkResource resource, IResourceType resourceType, IProcessingItem processingItem, int index,
			IResourceGroup resourceGroup, IProcessingStage processingStage) {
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

	public int getIndex() {
		return index;
	}

	public IProcessingStage getProcessingStage() {
		return processingStage;
	}

	public IResourceGroup getResourceGroup() {
		return resourceGroup;
	}

}
