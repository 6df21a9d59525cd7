/*
 * Value object tying one mutable resource to one resource type within one processing stage, with
 * all three required at construction. Equality and hash code are derived by reflection from these
 * three fields, so instances with the same resource, type and stage act as the same key in sets
 * and maps.
 */
package com.alnono.roadmap.scheduling.algo.construct.common;

import com.google.common.base.Preconditions;
import com.alnono.roadmap.scheduling.data.processing.IProcessingStage;
import com.alnono.roadmap.scheduling.data.work.IResourceType;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ResourceToTypeWeightVariable implements IResourceToTypeWeightVariable {

	private final IMutableResource workResource;
	private final IResourceType resourceType;
	private final IProcessingStage processingStage;

	/**
	 * A null argument throws NullPointerException with the matching message, so every instance
	 * holds three non-null fields.
	 */
	public ResourceToTypeWeightVariable(IMutableResource workResource, IResourceType resourceType, IProcessingStage stage) {
		Preconditions.checkNotNull(workResource, "work resource must not be null");
		Preconditions.checkNotNull(resourceType, "resource type must not be null");
		Preconditions.checkNotNull(stage, "stage must not be null");
		this.workResource = workResource;
		this.resourceType = resourceType;
		this.processingStage = stage;
	}

	@Override
	public IMutableResource getMutableResource() {
		return workResource;
	}

	@Override
	public IResourceType getResourceType() {
		return resourceType;
	}

	@Override
	public IProcessingStage getProcessingStage() {
		return processingStage;
	}

	/**
	 * Final, so subclasses cannot break the field-by-field reflective contract shared with equals.
	 */
	@Override
	public final int hashCode() {
		return HashCodeBuilder.reflectionHashCode(this);
	}

	@Override
	public final boolean equals(Object obj) {
		return EqualsBuilder.reflectionEquals(this, obj);
	}

	@Override
	public String toString() {
		// Only the resource and type appear in this text; two variables differing by stage print
		// alike.
		return "DecisionVariable [workResource=" + workResource + ", resourceType=" + resourceType + "]";
	}

}
