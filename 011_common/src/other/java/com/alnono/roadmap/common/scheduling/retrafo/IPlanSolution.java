package com.alnono.roadmap.common.scheduling.retrafo;

import com.google.common.base.Optional;

import java.util.Collection;
import java.util.Set;

import javax.annotation.Nullable;

import org.joda.time.DateTime;

/**
 * Represents a solution in user context. (Not available in the scheduling "space" of "integer times".)
 * 
 *
 */
public interface IPlanSolution {

	/**
	 * A roadmap version.
	 * 
	 */
	Long getVersion();

	Set<ISchedulingAssignment> getSchedulingAssignments();

	IScheduleAnnotations getScheduleAnnotations();

	IScheduleStatistics getPlanStatistics();

	/**
	 * Returns UTC timestamp
	 */
	long getPlanStartTimestamp();

	/**
	 * A null collection yields an empty set. Otherwise the result holds each item with at least
	 * one assignment to any of the given teams.
	 */
	Set<String> getItemIdsForTeamIds(@Nullable Collection<String> teamIds);

	Set<String> getItemsIdsForReleseIds(@Nullable Collection<String> releaseIds);

	Set<String> getReleases(String itemId);

	Set<String> getTeamIds(String itemId);

	Set<String> getResources(String itemId);

	/**
	 * Absent for an unknown release id, including releases dropped for having zero length.
	 */
	Optional<DateTime> getReleasesStart(String releaseId);

	Optional<DateTime> getReleasesEnd(String releaseId);

}
