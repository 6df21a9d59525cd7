/*
 * Holds the demand of one processing stage: an optional stage work package plus a list of stage
 * tasks. The constructor adds the per-type amounts of both into overallDemand once, and getAmount,
 * getResourceTypes and getOverallDemand all read that stored map. getPositiveTypeAmounts reports
 * only the package's own amounts. Equality and hash code depend on the id alone.
 */
package com.alnono.roadmap.scheduling.data.work;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.alnono.roadmap.scheduling.data.processing.IProcessingStage;
import com.alnono.util.collection.MutablePositivePrimitivesMap;
import com.alnono.util.collection.PositivePrimitivesMap;
import com.alnono.util.collection.RmCollectionUtils;

import java.util.List;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * An activity falls in one processing stage and combines an optional stage work package with a list of stage tasks.
 */
@Immutable
public class Activity implements IActivity {

	private final String id;
	private final IProcessingStageWorkPackage activityDemand;
	private final List<IStageTask> subTasks;
	private final PositivePrimitivesMap<IResourceType> overallDemand;
	private final IProcessingStage stage;

	public Activity(String id, IProcessingStageWorkPackage activityDemand) {
		// The stage is read from the package, so activityDemand must not be null here; a fresh
		// empty task list is passed on.
		this(id, activityDemand.getProcessingStage(), Optional.of(activityDemand), Lists.<IStageTask> newArrayList());
	}

	public Activity(String id, IProcessingStage stage, Optional<IProcessingStageWorkPackage> activityDemand, List<IStageTask> subTasks) {
		super();
		this.id = Preconditions.checkNotNull(id, "id must not be null");
		// An absent package is kept as null, which getPositiveTypeAmounts checks for.
		this.activityDemand = activityDemand.orNull();
		this.subTasks = Preconditions.checkNotNull(subTasks, "subtask list must not be null");
		this.stage = stage;

		// pre-calculate
		overallDemand = calculateOverallDemand(activityDemand, subTasks);
	}

	/**
	 * Adds the package's amounts, if there is one, and then each task's amounts into one map. With
	 * no package and no tasks the result is an empty map.
	 */
	private PositivePrimitivesMap<IResourceType> calculateOverallDemand(Optional<IProcessingStageWorkPackage> activityDemand, List<IStageTask> subTasks) {
		MutablePositivePrimitivesMap<IResourceType> sum = RmCollectionUtils.newMutablePositiveMap();

		if (activityDemand.isPresent()) {
			sum.add(activityDemand.get().getPositiveTypeAmounts());
		}

		for (IStageTask subTask : subTasks) {
			sum.add(subTask.getPositiveTypeAmounts());
		}

		return sum;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public IProcessingStage getProcessingStage() {
		return stage;
	}

	@Override
	public float getAmount() {
		// This total includes the subtasks' amounts, unlike getPositiveTypeAmounts.
		return overallDemand.getValueSum();
	}

	@Override
	public Set<IResourceType> getResourceTypes() {
		return overallDemand.keySet();
	}

	@Override
	public PositivePrimitivesMap<IResourceType> getPositiveTypeAmounts() {
		// Without a package this builds a new empty map on each call rather than returning a
		// shared one.
		return activityDemand != null ? activityDemand.getPositiveTypeAmounts() : RmCollectionUtils.<IResourceType> newMutablePositiveMap();
	}

	@Override
	public List<IStageTask> getStageTasks() {
		// Returns the list given to the constructor without copying it, so overallDemand does not
		// follow later changes to that list.
		return subTasks;
	}

	@Override
	public PositivePrimitivesMap<IResourceType> getOverallDemand() {
		return overallDemand;
	}

	@Override
	public String toString() {
		return "Activity [id=" + id + "]";
	}

	@Override
	public final int hashCode() {
		// Only the id counts, which keeps hashCode consistent with equals.
		return new HashCodeBuilder().append(id).toHashCode();
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj == null) {
			return false;
		}

		if (!(obj instanceof Activity)) {
			return false;
		}

		Activity other = (Activity) obj;

		// Two activities with the same id are equal even if their stage or demand differ.
		return new EqualsBuilder().append(this.id, other.id).isEquals();
	}

}
