/*
 * Declares one accessor returning a set of processing items, named unassigned items.
 */
package com.alnono.roadmap.common.scheduling.retrafo.stats.bottleneck;

import com.alnono.roadmap.scheduling.data.work.IProcessingItem;

import java.util.Set;

public interface IAssignmentRestrictionDescription {
	
	Set<IProcessingItem> getUnassignedItems();

}
