/*
 * Holds the result of a roadmap scheduling run: the episode schedules in priority order, the
 * activity-set and unstructured-item schedules gathered from them, the violations and warnings,
 * and one active interval merged from all episodes. createFromSolution builds it. On the way it
 * compares each scheduled item's interval with those of its scheduled transitive prerequisites,
 * and adds an IgnoredDependencyWarning to the caller's warning set for each item that starts too
 * early. Interval queries go to the active interval, and work assignments are worked out from the
 * episodes on each call.
 */
package com.alnono.roadmap.scheduling.data.solution;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.algo.construct.episode.IEpisodeSchedule;
import com.alnono.roadmap.scheduling.data.dep.IDependencyDefinition;
import com.alnono.roadmap.scheduling.data.problem.IRoadmapProblem;
import com.alnono.roadmap.scheduling.data.problem.IScheduleViolation;
import com.alnono.roadmap.scheduling.data.processing.IProcessingDefinition;
import com.alnono.roadmap.scheduling.data.work.IProcessingItem;
import com.alnono.roadmap.scheduling.util.RmSchedulingUtils;
import com.alnono.util.RmIdentifiableUtils;
import com.alnono.util.RmUtils;
import com.alnono.util.function.IIntegerInterval;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

@Immutable
public class RoadmapSchedule implements IRoadmapSchedule {

	private final IIntegerInterval activeInterval;
	private final Set<IActivitySetSchedule> activitySetSchedules;
	private final Set<IUnstructuredItemSchedule> unstructuredItemSchedules;
	private final Set<IScheduleViolation> violations;
	private final Set<IScheduleWarning> warnings;
	/**
	 * Stored without an unmodifiable wrapper, since the getter has to return a LinkedHashSet whose
	 * iteration order is the priority order; callers can therefore change this set.
	 */
	private final LinkedHashSet<IEpisodeSchedule> episodeSchedules;

	RoadmapSchedule(final IIntegerInterval activeInterval, final Set<IActivitySetSchedule> activitySetSchedules,
			final Set<IUnstructuredItemSchedule> unstructuredItemSchedules, final Set<IScheduleViolation> violations,
			final Set<IScheduleWarning> warnings, final LinkedHashSet<IEpisodeSchedule> episodeSchedules) {
		this.activeInterval = activeInterval;
		// These are read-only views, not copies: writes through the getters fail, but later
		// changes to the passed sets still show through.
		this.activitySetSchedules = Collections.unmodifiableSet(activitySetSchedules);
		this.unstructuredItemSchedules = Collections.unmodifiableSet(unstructuredItemSchedules);
		this.violations = Collections.unmodifiableSet(violations);
		this.warnings = Collections.unmodifiableSet(warnings);
		this.episodeSchedules = episodeSchedules;
	}

	@Override
	public int getStart() {
		return activeInterval.getStart();
	}

	@Override
	public int getEnd() {
		return activeInterval.getEnd();
	}

	@Override
	public int getLength() {
		return activeInterval.getLength();
	}

	@Override
	public boolean contains(final int value) {
		return activeInterval.contains(value);
	}

	@Override
	public Optional<IIntegerInterval> getOverlappingInterval(final IIntegerInterval interval) {
		return activeInterval.getOverlappingInterval(interval);
	}

	@Override
	public Set<IWorkAssignment> getWorkAssignments() {
		// Recomputed from the episode schedules on each call rather than cached.
		return RmSchedulingUtils.getWorkAssignments(episodeSchedules);
	}

	@Override
	public LinkedHashSet<IEpisodeSchedule> getEpisodeSchedulesPrioOrdered() {
		return episodeSchedules;
	}

	@Override
	public Set<IScheduleViolation> getViolations() {
		return violations;
	}

	@Override
	public Set<IScheduleWarning> getWarnings() {
		return warnings;
	}

	@Override
	public Set<IActivitySetSchedule> getActivitySetSchedules() {
		return activitySetSchedules;
	}

	@Override
	public Set<IUnstructuredItemSchedule> getEpisodeWiseUnstructuredItemSchedules() {
		return unstructuredItemSchedules;
	}

	public static IRoadmapSchedule createFromSolution(final LinkedHashSet<IEpisodeSchedule> solutions,
			final Set<IScheduleViolation> violations, final Set<IScheduleWarning> warnings, final IRoadmapProblem problem) {
		// Each episode schedule acts as an interval here, and their merge becomes the schedule's
		// active interval.
		IIntegerInterval interval = RmUtils.getMergedIntervals(solutions);
		Set<IActivitySetSchedule> allActivitySetSchedules = getActivitySetSchedules(solutions);
		Set<IUnstructuredItemSchedule> allUnstrucutredSchedules = getUnstructuredSchedules(solutions);

		// Maps each scheduled item's id to its interval. Unstructured entries are put last, so if
		// an id appears both as an activity set and as an unstructured item, the unstructured
		// interval is the one kept.
		Map<String, IIntegerInterval> map = Maps.newHashMap();
		map.putAll(RmIdentifiableUtils.createIdMap(allActivitySetSchedules));
		map.putAll(getMergedUnstructured(allUnstrucutredSchedules));

		List<IProcessingItem> items = problem.getBacklog().getProcessingItems();
		IDependencyDefinition dependencyDefinition = problem.getBacklog().getDependencyDefinition();
		// Backlog items with no schedule are skipped, as are prerequisites with no schedule. The
		// break stops at the first prerequisite that starts too late, so each item gets at most
		// one warning.
		for (IProcessingItem item : items) {
			IIntegerInterval itemInterval = map.get(item.getId());
			if (itemInterval == null) {
				continue;
			}
			Set<IProcessingItem> transitivePrerequisites = dependencyDefinition.getTransitivePrerequisites(item);
			for (IProcessingItem prerequisite : transitivePrerequisites) {
				IIntegerInterval prerequisiteInterval = map.get(prerequisite.getId());
				if (prerequisiteInterval == null) {
					continue;
				}
				if (hasIgnoredDependency(itemInterval, prerequisiteInterval, problem.getProcessingDefinition())) {
					// This writes into the caller's warnings set, so that set must be mutable; the
					// same set is then stored in the schedule.
					warnings.add(new IgnoredDependencyWarning(item));
					break;
				}
			}
		}

		return new RoadmapSchedule(
			interval,
			allActivitySetSchedules,
			allUnstrucutredSchedules,
			violations,
			warnings,
			solutions
		);
	}

	/**
	 * 
	 * @return whether the item starts before its prerequisite starts (if synchronized dependee start is enabled) or
	 *         before the prerequisite ends (otherwise)
	 */
	private static boolean hasIgnoredDependency(IIntegerInterval itemInterval, IIntegerInterval prerequisiteInterval,
			IProcessingDefinition processingDefinition) {
		// Example: item [3,8] and prerequisite [2,5]. With synchronized start the test is 3 < 2,
		// which is false, so there is no warning. Otherwise the test is 3 < 5, which is true, so
		// the dependency counts as ignored.
		if (processingDefinition.isSyncDependeeStartEnabled()) {
			return itemInterval.getStart() < prerequisiteInterval.getStart();
		} else {
			return itemInterval.getStart() < prerequisiteInterval.getEnd();
		}
	}

	/**
	 * One item can have one unstructured schedule per episode, so entries are grouped by id. A
	 * repeated id is merged with the interval held so far, so the pieces of one id from two
	 * episodes end up as a single entry.
	 */
	private static Map<String, IIntegerInterval> getMergedUnstructured(
			Set<IUnstructuredItemSchedule> allUnstrucutredSchedules) {
		Map<String, IIntegerInterval> map = Maps.newHashMap();
		for (IUnstructuredItemSchedule entry : allUnstrucutredSchedules) {
			String id = entry.getId();
			if (!map.containsKey(id)) {
				map.put(id, entry);
			} else {
				map.put(id, RmUtils.getMergedIntervals(Lists.newArrayList(new IIntegerInterval[] { map.get(id), entry })));
			}
		}
		return map;
	}

	/**
	 * A plain union across episodes: the hash set drops the episode order, and equal schedules
	 * collapse into one.
	 */
	private static Set<IUnstructuredItemSchedule> getUnstructuredSchedules(LinkedHashSet<IEpisodeSchedule> solutions) {
		Set<IUnstructuredItemSchedule> union = Sets.newHashSet();
		for (IEpisodeSchedule episode : solutions) {
			union.addAll(episode.getUnstructuredItemSchedules());
		}
		return union;
	}

	private static Set<IActivitySetSchedule> getActivitySetSchedules(LinkedHashSet<IEpisodeSchedule> solutions) {
		Set<IActivitySetSchedule> union = Sets.newHashSet();
		for (IEpisodeSchedule episode : solutions) {
			union.addAll(episode.getActivitySetSchedules());
		}
		return union;
	}
	
	
}
