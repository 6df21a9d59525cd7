/*
 * Read-only view of a finished plan: its version, assignments, annotations, statistics and start
 * time, plus lookups between item ids and the team, release and resource ids of their assignments.
 * The team and release lookups accept null.
 */
package com.alnono.roadmap.common.scheduling.retrafo;

import java.util.Collection;
import java.util.Set;

import javax.annotation.Nullable;

public interface IPlanSolution {

    Long getVersion();

    Set<ISchedulingAssignment> getSchedulingAssignments();

    IScheduleAnnotations getScheduleAnnotations();

    IScheduleStatistics getPlanStatistics();

    long getPlanStartTimestamp();

    Set<String> getItemIdsForTeamIds(@Nullable Collection<String> teamIds);

    Set<String> getItemsIdsForReleseIds(@Nullable Collection<String> releaseIds);

    Set<String> getReleases(String itemId);

    Set<String> getTeamIds(String itemId);

    Set<String> getResources(String itemId);

}
