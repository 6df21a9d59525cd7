/*
 * Represents a work demand split into processing stages, keeping an ordered map from stage to work
 * package plus per-resource-type totals summed over all stages at creation. Each tryCreateInstance
 * factory returns absent for empty input. One takes a stage map directly, one builds it from
 * activities keyed by their stage, and one sums assigned work units per stage and resource type
 * from group assignments, orders the stages with ProcessingStageComparator and hands the result to
 * the first. The map's insertion order drives getSpecifiedStages, getPreviousStage and
 * getNextStage, and equality and hashing use the stage map alone.
 */
package com.alnono.roadmap.scheduling.data.work;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.alnono.roadmap.scheduling.data.processing.IProcessingStage;
import com.alnono.roadmap.scheduling.data.processing.ProcessingStageComparator;
import com.alnono.roadmap.scheduling.data.solution.ISingleResourceGroupAssignment;
import com.alnono.roadmap.scheduling.data.solution.IWorkAssignment;
import com.alnono.util.LogUtil;
import com.alnono.util.RmUtils;
import com.alnono.util.collection.ImmutableNonEmptyPositivePrimitivesMap;
import com.alnono.util.collection.ImmutableNonEmptyPositiveTroveMap;
import com.alnono.util.collection.MutablePositivePrimitivesMap;
import com.alnono.util.collection.RmCollectionUtils;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class AggregatedWorkPackage implements IAggregatedWorkPackage {
	private static final Log LOGGER = Log.with(AggregatedWorkPackage.class);

	/**
	 * Insertion order is the stage order. The map is stored as passed, so the caller's map is the
	 * one kept here.
	 */
	private final LinkedHashMap<IProcessingStage, IProcessingStageWorkPackage> stageToWorkDemandMap;
	/**
	 * Computed once by init from all stage packages, and not updated if the stage map changes
	 * afterwards.
	 */
	private final ImmutableNonEmptyPositivePrimitivesMap<IResourceType> positiveTypeAmounts;

	AggregatedWorkPackage(LinkedHashMap<IProcessingStage, IProcessingStageWorkPackage> stageToWorkDemandMap,
			ImmutableNonEmptyPositivePrimitivesMap<IResourceType> positiveTypeAmounts) {
		this.stageToWorkDemandMap = stageToWorkDemandMap;
		this.positiveTypeAmounts = positiveTypeAmounts;
	}

	@Override
	public Optional<IProcessingStageWorkPackage> getWorkPackageForStage(IProcessingStage stage) {
		// Returns absent for a stage that isn't a key.
		return Optional.fromNullable(this.stageToWorkDemandMap.get(stage));
	}

	@Override
	public Set<IResourceType> getResourceTypes() {
		return this.positiveTypeAmounts.keySet();
	}

	@Override
	public List<IProcessingStage> getSpecifiedStages() {
		// A new list of the stages each call, in map order.
		return Lists.newArrayList(this.stageToWorkDemandMap.keySet());
	}

	@Override
	public ImmutableNonEmptyPositivePrimitivesMap<IResourceType> getPositiveTypeAmounts() {
		return positiveTypeAmounts;
	}

	@Override
	public Optional<IProcessingStage> getPreviousStage(IProcessingStage stage) {
		List<IProcessingStage> stages = Lists.newArrayList(this.stageToWorkDemandMap.keySet());
		// indexOf matches by equals. -1 (an unknown stage) and 0 (the first stage) both give
		// absent; for example, with stages [A, B, C], the previous stage of B is A and that of A
		// is absent.
		int stageIndex = stages.indexOf(stage);

		if (stageIndex <= 0) {
			return Optional.absent();
		}

		return Optional.of(stages.get(stageIndex - 1));
	}

	@Override
	public Optional<IProcessingStage> getNextStage(IProcessingStage stage) {
		List<IProcessingStage> stages = Lists.newArrayList(this.stageToWorkDemandMap.keySet());
		int stageIndex = stages.indexOf(stage);

		// Returns absent for an unknown stage or for the last one. With [A, B, C], the next stage
		// of B is C, and for C the index 2 is at least 3 - 1, so it returns absent.
		if (stageIndex == -1 || (stageIndex >= stages.size() - 1)) {
			return Optional.absent();
		}

		return Optional.of(stages.get(stageIndex + 1));
	}

	@Override
	public float getDemand() {
		// The totals map's value sum across all resource types, not split by stage.
		return this.positiveTypeAmounts.getValueSum();
	}

	@Override
	public String toString() {
		// Shows only the stage map; the totals are left out.
		return "AggregatedWorkPackage [stageToWorkDemandMap=" + RmUtils.toString(stageToWorkDemandMap) + "]";
	}

	@Override
	public final int hashCode() {
		// Map equality ignores insertion order, so two packages with the same stage-to-package
		// pairs in a different order are equal and hash alike.
		return new HashCodeBuilder().append(this.stageToWorkDemandMap).toHashCode();
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (obj == null) {
			return false;
		}
		if (!(obj instanceof AggregatedWorkPackage)) {
			return false;
		}
		AggregatedWorkPackage other = (AggregatedWorkPackage) obj;
		return new EqualsBuilder().append(this.stageToWorkDemandMap, other.stageToWorkDemandMap).isEquals();
	}

	public static Optional<IAggregatedWorkPackage> tryCreateInstance(
			LinkedHashMap<IProcessingStage, IProcessingStageWorkPackage> stageToWorkDemandMap) {

		LogUtil.debug(LOGGER, "create instance for stage demand: %s", RmUtils.toString(stageToWorkDemandMap));

		// Checked before init, so init always has at least one stage to sum.
		if (stageToWorkDemandMap.isEmpty()) {
			LogUtil.debug(LOGGER, "empty demand map");
			return Optional.absent();
		}

		IAggregatedWorkPackage instance = new AggregatedWorkPackage(stageToWorkDemandMap,
				init(stageToWorkDemandMap));

		LogUtil.debug(LOGGER, "created instance: %s", instance);

		return Optional.of(instance);
	}

	public static Optional<IAggregatedWorkPackage> tryCreateInstanceFromActivities(List<IActivity> activities) {
		Preconditions.checkNotNull(activities, "activities must not be null");
		LogUtil.debugCollection(LOGGER, "create aggregated work package from activities: %s", activities);

		if (activities.isEmpty()) {
			return Optional.absent();
		}

		LinkedHashMap<IProcessingStage, IProcessingStageWorkPackage> stageToWorkDemandMap = Maps.newLinkedHashMap();

		for (IActivity activity : activities) {
			// Keyed by stage. If two activities share a stage, the later one replaces the earlier
			// value, but the stage keeps its first position in the map.
			stageToWorkDemandMap.put(activity.getProcessingStage(), activity);
		}

		return tryCreateInstance(stageToWorkDemandMap);
	}

	public static Optional<IAggregatedWorkPackage> tryCreateInstance(
			Collection<ISingleResourceGroupAssignment> groupAssignments) {
		LogUtil.debugCollection(LOGGER, "create instance from group assignments: %s", groupAssignments);

		if (groupAssignments.isEmpty()) {
			return Optional.absent();
		}

		// Sorted by ProcessingStageComparator, so the resulting stage order comes from that
		// comparator and not from the order of the assignments. Stages that the comparator treats
		// as equal share one entry.
		SortedMap<IProcessingStage, MutablePositivePrimitivesMap<IResourceType>> sumMap = Maps
				.newTreeMap(new ProcessingStageComparator());

		for (ISingleResourceGroupAssignment groupAssignment : groupAssignments) {
			final Set<IWorkAssignment> workAssignments = groupAssignment.getWorkAssignments();

			for (IWorkAssignment assignment : workAssignments) {
				final IProcessingStage stage = assignment.getProcessingStage();

				// Creates a stage's map the first time one of its assignments is seen, so the add
				// below always has a map to work on.
				if (!sumMap.containsKey(stage)) {
					final MutablePositivePrimitivesMap<IResourceType> empty = RmCollectionUtils.newMutablePositiveMap();
					sumMap.put(stage, empty);
				}

				final float amount = assignment.getAssignedWorkUnits();
				final IResourceType resourceType = assignment.getResourceType();
				final MutablePositivePrimitivesMap<IResourceType> stageMap = sumMap.get(stage);
				// Adds this assignment's work units for its resource type into the stage's running
				// total, across all groups.
				stageMap.add(resourceType, amount);
			}
		}

		LinkedHashMap<IProcessingStage, IProcessingStageWorkPackage> stageDemands = Maps.newLinkedHashMap();
		for (Map.Entry<IProcessingStage, MutablePositivePrimitivesMap<IResourceType>> demandEntry : sumMap.entrySet()) {
			// Stages whose summed map yields no package are left out. If none remain, stageDemands
			// is empty and the final call returns absent.
			Optional<IProcessingStageWorkPackage> stagePackage = ProcessingStageWorkPackage
					.tryCreateFromDemandMap(demandEntry.getKey(), demandEntry.getValue());

			if (stagePackage.isPresent()) {
				stageDemands.put(demandEntry.getKey(), stagePackage.get());
			}
		}
		return tryCreateInstance(stageDemands);
	}

	private static ImmutableNonEmptyPositivePrimitivesMap<IResourceType> init(
			LinkedHashMap<IProcessingStage, IProcessingStageWorkPackage> stageToWorkDemandMap) {

		// Merges every stage's amounts through add, in map order, into one total per resource
		// type.
		MutablePositivePrimitivesMap<IResourceType> allDemands = RmCollectionUtils.newMutablePositiveMap();
		for (IProcessingStageWorkPackage stageEntry : stageToWorkDemandMap.values()) {
			allDemands.add(stageEntry.getPositiveTypeAmounts());
		}

		// Guava's get throws IllegalStateException when the result is absent, so creation depends
		// on the summed demand being accepted by tryCreate.
		return ImmutableNonEmptyPositiveTroveMap.tryCreate(allDemands).get();
	}

}
