package com.alnono.roadmap.scheduling.data.time;

import com.google.common.base.Optional;
import com.alnono.util.IIdentifiable;

/**
 * An episode is a part of the Gantt plan that usually has a certain duration. This duration might already be specified, specified as a number
 * of periods or has to be calculated automatically. 
 */
public interface IEpisode extends IIdentifiable {

	/**
	 * In case the episode end time is known, this method returns the fixed end time of the episode.
	 */
	Optional<Integer> getFixedEndTime();

	/**
	 * An episode might have a fixed start time. If not, then this will be automatically calculated and
	 * is a function of the duration of all episodes before. 
	 */
	Optional<Integer> getFixedStartTime();

	/**
	 * Returns the gap from the episode start to the first allowed time of the episode.
	 */
	Optional<Integer> getStartGap();

	/**
	 * The title of the episode.
	 */
	Optional<String> getTitle();

	/**
	 * Identifies the episode stream this episode belongs to.
	 */
	String getStreamId();

	/**
	 * Returns whether the episode has no fixed end time.
	 */
	boolean isFixedScope();

	/**
	 * Returns whether this episode is marked as a later release.
	 */
	boolean isLaterRelease();

}
