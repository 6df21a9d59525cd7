/*
 * Holds the type-to-amount map given at construction and returns it unchanged, with the map's key
 * set serving as the resource types this work package involves.
 */
package com.alnono.roadmap.scheduling.data.work;

import com.alnono.util.IImmutableNonEmptyPosDoubleMap;

import java.util.Set;

public class WorkPackage implements IWorkPackage {

	private IImmutableNonEmptyPosDoubleMap<IResourceType> overallMap;

	public WorkPackage(final IImmutableNonEmptyPosDoubleMap<IResourceType> typeAmountMap) {
		overallMap = typeAmountMap;
	}

	@Override
	public IImmutableNonEmptyPosDoubleMap<IResourceType> getPositiveTypeAmounts() {
		return overallMap;
	}

	@Override
	public Set<IResourceType> getResourceTypes() {
		return overallMap.keySet();
	}
}
