/*
 * Pool restricted to a chosen subset of a group's mutable resources, keyed by the group's sort key
 * followed by each member's key.
 */
package com.alnono.roadmap.scheduling.algo.construct.common;

import com.alnono.util.RmSortableUtils;

import java.util.Set;

public class SubsetSelectionPool extends AbstractMutableResourcePool {

	public SubsetSelectionPool(IMutableResourceGroup resourceGroup, Set<IMutableResource> mutableResources) {
		super(resourceGroup, mutableResources, createSortKey(resourceGroup, mutableResources));
	}

	private static String createSortKey(IMutableResourceGroup resourceGroup, Set<IMutableResource> mutableResources) {
		StringBuilder groupKey = new StringBuilder();
		groupKey.append(resourceGroup.getSortKey());
		// Sorting first makes the key independent of set iteration order, so equal subsets of a
		// group get equal keys.
		for (IMutableResource resource : RmSortableUtils.sort(mutableResources)) {
			groupKey.append(resource.getSortKey());
		}

		return groupKey.toString();
	}
}
