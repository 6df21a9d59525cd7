package com.alnono.roadmap.scheduling.data.work;

import com.google.common.base.Optional;

import javax.annotation.concurrent.Immutable;

/**
 * Binds an assignment to a data stream and, optionally, to one fixed episode.
 */
@Immutable
public interface ITemporalAssignmentRestriction {

	/**
	 * 
	 * @return data stream to which this assignment refers to
	 */
	String getStreamId();

	/**
	 * 
	 * @return the episode this item is fixed to, if any
	 */
	Optional<String> getFixedEpisodeId();
}
