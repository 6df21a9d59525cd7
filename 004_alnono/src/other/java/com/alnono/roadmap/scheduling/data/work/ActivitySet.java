/*
 * Builds immutable processing items that group per-stage activities, from an optional direct work
 * demand plus a list of stage tasks. createInstance first merges each task and the direct demand
 * into one aggregated work package. It then creates one activity for each stage that package
 * specifies, carrying the direct demand for that stage and that stage's tasks. Finally it sums the
 * tasks' amounts for each resolved resource combination into the minimum-assignment map. Tasks
 * without resource ids still count toward the demand and their stage's activity but add no minimum
 * assignment, and equality and hashing go by id only.
 */
package com.alnono.roadmap.scheduling.data.work;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.algo.construct.unstruct.MutableAggregatedWorkPackage;
import com.alnono.roadmap.scheduling.data.assignment.AssignmentRestriction;
import com.alnono.roadmap.scheduling.data.assignment.IResourcePool;
import com.alnono.roadmap.scheduling.data.processing.IProcessingStage;
import com.alnono.roadmap.scheduling.data.resources.IWorkResource;
import com.alnono.util.LogUtil;
import com.alnono.util.RmIdentifiableUtils;
import com.alnono.util.collection.MutablePositivePrimitivesMap;
import com.alnono.util.collection.PositivePrimitivesMap;
import com.alnono.util.collection.RmCollectionUtils;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

@Immutable
public class ActivitySet extends AbstractProcessingItem implements IActivitySet {
	private static final Log LOGGER = Log.with(ActivitySet.class);

	private final List<IActivity> activities;
	/**
	 * Keyed by the set of resources resolved from a task's ids, in the order each set first
	 * appears among the tasks. getMinimumAssignmentCombinations returns the keys in this order.
	 */
	private final LinkedHashMap<Set<IWorkResource>, ? extends PositivePrimitivesMap<IResourceType>> minAssignments;

	ActivitySet(String id, int priority, int releaseTime, List<IActivity> activities,
			IAggregatedWorkPackage workDemand, TimePlanRestriction temporalAssignmentRestriction,
			AssignmentRestriction assignmentRestriction, String title, String sortKey,
			LinkedHashMap<Set<IWorkResource>, ? extends PositivePrimitivesMap<IResourceType>> minAssignments) {
		// The superclass takes title right after id, and the assignment restriction before the
		// temporal one, which differs from this constructor's parameter order; swapping them
		// compiles for same-typed arguments only by luck, so keep the mapping.
		super(id, title, priority, releaseTime, workDemand, assignmentRestriction, temporalAssignmentRestriction,
				sortKey);

		Preconditions.checkNotNull(activities, "activities must not be null");
		// A read-only view over the list built by createActivities.
		this.activities = Collections.unmodifiableList(activities);
		this.minAssignments = minAssignments;
	}

	@Override
	public List<IActivity> getActivities() {
		return activities;
	}

	@Override
	public ProcessingItemType getProcessingItemType() {
		return ProcessingItemType.ActivitySet;
	}

	@Override
	public List<Set<IWorkResource>> getMinimumAssignmentCombinations() {
		// A new list of the keys each call, so callers may change it without touching the map.
		return Lists.newArrayList(this.minAssignments.keySet());
	}

	@Override
	public PositivePrimitivesMap<IResourceType> getMinimumAssignmentDemand(Set<IWorkResource> resourceCombination) {
		// Lookup is by set equality, so any set holding the same resources finds the entry, not
		// just the instance used as a key.
		PositivePrimitivesMap<IResourceType> demands = this.minAssignments.get(resourceCombination);
		if (demands == null) {
			// A combination with no entry has no minimum demand; the caller gets an empty new map,
			// never null.
			return RmCollectionUtils.newMutablePositiveMap();
		}
		return demands;
	}

	@Override
	public final int hashCode() {
		// Only the id is hashed, matching equals; demand, activities and restrictions are ignored.
		return new HashCodeBuilder().append(this.id).toHashCode();
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (obj == null) {
			return false;
		}
		// instanceof also accepts subclasses, and because both methods are final, subclasses keep
		// id-only equality.
		if (!(obj instanceof ActivitySet)) {
			return false;
		}
		ActivitySet other = (ActivitySet) obj;
		return new EqualsBuilder().append(this.id, other.id).isEquals();
	}

	public static IActivitySet createInstance(String id, String title, int priority,
			IAggregatedWorkPackage workDemand, AssignmentRestriction assignmentRestriction,
			TimePlanRestriction temporalAssignmentRestriction, String sortKey, int releaseTime) {
		// The demand is always present and there are no tasks, so the minimum-assignment map ends
		// up empty and every activity has an empty task list. Optional.of throws a
		// NullPointerException if workDemand is null.
		return createInstance(id, title, priority, Optional.of(workDemand), assignmentRestriction,
				temporalAssignmentRestriction, sortKey, releaseTime, Lists.<IStageTask> newArrayList());
	}

	public static IActivitySet createInstance(String id, String title, int priority,
			Optional<IAggregatedWorkPackage> directWorkDemand, AssignmentRestriction assignmentRestriction,
			TimePlanRestriction temporalAssignmentRestriction, String sortKey, int releaseTime, List<IStageTask> tasks) {
		LogUtil.debug(LOGGER, "create instance with id: %s", id);

		// The aggregate must exist before the activities are built, because its specified stages
		// decide which activities are created.
		IAggregatedWorkPackage aggregatedWorkDemand = aggregate(directWorkDemand, tasks);
		List<IActivity> activities = createActivities(id, aggregatedWorkDemand, directWorkDemand, tasks);

		IActivitySet instance = new ActivitySet(id, priority, releaseTime, activities, aggregatedWorkDemand,
				temporalAssignmentRestriction, assignmentRestriction, title, sortKey,
				createMinAssignments(tasks, assignmentRestriction));

		LogUtil.debug(LOGGER, "created instance: %s", instance);

		return instance;
	}

	private static LinkedHashMap<Set<IWorkResource>, ? extends PositivePrimitivesMap<IResourceType>> createMinAssignments(
			List<IStageTask> tasks, AssignmentRestriction assignmentRestriction) {

		LinkedHashMap<Set<IWorkResource>, MutablePositivePrimitivesMap<IResourceType>> minAssignmentsMap = Maps
				.newLinkedHashMap();

		for (IStageTask task : tasks) {
			if (!task.getResourceIds().isPresent()) {
				// no minimal assignment restrictions
				continue;
			}

			// Resolves the ids against every pool of the assignment restriction. Tasks whose ids
			// resolve to an equal resource set share one key, and the later task's amounts are
			// merged into that entry through its add method.
			Set<IWorkResource> res = getResources(assignmentRestriction, task.getResourceIds().get());
			insertOrAdd(res, task.getPositiveTypeAmounts(), minAssignmentsMap);
		}

		return minAssignmentsMap;
	}

	private static void insertOrAdd(Set<IWorkResource> resources,
			PositivePrimitivesMap<IResourceType> positiveTypeAmounts,
			LinkedHashMap<Set<IWorkResource>, MutablePositivePrimitivesMap<IResourceType>> minAssignmentsMap) {

		// The first task for a resource set creates the entry, and each later task with the same
		// set goes to the else branch.
		if (!minAssignmentsMap.containsKey(resources)) {
			minAssignmentsMap.put(resources, RmCollectionUtils.newMutablePositiveMap(positiveTypeAmounts));
		} else {
			minAssignmentsMap.get(resources).add(positiveTypeAmounts);
		}

	}

	private static Set<IWorkResource> getResources(AssignmentRestriction assignmentRestriction, Set<String> ids) {
		Set<IWorkResource> resources = Sets.newHashSet();

		// Takes the union over all pools into a hash set, so a resource found in several pools
		// appears once, by its equals, and the set has no order.
		for (IResourcePool pool : assignmentRestriction.getResourcePools()) {
			resources.addAll(RmIdentifiableUtils.getElementsWithIds(ids, pool.getResources()));
		}

		return resources;
	}

	private static IAggregatedWorkPackage aggregate(Optional<IAggregatedWorkPackage> directWorkDemand,
			List<IStageTask> tasks) {
		List<IAggregatedWorkPackage> workPackages = Lists.newArrayList();

		for (IStageTask task : tasks) {
			// A fresh one-entry map per task, so each task becomes its own single-stage aggregated
			// package before everything is merged.
			LinkedHashMap<IProcessingStage, IProcessingStageWorkPackage> map = Maps.newLinkedHashMap();
			map.put(task.getProcessingStage(), task);
			IAggregatedWorkPackage tasksPackage = AggregatedWorkPackage.tryCreateInstance(map).orNull();

			if (tasksPackage != null) {
				workPackages.add(tasksPackage);
			}
		}

		// The direct demand is appended after all task packages, so the merge sees the tasks in
		// list order first.
		if (directWorkDemand.isPresent()) {
			workPackages.add(directWorkDemand.get());
		}

		// The merge, including the stage order of the result, is done by
		// MutableAggregatedWorkPackage; this method only collects its input.
		return MutableAggregatedWorkPackage.createInstance(workPackages).toImmutable();
	}

	private static List<IActivity> createActivities(String id, IAggregatedWorkPackage aggregatedWorkDemand,
			Optional<IAggregatedWorkPackage> workDemand, List<IStageTask> tasks) {
		List<IActivity> activities = Lists.newArrayList();

		List<IProcessingStage> specifiedStages = aggregatedWorkDemand.getSpecifiedStages();
		for (IProcessingStage stage : specifiedStages) {
			Optional<IProcessingStageWorkPackage> activitySetStageDemands = getDirectDemand(workDemand, stage);
			List<IStageTask> stageTasks = getStageSubTasks(tasks, stage);

			// The activity id joins the set id and the stage id with a hyphen; for example, set
			// "S1" and stage "dev" give "S1-dev".
			IActivity activity = new Activity(id + "-" + stage.getId(), stage, activitySetStageDemands, stageTasks);
			activities.add(activity);
		}

		return activities;
	}

	private static Optional<IProcessingStageWorkPackage> getDirectDemand(
			Optional<IAggregatedWorkPackage> workDemand, IProcessingStage stage) {
		// Returns absent when there is no direct demand or when it has nothing for this stage. A
		// stage that comes only from tasks therefore gets an activity without direct demand.
		if (workDemand.isPresent()) {
			return workDemand.get().getWorkPackageForStage(stage);
		}
		return Optional.absent();
	}

	private static List<IStageTask> getStageSubTasks(List<IStageTask> tasks, IProcessingStage stage) {
		List<IStageTask> stageTasks = Lists.newArrayList();

		for (IStageTask task : tasks) {
			// Matches stages by equals, and the tasks keep their list order.
			if (task.getProcessingStage().equals(stage)) {
				stageTasks.add(task);
			}
		}

		return stageTasks;
	}
}
