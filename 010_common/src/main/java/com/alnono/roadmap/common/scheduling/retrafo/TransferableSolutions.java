/*
 * Rebuilds each assignment from its transferable form and collects the calculated interval of
 * every release across all streams. Both are then handed to PlanSolution together with the version
 * and the plan start timestamp.
 */
package com.alnono.roadmap.common.scheduling.retrafo;

import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.rest.entities.scheduling.RestReleaseEntry;
import com.alnono.roadmap.common.rest.entities.scheduling.RestSchedulingAssignment;
import com.alnono.roadmap.common.rest.entities.scheduling.RestSchedulingSolution;
import com.alnono.roadmap.common.rest.entities.scheduling.RestStreamEntry;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.joda.time.Interval;

/**
 * Reads a plan solution back from its transferable form, which holds its assignments and the
 * calculated release intervals; annotations, statistics and sprint indexes are not held there.
 */
public final class TransferableSolutions {

    private TransferableSolutions() {
    }

    public static IPlanSolution toPlanSolution(RestSchedulingSolution solution) {
        Set<ISchedulingAssignment> assignments = Sets.newHashSet();
        for (RestSchedulingAssignment assignment : solution.getAssignments()) {
            // The team id is the first id returned for this single resource, or null when none is
            // returned.
            String resourceId = assignment.getResourceId();
            // the first id is the item worked on: its story, else its epic
            assignments.add(new SchedulingAssignment(
                    Iterables.getFirst(solution.getTeamIdsForResources(Collections.singleton(resourceId)), null),
                    resourceId, Iterables.getFirst(assignment.getWorkItemIds(), null), assignment.getSkillId(),
                    assignment.getReleaseId(), assignment.getWorkload(),
                    new Interval(assignment.getStart(), assignment.getEnd()), -1));
        }
        // A release without a calculated interval gets no entry. A release id seen twice keeps the
        // interval read last.
        Map<String, Interval> releaseIntervals = Maps.newHashMap();
        for (RestStreamEntry stream : solution.getStreams()) {
            for (RestReleaseEntry release : stream.getReleases()) {
                if (release.getCalculatedInterval() != null) {
                    releaseIntervals.put(release.getId(), new Interval(release.getCalculatedInterval().getStart(),
                            release.getCalculatedInterval().getEnd()));
                }
            }
        }
        // The two null arguments fill the places for which the transferable form holds no data.
        return new PlanSolution(solution.getVersion(), assignments, null, null, releaseIntervals,
                solution.getPlanStartTimestamp());
    }
}
