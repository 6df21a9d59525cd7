/*
 * Read-only result of a roadmap scheduling run: the episode schedules in priority order plus
 * run-level violations and warnings. Its time span is the interval merged from all episode
 * schedules, computed once at construction, and the interval methods delegate to it. The
 * collection getters build unions over the episode schedules on each call.
 */
package com.alnono.roadmap.scheduling.algo.construct;

import com.google.common.base.Optional;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.data.problem.IScheduleViolation;
import com.alnono.roadmap.scheduling.data.solution.IActivitySetSchedule;
import com.alnono.roadmap.scheduling.data.solution.IEpisodeSchedule;
import com.alnono.roadmap.scheduling.data.solution.IRoadmapSchedule;
import com.alnono.roadmap.scheduling.data.solution.IScheduleWarning;
import com.alnono.roadmap.scheduling.data.solution.IUnstructuredItemSchedule;
import com.alnono.roadmap.scheduling.data.solution.IWorkAssignment;
import com.alnono.roadmap.scheduling.util.RmSchedulingUtils;
import com.alnono.util.RmUtils;
import com.alnono.util.function.IIntegerInterval;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

@Immutable
class RoadmapSchedule implements IRoadmapSchedule {

    private final IIntegerInterval activeInterval;
    private final Set<IScheduleViolation> violations;
    private final Set<IScheduleWarning> warnings;
    private final LinkedHashSet<IEpisodeSchedule> episodeSchedules;

    RoadmapSchedule(Set<IScheduleViolation> violations, Set<IScheduleWarning> warnings, LinkedHashSet<IEpisodeSchedule> episodeSchedules) {
	// Start, end, length and containment all come from this one merged interval.
	this.activeInterval = RmUtils.getMergedIntervals(episodeSchedules);
	// Violations and warnings are wrapped as read-only views over the sets given, while the
	// episode schedule set is kept as passed in.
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
    public boolean contains(int value) {
	return activeInterval.contains(value);
    }

    @Override
    public Optional<IIntegerInterval> getOverlappingInterval(IIntegerInterval interval) {
	return activeInterval.getOverlappingInterval(interval);
    }

    @Override
    public Set<IWorkAssignment> getWorkAssignments() {
	// Work assignments are derived from the episode schedules by RmSchedulingUtils on every call.
	return RmSchedulingUtils.getWorkAssignments(episodeSchedules);
    }

    @Override
    public LinkedHashSet<IEpisodeSchedule> getEpisodeSchedulesPrioOrdered() {
	// Returns the stored set itself, whose insertion order is the order in which the schedules
	// were added.
	return episodeSchedules;
    }

    @Override
    public Set<IScheduleViolation> getViolations() {
	return violations;
    }

    @Override
    public Set<IScheduleWarning> getWarnings() {
	// A new set is built on each call from the run-level warnings plus each episode's own, so the
	// caller may change it without touching this object.
	Set<IScheduleWarning> allWarnings = Sets.newHashSet(warnings);
	for (IEpisodeSchedule episodeSchedule : episodeSchedules) {
	    allWarnings.addAll(episodeSchedule.getWarnings());
	}
	return allWarnings;
    }

    @Override
    public Set<IActivitySetSchedule> getActivitySetSchedules() {
	return getActivitySetSchedules(episodeSchedules);
    }

    @Override
    public Set<IUnstructuredItemSchedule> getEpisodeWiseUnstructuredItemSchedules() {
	return getUnstructuredSchedules(episodeSchedules);
    }

    /**
     * Merges each episode's schedules into one unordered set; schedules that compare equal across
     * episodes appear once.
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
