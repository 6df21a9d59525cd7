/*
 * Holds one finished plan in calendar terms and answers lookups over it. The plan is its version,
 * assignments, annotations, statistics, release intervals and plan start time. Every item, team,
 * release and resource query walks the full assignment set, so each costs time linear in its size.
 * Release start and end come from the interval map instead. Each query returns a new mutable
 * HashSet, which callers may change without touching the plan.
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

import org.joda.time.DateTime;
import org.joda.time.Interval;

@Immutable
class PlanSolution implements IPlanSolution {

	private final Long version;
	private final Set<ISchedulingAssignment> schedulingAssignments;
	private final IScheduleAnnotations scheduleAnnotations;
	private final IScheduleStatistics scheduleStatistics;
	private final long planStartTimestamp;
	/**
	 * Keyed by release id and stored as given, without a copy or wrapper. A release missing from
	 * it has no start or end.
	 */
	private final Map<String, Interval> releaseIntervals;

	PlanSolution(Long version, Set<ISchedulingAssignment> schedulingAssignments,
			IScheduleAnnotations scheduleAnnotations, IScheduleStatistics scheduleStatistics, Map<String, Interval> releaseIntervals, long planStartTimestamp) {
		this.version = version;
		// Read-only view of the caller's set; the set itself is not copied.
		this.schedulingAssignments = Collections.unmodifiableSet(schedulingAssignments);
		this.scheduleAnnotations = scheduleAnnotations;
		this.scheduleStatistics = scheduleStatistics;
		this.releaseIntervals = releaseIntervals;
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
		// A null collection means no teams and gives an empty set, not every item.
		if (teamIds == null) {
			return Sets.newHashSet();
		}
		// Copied into a hash set so that each membership test in the filter takes constant time.
		final Set<String> ids = Sets.newHashSet(teamIds);
		
		// Sets.filter gives a lazy view; the predicate runs only while getItemIds iterates over
		// it.
		Set<ISchedulingAssignment> filteredAssignments = Sets.filter(schedulingAssignments, new Predicate<ISchedulingAssignment>() {

			@Override
			public boolean apply(ISchedulingAssignment input) {
				// For example, with teams [A], the assignments (A, item 1), (B, item 1) and (A,
				// item 2) pass for items 1 and 2, giving {1, 2}.
				return  ids.contains(input.getTeamId()); 
			}
		});
		
		return getItemIds(filteredAssignments);
	}

	/**
	 * Collects the work item id of each assignment, so several assignments of one item give one
	 * entry.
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
		// Same null rule and filtering as the team lookup, but matched on release id.
		if (releaseIds == null) {
			return Sets.newHashSet();
		}
		final Set<String> ids = Sets.newHashSet(releaseIds);
		
		Set<ISchedulingAssignment> filteredAssignments = Sets.filter(schedulingAssignments, new Predicate<ISchedulingAssignment>() {

			@Override
			public boolean apply(ISchedulingAssignment input) {
				return  ids.contains(input.getReleaseId()); 
			}
		});
		
		return getItemIds(filteredAssignments);
	}

	
	
	/**
	 * Get IDs of all releases / episodes in which this item is slated 
	 */
	@Override
	public Set<String> getReleases(String itemId) {
		Set<String> releaseIds = Sets.newHashSet();
		
		for (ISchedulingAssignment assignment : schedulingAssignments) {
			// A null itemId matches nothing, since equals on a non-null id returns false for null.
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
	
	@Override
	public Optional<DateTime> getReleasesStart(String releaseId) {
		// Absent when no interval is stored for this id.
		Interval interval = releaseIntervals.get(releaseId);
		if (interval == null) {
			return Optional.absent();
		}
		return Optional.fromNullable(interval.getStart());
	}

	@Override
	public Optional<DateTime> getReleasesEnd(String releaseId) {
		Interval interval = releaseIntervals.get(releaseId);
		if (interval == null) {
			return Optional.absent();
		}
		return Optional.fromNullable(interval.getEnd());
	}

}
