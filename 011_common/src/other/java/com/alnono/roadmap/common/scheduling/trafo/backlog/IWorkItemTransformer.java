/*
 * Contract for turning a checked work item into the scheduler's processing item.
 */
package com.alnono.roadmap.common.scheduling.trafo.backlog;

import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.scheduling.data.assignment.IAssignmentRestriction;
import com.alnono.roadmap.scheduling.data.work.IAggregatedWorkPackage;
import com.alnono.roadmap.scheduling.data.work.IProcessingItem;

interface IWorkItemTransformer {
	/**
	 * Receives the item's priority rank, its release time already raised by parent and
	 * prerequisites, its assignment restriction and its work demand.
	 */
	IProcessingItem transform(IWorkItem workItem, int priority, long transitiveReleaseTime,
			IAssignmentRestriction assignmentRestriction, IAggregatedWorkPackage workDemand);
}
