/*
 * A time-plan restriction that limits an item to a list of candidate episodes in one episode
 * stream without fixing any single one of them. The fixed-episode getters always return absent and
 * isStrictlyAssigned is always false, and the stream is kept only to report its id.
 */
package com.alnono.roadmap.scheduling.data.work;

import com.google.common.base.Optional;
import com.alnono.roadmap.scheduling.data.time.IEpisode;
import com.alnono.roadmap.scheduling.data.time.IEpisodeStream;

import java.util.List;

public class EpisodeSelectionRestriction implements TimePlanRestriction {
	private final IEpisodeStream stream;
	private final List<IEpisode> possibleEpisodes;

	public EpisodeSelectionRestriction(IEpisodeStream stream, List<IEpisode> possibleEpisodes) {
		this.stream = stream;
		this.possibleEpisodes = possibleEpisodes;
	}

	@Override
	public String getStreamId() {
		return stream.getId();
	}

	@Override
	public Optional<String> getFixedEpisodeId() {
		return Optional.absent();
	}

	@Override
	public Optional<IEpisode> getFixedEpisode() {
		return Optional.absent();
	}

	@Override
	public boolean isStrictlyAssigned() {
		return false;
	}

	@Override
	public List<IEpisode> getPossibleEpisodes() {
		// Returns the list that was passed to the constructor, not a copy.
		return possibleEpisodes;
	}

}
