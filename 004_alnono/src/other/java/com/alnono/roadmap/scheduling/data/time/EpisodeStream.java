package com.alnono.roadmap.scheduling.data.time;

import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.alnono.util.RmIdentifiableUtils;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * A stream of episodes which encodes in which episodes work items can possibly be assigned.
 */
@Immutable
public class EpisodeStream implements IEpisodeStream {

	private final String id;

	private final List<IEpisode> episodes;

	private final Set<String> assignableGroupIds;

	/**
	 * Create a new episode stream from a list of episodes. The given episodes are used in exact order in order to determine the causality structures
	 * of the episodes.
	 */
	public EpisodeStream(String id, List<IEpisode> episodes, Set<String> assignableGroupIds) {
		super();
		Preconditions.checkNotNull(episodes, "list of episodes must not be null");
		Preconditions.checkArgument(!episodes.isEmpty(), "list if episodes must not be empty");
		// Episodes with a start time have no causal predecessor. With this rule, every chain of
		// causal predecessors ends at an episode with a fixed start.
		Preconditions.checkArgument(episodes.get(0).getFixedStartTime().isPresent(), "first episode must have start time");
		this.id = Preconditions.checkNotNull(id, "id must not be null");
		// The wrapper is a view, not a copy, so the caller must not change the list afterwards.
		this.episodes = Collections.unmodifiableList(episodes);
		this.assignableGroupIds = Collections.unmodifiableSet(Preconditions.checkNotNull(assignableGroupIds, "set of assignable group IDs must not be null"));
	}

	@Override
	public String getId() {
		return id;
	}

	/**
	 * Returns the episodes in the right order. This assumption is also used for the calculation of the causal relationships.
	 */
	@Override
	public List<IEpisode> getEpisodes() {
		return episodes;
	}

	@Override
	public Optional<IEpisode> getCausalPreceedingEpisode(IEpisode thisEpisode) {
		if (thisEpisode.getFixedStartTime().isPresent()) {
			// episode has start time, so it's not causal.
			return Optional.absent();
		}
		// indexOf uses Episode.equals over all fields. An episode not in this stream gives -1, and
		// get(-2) below throws IndexOutOfBoundsException.
		int episodeIndex = episodes.indexOf(thisEpisode);
		if (episodeIndex == 0) {
			// no episodes before
			return Optional.absent();
		} else {
			return Optional.of(episodes.get(episodeIndex - 1));
		}
	}

	@Override
	public Set<String> getAssignableGroupIds() {
		return assignableGroupIds;
	}

	@Override
	public IEpisode getEpisode(final String episodeId) {
		return Iterables.find(episodes, new Predicate<IEpisode>() {

			@Override
			public boolean apply(@Nullable IEpisode input) {
				// Iterables.find throws NoSuchElementException when no episode has this id.
				return episodeId.equals(input.getId());
			}

		});
	}

	@Override
	public boolean isEpisodeStrictlyBefore(String episodeId1, String episodeId2) {
		// assumes that all episode Ids exist in this stream
		return RmIdentifiableUtils.getIndex(episodeId1, episodes) < RmIdentifiableUtils.getIndex(episodeId2, episodes);
	}
	
	@Override
	public IEpisode getLatestEpisode() {
		// Never empty, because the constructor rejects an empty list.
		return episodes.get(episodes.size() -1);
	}

	@Override
	public String toString() {
		return "EpisodeStream [id=" + id + ", episodes=" + Joiner.on(",").join(episodes) + "]";
	}

}
