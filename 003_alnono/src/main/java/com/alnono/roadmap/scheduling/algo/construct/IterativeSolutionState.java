/*
 * Collects the outcome of an iterative scheduling run: the episodes in the order they were first
 * met, the activity-set and unstructured-item schedules filed per episode, and the violations and
 * warnings gathered along the way. Callers register episodes with addIfNotKnown and add results or
 * problems as they go. RoadmapScheduleCreator then reads the getters to build one episode schedule
 * per ordered episode.
 */
package com.alnono.roadmap.scheduling.algo.construct;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.data.problem.DependencyViolation;
import com.alnono.roadmap.scheduling.data.problem.IScheduleViolation;
import com.alnono.roadmap.scheduling.data.solution.IActivitySetSchedule;
import com.alnono.roadmap.scheduling.data.solution.IScheduleWarning;
import com.alnono.roadmap.scheduling.data.solution.IUnstructuredItemSchedule;
import com.alnono.roadmap.scheduling.data.time.IEpisode;
import com.alnono.util.RmUtils;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

class IterativeSolutionState {

    /**
     * Insertion order is the order in which episodes later become episode schedules; each episode
     * is kept once.
     */
    private final LinkedHashSet<IEpisode> orderedProjectEpisodes;
    /**
     * An episode with no recorded schedule has no key here; the getters turn that case into an
     * empty set.
     */
    private final Map<IEpisode, Set<IActivitySetSchedule>> activitySetSchedules;
    private final Map<IEpisode, Set<IUnstructuredItemSchedule>> itemSchedules;
    private final Set<IScheduleViolation> violations;
    private final Set<IScheduleWarning> warnings;

    IterativeSolutionState() {
	this.orderedProjectEpisodes = Sets.newLinkedHashSet();
	this.activitySetSchedules = Maps.newHashMap();
	this.itemSchedules = Maps.newHashMap();
	this.violations = Sets.newHashSet();
	this.warnings = Sets.newHashSet();
    }

    void addIfNotKnown(IEpisode nextEpisode) {
	if (!orderedProjectEpisodes.contains(nextEpisode)) {
	    orderedProjectEpisodes.add(nextEpisode);
	}
    }

    void addActivitySetSchedule(@Nullable IActivitySetSchedule schedule, IEpisode nextEpisode) {
	if (schedule != null) {
	    RmUtils.addToKeyedSets(activitySetSchedules, nextEpisode, schedule);
	    // Warnings carried by an accepted schedule are lifted into the run-wide warning set; a
	    // null schedule adds neither a schedule nor warnings.
	    warnings.addAll(schedule.getWarnings());
	}
    }

    void addViolations(IScheduleViolation baseViolation, Set<String> dependeeIds) {
	// One DependencyViolation is recorded per dependee id, then the base violation itself; an
	// empty id set records only the base violation.
	for (String dependeeId : dependeeIds) {
	    violations.add(new DependencyViolation(dependeeId));
	}
	violations.add(baseViolation);
    }

    void addUnstructuredItemResult(@Nullable IUnstructuredItemSchedule schedule, IEpisode nextEpisode) {
	if (schedule != null) {
	    RmUtils.addToKeyedSets(itemSchedules, nextEpisode, schedule);
	}
    }

    void addWarning(IScheduleWarning warning, Set<String> dependeeIds) {
	// Unlike the warning itself, the dependee ids end up in the violation set, not in the
	// warnings.
	for (String dependeeId : dependeeIds) {
	    // add as violation instead
	    violations.add(new DependencyViolation(dependeeId));
	}
	warnings.add(warning);

    }

    LinkedHashSet<IEpisode> getOrderedEpisodes() {
	return orderedProjectEpisodes;
    }

    Set<IActivitySetSchedule> getActivitySetSchedules(IEpisode episode) {
	// A missing episode yields a fresh empty set, while a known episode yields the stored set
	// itself, so changes to it show up in this state.
	if (!activitySetSchedules.containsKey(episode)) {
	    return Sets.newHashSet();
	}
	return activitySetSchedules.get(episode);
    }

    Set<IUnstructuredItemSchedule> getItemSchedules(IEpisode episode) {
	if (!itemSchedules.containsKey(episode)) {
	    return Sets.newHashSet();
	}
	return itemSchedules.get(episode);
    }

    Set<IScheduleViolation> getViolations() {
	return violations;
    }

    Set<IScheduleWarning> getWarnings() {
	return warnings;
    }

    static IterativeSolutionState createInstance() {
	return new IterativeSolutionState();
    }
}
