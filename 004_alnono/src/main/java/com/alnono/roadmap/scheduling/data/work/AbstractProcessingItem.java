package com.alnono.roadmap.scheduling.data.work;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.alnono.roadmap.scheduling.data.assignment.AssignmentRestriction;
import com.alnono.roadmap.scheduling.data.processing.IProcessingStage;
import com.alnono.roadmap.scheduling.data.time.IEpisode;

import java.util.List;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

/**
 * Abstract class which implements the processing item behavior.
 */
@Immutable
abstract class AbstractProcessingItem implements IProcessingItem {

	protected final String id;

	private final int priority;

	private final AssignmentRestriction assignmentRestriction;

	private final TimePlanRestriction temporalAssignmentRestriction;

	protected final IAggregatedWorkPackage aggregatedWorkPackage;

	private final int releaseTime;

	protected final String title;

	private final String sortKey;

	AbstractProcessingItem(String id, String title, int priority, int releaseTime, IAggregatedWorkPackage aggregatedWorkPackage,
			AssignmentRestriction assignmentRestriction, TimePlanRestriction temporalAssignmentRestriction, String sortKey) {
		super();
		// id, work package and sort key are required. title, both restrictions, priority and
		// releaseTime are stored without checks.
		Preconditions.checkNotNull(id, "id must not be null");
		Preconditions.checkNotNull(aggregatedWorkPackage, "aggregated work package must not be null");
		Preconditions.checkNotNull(sortKey, "sort key must not be null");
		this.id = id;
		this.priority = priority;
		this.releaseTime = releaseTime;
		this.aggregatedWorkPackage = aggregatedWorkPackage;
		this.assignmentRestriction = assignmentRestriction;
		this.title = title;
		this.sortKey = sortKey;
		// temporalAssignmentRestriction may be null here. The stream and episode getters below
		// dereference it, so they fail on a null restriction.
		this.temporalAssignmentRestriction = temporalAssignmentRestriction;
	}

	@Override
	public TimePlanRestriction getTemporalRestriction() {
		return temporalAssignmentRestriction;
	}

	@Override
	public Optional<String> getTitle() {
		return Optional.fromNullable(title);
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public int getPriority() {
		return priority;
	}

	@Override
	public String getSortKey() {
		return sortKey;
	}

	@Override
	public int getReleaseTime() {
		return releaseTime;
	}

	@Override
	public AssignmentRestriction getAssignmentRestriction() {
		return assignmentRestriction;
	}

	@Override
	public IAggregatedWorkPackage getWorkDemand() {
		return aggregatedWorkPackage;
	}

	@Override
	public List<IProcessingStage> getSpecifiedStages() {
		// Stage, work-package and resource-type queries all go to the aggregated work package,
		// which the constructor guarantees is non-null.
		return aggregatedWorkPackage.getSpecifiedStages();
	}

	@Override
	public Optional<IProcessingStageWorkPackage> getWorkPackageForStage(IProcessingStage processingStage) {
		return aggregatedWorkPackage.getWorkPackageForStage(processingStage);
	}

	@Override
	public Set<IResourceType> getResourceTypes() {
		return aggregatedWorkPackage.getResourceTypes();
	}

	/**
	 * Returns the project stream for this processing item.
	 */
	@Override
	public String getStreamId() {
		// Delegates to the temporal restriction; this item keeps no stream id of its own.
		return temporalAssignmentRestriction.getStreamId();
	}

	/**
	 * Returns the episode that this item is fixed to. May return Optional.absent() in case this item has no episode to which it is assigned to.
	 */
	@Override
	public Optional<String> getFixedEpisodeId() {
		return temporalAssignmentRestriction.getFixedEpisodeId();
	}

	/**
	 * Returns the episode that this work item is fixed to, if any.
	 */
	@Override
	public Optional<IEpisode> getFixedEpisode() {
		return temporalAssignmentRestriction.getFixedEpisode();
	}

	/**
	 * Returns if the episode or stream that this work item is assigned to is fixed.
	 */
	@Override
	public boolean isStrictlyAssigned() {
		return temporalAssignmentRestriction.isStrictlyAssigned();
	}

	@Override
	public List<IEpisode> getPossibleEpisodes() {
		return temporalAssignmentRestriction.getPossibleEpisodes();
	}

}
