/*
 * Read-only view of a solved plan: its scheduling version, assignments, annotations, statistics
 * and start timestamp. It also offers lookups from an item to its releases, teams and resources,
 * and from team or release ids to item ids; those two id lookups accept null.
 */
package com.alnono.roadmap.common.scheduling.retrafo;

import com.google.common.base.Optional;

import java.util.Collection;
import java.util.Set;

import javax.annotation.Nullable;

import org.joda.time.Interval;

public interface IPlanSolution
{

	Long getSchedulingVersion();

	Set<ISchedulingAssignment> getSchedulingAssignments();

	IScheduleAnnotations getScheduleAnnotations();

	IScheduleStatistics getPlanStatistics();

	long getPlanStartTimestamp();

	Set<String> getItemIdsForTeamIds(@Nullable Collection<String> teamIds);

	Set<String> getItemsIdsForReleseIds(@Nullable Collection<String> releaseIds);

	Set<String> getReleases(String itemId);

	Set<String> getTeamIds(String itemId);

	Set<String> getResources(String itemId);

	Optional<Interval> getReleaseInterval(String releaseId);

}
