/*
 * Holds one plan's assignments and metadata, and answers queries by scanning the assignment set.
 * The lookups by team or release select matching assignments and collect their work item ids. The
 * per-item lookups collect the release, team or resource ids of every assignment for that item.
 * Each query returns a fresh mutable HashSet, so duplicates collapse: an item with three
 * assignments to one team yields that team id once.
 */
package com.alnono.roadmap.common.scheduling.retrafo;

import com.google.common.base.Predicate;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

@Immutable
class PlanSolution implements IPlanSolution {

    private final Long version;

    private final Set<ISchedulingAssignment> schedulingAssignments;

    private final IScheduleAnnotations scheduleAnnotations;

    private final IScheduleStatistics scheduleStatistics;

    private final long planStartTimestamp;

    PlanSolution(Long version, Set<ISchedulingAssignment> schedulingAssignments, IScheduleAnnotations scheduleAnnotations,
            IScheduleStatistics scheduleStatistics, long planStartTimestamp) {
        this.version = version;
        // unmodifiableSet is a read-only view, not a copy: callers of getSchedulingAssignments
        // cannot change it, but changes the constructor's caller makes to the passed set still
        // show through.
        this.schedulingAssignments = Collections.unmodifiableSet(schedulingAssignments);
        this.scheduleAnnotations = scheduleAnnotations;
        this.scheduleStatistics = scheduleStatistics;
        this.planStartTimestamp = planStartTimestamp;
    }

    @Override
    public Long getVersion() {
        return version;
    }

    @Override
    public Set<ISchedulingAssignment> getSchedulingAssignments() {
        return schedulingAssignments;
    }

    @Override
    public IScheduleAnnotations getScheduleAnnotations() {
        return scheduleAnnotations;
    }

    @Override
    public IScheduleStatistics getPlanStatistics() {
        return scheduleStatistics;
    }

    @Override
    public long getPlanStartTimestamp() {
        return planStartTimestamp;
    }

    @Override
    public Set<String> getItemIdsForTeamIds(@Nullable Collection<String> teamIds) {
        // A null collection yields an empty set rather than an exception; an empty collection ends
        // the same way, because no assignment matches.
        if (teamIds == null) {
            return Sets.newHashSet();
        }
        // The ids are copied into a HashSet so each contains check in the predicate is a hash
        // lookup rather than a scan of the given collection.
        final Set<String> ids = Sets.newHashSet(teamIds);
        // Sets.filter gives a lazy view; the predicate runs while getItemIds iterates it, once per
        // assignment.
        Set<ISchedulingAssignment> filteredAssignments =
                Sets.filter(schedulingAssignments, new Predicate<ISchedulingAssignment>() {

                    @Override
                    public boolean apply(ISchedulingAssignment input) {
                        return ids.contains(input.getTeamId());
                    }

                });

        return getItemIds(filteredAssignments);
    }

    /**
     * Returns the distinct work item ids of the given assignments; e.g. assignments for items A, A
     * and B give {A, B}.
     */
    private Set<String> getItemIds(Set<ISchedulingAssignment> filteredAssignments) {
        Set<String> itemIds = Sets.newHashSet();
        for (ISchedulingAssignment assignment : filteredAssignments) {
            itemIds.add(assignment.getWorkItemId());
        }

        return itemIds;

    }

    @Override
    public Set<String> getItemsIdsForReleseIds(@Nullable Collection<String> releaseIds) {
        if (releaseIds == null) {
            return Sets.newHashSet();
        }
        final Set<String> ids = Sets.newHashSet(releaseIds);
        Set<ISchedulingAssignment> filteredAssignments =
                Sets.filter(schedulingAssignments, new Predicate<ISchedulingAssignment>() {

                    @Override
                    public boolean apply(ISchedulingAssignment input) {
                        return ids.contains(input.getReleaseId());
                    }
                });

        return getItemIds(filteredAssignments);
    }

    @Override
    public Set<String> getReleases(String itemId) {
        Set<String> releaseIds = Sets.newHashSet();

        for (ISchedulingAssignment assignment : schedulingAssignments) {
            // The comparison is assignment id equals itemId, so a null itemId matches no
            // assignment.
            if (assignment.getWorkItemId().equals(itemId)) {
                releaseIds.add(assignment.getReleaseId());
            }
        }

        return releaseIds;
    }

    @Override
    public Set<String> getTeamIds(String itemId) {
        Set<String> teamIds = Sets.newHashSet();

        for (ISchedulingAssignment assignment : schedulingAssignments) {
            if (assignment.getWorkItemId().equals(itemId)) {
                teamIds.add(assignment.getTeamId());
            }
        }
        return teamIds;

    }

    @Override
    public Set<String> getResources(String itemId) {

        Set<String> resourceIds = Sets.newHashSet();
        for (ISchedulingAssignment assignment : schedulingAssignments) {
            if (assignment.getWorkItemId().equals(itemId)) {
                resourceIds.add(assignment.getResourceId());
            }
        }
        return resourceIds;
    }
}
