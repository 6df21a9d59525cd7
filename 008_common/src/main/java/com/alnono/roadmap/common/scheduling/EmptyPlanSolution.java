/*
 * Supplies a plan solution with nothing scheduled for a given plan: no assignments, annotations,
 * statistics or item lookups, and only the plan's scheduling version. Calculation wraps it into a
 * REST solution when a plan has no estimated work items, so such a plan ends in the done state
 * instead of an error. Each set getter builds a new empty HashSet on every call, so a caller that
 * adds to one changes nothing that later callers see.
 */
package com.alnono.roadmap.common.scheduling;

import com.google.common.base.Optional;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.plans.SchedulingPlan;
import com.alnono.roadmap.common.scheduling.retrafo.IPlanSolution;
import com.alnono.roadmap.common.scheduling.retrafo.IReleaseStatistics;
import com.alnono.roadmap.common.scheduling.retrafo.IScheduleAnnotations;
import com.alnono.roadmap.common.scheduling.retrafo.IScheduleStatistics;
import com.alnono.roadmap.common.scheduling.retrafo.ISchedulingAssignment;
import com.alnono.roadmap.common.scheduling.retrafo.ISprintData;
import com.alnono.roadmap.scheduling.data.problem.IScheduleViolation;
import com.alnono.roadmap.scheduling.data.solution.IScheduleWarning;

import java.util.Collection;
import java.util.Set;

import javax.annotation.Nullable;

import org.joda.time.Interval;

public class EmptyPlanSolution implements IPlanSolution {

	/**
	 * Read only for its scheduling version; a null plan makes getSchedulingVersion throw a
	 * NullPointerException.
	 */
	private final SchedulingPlan plan;

	/**
	 * One instance per solution, reporting no violations and no warnings through fresh sets.
	 */
	private final IScheduleAnnotations annotations = new IScheduleAnnotations() {

		@Override
		public Set<IScheduleViolation> getViolations() {
			return Sets.newHashSet();
		}

		@Override
		public Set<IScheduleWarning> getWarnings() {
			return Sets.newHashSet();
		}

	};

	private final IScheduleStatistics statistics = new IScheduleStatistics() {

		@Override
		public Set<ISprintData> getSprintStatistics() {
			return Sets.newHashSet();
		}

		@Override
		public Set<IReleaseStatistics> getReleaseStatistics() {
			return Sets.newHashSet();
		}
	};

	public EmptyPlanSolution(SchedulingPlan plan) {
		this.plan = plan;
	}

	@Override
	public Long getSchedulingVersion() {
		return plan.getSchedulingVersion();
	}

	@Override
	public Set<ISchedulingAssignment> getSchedulingAssignments() {
		return Sets.newHashSet();
	}

	@Override
	public IScheduleAnnotations getScheduleAnnotations() {
		return annotations;
	}

	@Override
	public IScheduleStatistics getPlanStatistics() {
		return statistics;
	}

	@Override
	public long getPlanStartTimestamp() {
		// Returns 0 whatever the plan holds; the plan itself is not consulted here.
		return 0;
	}

	@Override
	public Set<String> getItemIdsForTeamIds(@Nullable Collection<String> teamIds) {
		// Accepts null or any ids and ignores them.
		return Sets.newHashSet();
	}

	@Override
	public Set<String> getItemsIdsForReleseIds(@Nullable Collection<String> releaseIds) {
		return Sets.newHashSet();
	}

	@Override
	public Set<String> getReleases(String itemId) {
		return Sets.newHashSet();
	}

	@Override
	public Set<String> getTeamIds(String itemId) {
		return Sets.newHashSet();
	}

	@Override
	public Set<String> getResources(String itemId) {
		return Sets.newHashSet();
	}

	@Override
	public Optional<Interval> getReleaseInterval(String releaseId) {
		// Absent for every release id, including unknown or null ones.
		return Optional.absent();
	}
}
