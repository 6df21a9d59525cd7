/*
 * Builds an immutable set of activities by splitting an aggregated work package into one activity
 * per specified processing stage, keeping the order in which the work package lists its stages.
 * The static factory derives the activities first and then passes them, with the scheduling
 * attributes, to the constructor. Identity rests on the id alone, so two sets with the same id but
 * different groups or activities are equal.
 */
package com.alnono.roadmap.scheduling.data.work;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.alnono.roadmap.scheduling.data.assignment.AssignmentRestriction;
import com.alnono.roadmap.scheduling.data.processing.IProcessingStage;

import java.util.Collections;
import java.util.List;

import javax.annotation.concurrent.Immutable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * A group of activities with a specified execution order.
 *
 */
@Immutable
public class ActivitySet extends AbstractProcessingItem implements IActivitySet {

    private static final Log LOGGER = Log.with(ActivitySet.class);

    private final List<IActivity> priorizedActivities;

    private final String groupId;

    /**
     * Package-private, so outside code builds instances through createInstance. A null group id or
     * activity list fails with a NullPointerException.
     */
    ActivitySet(String id, String groupId, int priority, int releaseTime, List<IActivity> priorizedActivities,
            IAggregatedWorkPackage workDemand, TimePlanRestriction temporalAssignmentRestriction,
            AssignmentRestriction assignmentRestriction, String title, String sortKey) {
        super(id, title, priority, releaseTime, workDemand, assignmentRestriction, temporalAssignmentRestriction,
                sortKey);

        Preconditions.checkNotNull(groupId, "group id must not be null");
        Preconditions.checkNotNull(priorizedActivities, "activities must not be null");

        this.groupId = groupId;
        // The unmodifiable wrapper is a view, so later changes to the caller's list still show
        // through it.
        this.priorizedActivities = Collections.unmodifiableList(priorizedActivities);
    }

    @Override
    public List<IActivity> getPriorizedActivities() {
        return priorizedActivities;
    }

    @Override
    public ProcessingItemType getProcessingItemType() {
        return ProcessingItemType.ActivitySet;
    }

    @Override
    public String getGroupId() {
        return groupId;
    }

    @Override
    public String toString() {
        return "ActivitySet [groupId=" + groupId + ", title=" + title + "]";
    }

    @Override
    public final int hashCode() {
        // Hashes only the id, which matches equals.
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

        // A subclass instance with the same id also counts as equal. Both methods are final, so no
        // subclass can change this.
        if (!(obj instanceof ActivitySet)) {
            return false;
        }

        ActivitySet other = (ActivitySet) obj;
        return new EqualsBuilder().append(this.id, other.id).isEquals();
    }

    public static IActivitySet createInstance(String id, String groupId, String title, int priority,
            IAggregatedWorkPackage workDemand, AssignmentRestriction assignmentRestriction,
            TimePlanRestriction temporalAssignmentRestriction, String sortKey, int releaseTime) {
        LOGGER.debug("create instance with id: {}", id);
        List<IActivity> activities = createActivities(id, workDemand);

        IActivitySet instance = new ActivitySet(id, groupId, priority, releaseTime, activities, workDemand,
                temporalAssignmentRestriction, assignmentRestriction, title, sortKey);
        LOGGER.debug("created instance: {}", instance);
        return instance;
    }

    /**
     * The activities follow the order of getSpecifiedStages.
     */
    private static List<IActivity> createActivities(String id, IAggregatedWorkPackage workDemand) {
        List<IActivity> activities = Lists.newArrayList();

        List<IProcessingStage> specifiedStages = workDemand.getSpecifiedStages();
        for (IProcessingStage stage : specifiedStages) {
            // get() expects a work package for every specified stage.
            IProcessingStageWorkPackage stageDemands = workDemand.getWorkPackageForStage(stage).get();
            // Each activity id is the set id, a hyphen and the stage id. For example, set "A1"
            // with stage "dev" gives "A1-dev".
            IActivity activity = new Activity(id + "-" + stage.getId(), stageDemands);
            activities.add(activity);
        }

        return activities;
    }

}
