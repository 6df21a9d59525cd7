/*
 * Immutable-annotated IPlanSolution that stores a solved plan's assignments, annotations,
 * statistics, release intervals and start timestamp. It answers item, team, release and resource
 * lookups by scanning the assignment set on every call, so each query costs one pass over all
 * assignments. Lookups return new mutable HashSets, so callers may change the results without
 * affecting the stored data.
 */
package com.alnono.roadmap.common.scheduling.retrafo;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import org.joda.time.Interval;

@Immutable
class PlanSolution implements IPlanSolution
{

    private final Long schedulingVersion;

    private final Set<ISchedulingAssignment> schedulingAssignments;

    private final IScheduleAnnotations scheduleAnnotations;

    private final IScheduleStatistics scheduleStatistics;

    private final long planStartTimestamp;

    /**
     * Maps a release id to its interval; read only by getReleaseInterval and stored as passed in.
     */
    private final Map<String, Interval> releaseIntervals;

    PlanSolution(Long schedulingVersion, Set<ISchedulingAssignment> schedulingAssignments,
            IScheduleAnnotations scheduleAnnotations, IScheduleStatistics scheduleStatistics,
            Map<String, Interval> releaseIntervals, long planStartTimestamp)
    {
        this.schedulingVersion = schedulingVersion;
        // An unmodifiable view rather than a copy: callers of getSchedulingAssignments cannot
        // change the set, but later changes to the set passed in still show here.
        this.schedulingAssignments = Collections.unmodifiableSet(schedulingAssignments);
        this.scheduleAnnotations = scheduleAnnotations;
        this.scheduleStatistics = scheduleStatistics;
        this.releaseIntervals = releaseIntervals;
        this.planStartTimestamp = planStartTimestamp;
    }

    @Override
    public Long getSchedulingVersion()
    {
        return schedulingVersion;
    }

    @Override
    public Set<ISchedulingAssignment> getSchedulingAssignments()
    {
        return schedulingAssignments;
    }

    @Override
    public IScheduleAnnotations getScheduleAnnotations()
    {
        return scheduleAnnotations;
    }

    @Override
    public IScheduleStatistics getPlanStatistics()
    {
        return scheduleStatistics;
    }

    @Override
    public long getPlanStartTimestamp()
    {
        return planStartTimestamp;
    }

    @Override
    public Set<String> getItemIdsForTeamIds(@Nullable Collection<String> teamIds)
    {
        if (teamIds == null)
        {
            return Sets.newHashSet();
        }
        // Copied into a HashSet so that each membership check in the predicate is a hash lookup,
        // whatever the caller's collection type.
        final Set<String> ids = Sets.newHashSet(teamIds);
        // Sets.filter returns a lazy view; the predicate runs once per assignment while getItemIds
        // iterates it.
        Set<ISchedulingAssignment> filteredAssignments = Sets.filter(schedulingAssignments, new Predicate<ISchedulingAssignment>()
        {
            @Override
            public boolean apply(ISchedulingAssignment input)
            {
                return ids.contains(input.getTeamId());
            }
        });
        return getItemIds(filteredAssignments);
    }

    /**
     * Collects the distinct work item ids of the given assignments.
     */
    private Set<String> getItemIds(Set<ISchedulingAssignment> filteredAssignments)
    {
        Set<String> itemIds = Sets.newHashSet();
        for (ISchedulingAssignment assignment : filteredAssignments)
        {
            itemIds.add(assignment.getWorkItemId());
        }
        return itemIds;
    }

    @Override
    public Set<String> getItemsIdsForReleseIds(@Nullable Collection<String> releaseIds)
    {
        if (releaseIds == null)
        {
            return Sets.newHashSet();
        }
        final Set<String> ids = Sets.newHashSet(releaseIds);
        Set<ISchedulingAssignment> filteredAssignments = Sets.filter(schedulingAssignments, new Predicate<ISchedulingAssignment>()
        {
            @Override
            public boolean apply(ISchedulingAssignment input)
            {
                return ids.contains(input.getReleaseId());
            }
        });
        return getItemIds(filteredAssignments);
    }

    @Override
    public Set<String> getReleases(String itemId)
    {
        Set<String> releaseIds = Sets.newHashSet();
        for (ISchedulingAssignment assignment : schedulingAssignments)
        {
            if (assignment.getWorkItemId().equals(itemId))
            {
                releaseIds.add(assignment.getReleaseId());
            }
        }
        return releaseIds;
    }

    @Override
    public Set<String> getTeamIds(String itemId)
    {
        Set<String> teamIds = Sets.newHashSet();
        for (ISchedulingAssignment assignment : schedulingAssignments)
        {
            if (assignment.getWorkItemId().equals(itemId))
            {
                teamIds.add(assignment.getTeamId());
            }
        }
        return teamIds;
    }

    @Override
    public Set<String> getResources(String itemId)
    {
        Set<String> resourceIds = Sets.newHashSet();
        for (ISchedulingAssignment assignment : schedulingAssignments)
        {
            if (assignment.getWorkItemId().equals(itemId))
            {
                resourceIds.add(assignment.getResourceId());
            }
        }
        return resourceIds;
    }

    @Override
    public Optional<Interval> getReleaseInterval(String releaseId)
    {
        Interval interval = releaseIntervals.get(releaseId);
        if (interval == null)
            return Optional.absent();
        return Optional.fromNullable(interval);
    }

}
