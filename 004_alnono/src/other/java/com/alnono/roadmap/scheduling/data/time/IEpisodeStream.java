package com.alnono.roadmap.scheduling.data.time;

import com.google.common.base.Optional;
import com.alnono.util.IIdentifiable;

import java.util.List;
import java.util.Set;

/**
 * A stream of episodes which encodes in which episodes work items can possibly be assigned.
 */
public interface IEpisodeStream extends IIdentifiable {

	/**
	 * Returns the episodes within this stream.
	 */
	List<IEpisode> getEpisodes();

	/**
	 * Calculates the episode that has to be assigned before this episode.
	 */
	Optional<IEpisode> getCausalPreceedingEpisode(IEpisode thisEpisode);

	/**
	 * Returns the IDs of the groups assignable to this stream.
	 */
	@Deprecated
	Set<String> getAssignableGroupIds();

	/**
	 * Finds an episode by its id.
	 */
	IEpisode getEpisode(final String episodeId);

	/**
	 * Checks if the first given episode is before the second given episode.
	 */
	boolean isEpisodeStrictlyBefore(String episodeId1, String episodeId2);

	/**
	 * Returns the last episode in the order of getEpisodes. EpisodeStream requires at least one
	 * episode, so the result is always present and not wrapped in Optional.
	 */
	IEpisode getLatestEpisode();

}
