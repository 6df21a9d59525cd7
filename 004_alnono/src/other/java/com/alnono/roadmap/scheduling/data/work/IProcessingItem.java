/*
 * A schedulable unit of work that adds its type, aggregated work demand, assignment restriction,
 * priority, release time and optional title to the time-plan, identity, resource-type and sorting
 * contracts. Per-stage demand is read through getSpecifiedStages and getWorkPackageForStage.
 * Minimum assignments are read through getMinimumAssignmentCombinations, whose entries serve as
 * keys for getMinimumAssignmentDemand.
 */
package com.alnono.roadmap.scheduling.data.work;

import com.google.common.base.Optional;
import com.alnono.roadmap.scheduling.data.IHasResourceTypes;
import com.alnono.roadmap.scheduling.data.ISortable;
import com.alnono.roadmap.scheduling.data.assignment.AssignmentRestriction;
import com.alnono.roadmap.scheduling.data.processing.IProcessingStage;
import com.alnono.roadmap.scheduling.data.resources.IWorkResource;
import com.alnono.util.IIdentifiable;
import com.alnono.util.collection.PositivePrimitivesMap;

import java.util.List;
import java.util.Set;

public interface IProcessingItem extends TimePlanRestriction, IIdentifiable, IHasResourceTypes, ISortable {
	ProcessingItemType getProcessingItemType();

	IAggregatedWorkPackage getWorkDemand();

	AssignmentRestriction getAssignmentRestriction();

	int getPriority();

	int getReleaseTime();

	Optional<String> getTitle();

	List<IProcessingStage> getSpecifiedStages();

	Optional<IProcessingStageWorkPackage> getWorkPackageForStage(IProcessingStage stage);

	List<Set<IWorkResource>> getMinimumAssignmentCombinations();

	PositivePrimitivesMap<IResourceType> getMinimumAssignmentDemand(Set<IWorkResource> resourceCombination);
}
