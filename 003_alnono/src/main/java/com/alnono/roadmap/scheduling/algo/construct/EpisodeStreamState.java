/*
 * Builds one state object per episode of a stream, keyed by episode id, and forwards each item
 * outcome to the state of the named episode. The state map is built from the last episode to the
 * first, so every episode can be wired to state objects that already exist. The last episode gets
 * a LaterEpisodeState that holds all preceding episodes. Fixed-scope episodes notify both their
 * next episode and the last one, while fixed-duration episodes notify only the last. Start times
 * come from fixed values or from the preceding episode's fixed end.
 */
package com.alnono.roadmap.scheduling.algo.construct;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.data.time.IEpisode;
import com.alnono.roadmap.scheduling.data.time.IEpisodeStream;
import com.alnono.roadmap.scheduling.data.work.IProcessingItem;
import com.alnono.util.RmIdentifiableUtils;
import com.alnono.util.RmUtils;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class EpisodeStreamState implements IEpisodeStreamState {
	private static final Logger LOGGER = LoggerFactory.getLogger(EpisodeStreamState.class);

	final Map<String, IEpisodeState> episodeStateMap;

	EpisodeStreamState(Map<String, IEpisodeState> episodeStates) {

		this.episodeStateMap = episodeStates;
	}

	@Override
	public void setErrorForItemAndEpisode(String itemId, String episodeId) {
		// The episode id must be a key of the map; otherwise state is null and the call throws
		// NullPointerException.
		IEpisodeState state = episodeStateMap.get(episodeId);
		state.setErrorForItem(itemId);
	}

	@Override
	public void setFinishedItemWithId(String itemId, int end, String episodeId) {
		IEpisodeState state = episodeStateMap.get(episodeId);
		state.setErrorForItem(itemId);
		state.setFinishedNewEndTime(itemId, end);
	}

	@Override
	public void setFailForItemIdEpisodeId(String itemId, String episodeId) {
		IEpisodeState state = episodeStateMap.get(episodeId);
		state.setErrorForItem(itemId);
		state.setFailedForItemNewEndTime(itemId);
	}

	@Override
	public IEpisodeState getEpisodeState(String episodeId) {
		return episodeStateMap.get(episodeId);
	}

	/**
	 * Both arguments are checked for null before use, and the stream's episode order decides which
	 * episode is treated as the last.
	 */
	static IEpisodeStreamState initialize(IEpisodeStream episodeStream, Set<IProcessingItem> assignedItems) {
		Preconditions.checkNotNull(episodeStream, "stream must not be null");
		Preconditions.checkNotNull(assignedItems, "assigned items set must not be null");
		LOGGER.debug("initialize state for stream: {}", episodeStream);

		List<IEpisode> episodes = episodeStream.getEpisodes();
		Map<String, IEpisodeState> episodeStates = createStateMap(assignedItems, episodes);
		IEpisodeStreamState instance = new EpisodeStreamState(episodeStates);

		LOGGER.debug("created instance: {}", instance);
		return instance;
	}

	/**
	 * An empty episode list makes the lookup of the last episode throw IndexOutOfBoundsException,
	 * so a stream needs at least one episode.
	 */
	private static Map<String, IEpisodeState> createStateMap(Set<IProcessingItem> assignedItems, List<IEpisode> episodes) {
		Map<String, IEpisodeState> episodeStates = Maps.newHashMap();
		Map<IEpisode, Set<IProcessingItem>> itemPartitions = partitionItems(episodes, assignedItems);

		// look at the last episode
		IEpisode laterEpisode = episodes.get((episodes.size() - 1));
		// All episodes except the last are collected; with a single episode the max keeps the
		// sublist range at 0..0 and the set is empty.
		Collection<IEpisode> preceedingEpisodes = Sets.newHashSet(episodes.subList(0, Math.max(0, episodes.size() - 1)));

		for (int i = episodes.size() - 1; i >= 0; i--) {
			IEpisode episode = episodes.get(i);
			Optional<Integer> start = tryCalculateStart(episode, episodes);
			if (i == (episodes.size() - 1)) {
				// the "later episode state" holds the preceding episodes
				IEpisodeState state = LaterEpisodeState.initialize(episode, start.orNull(), preceedingEpisodes);
				episodeStates.put(episode.getId(), state);

			} else {
				Optional<Set<IProcessingItem>> strictlyAssigned = Optional.fromNullable(itemPartitions.get(episode));
				// Because the loop runs downward, the state at i + 1 was already put into the map
				// in the previous iteration.
				IEpisodeState successorState = episodeStates.get(episodes.get(i + 1).getId());
				if (episode.isFixedScope()) {
					// For the second-to-last episode the successor and the last state are the same
					// object, so the set holds one entry and that state is notified once.
					IEpisodeState state = FixedScopeEpisodeState.initialize(episode, Sets.newHashSet(successorState, episodeStates.get(laterEpisode.getId())), start.orNull(), strictlyAssigned.orNull());
					episodeStates.put(episode.getId(), state);
				} else {
					IEpisodeState state = FixedDurationEpisodeState.initialize(episode, episodeStates.get(laterEpisode.getId()), start.orNull(), strictlyAssigned.orNull());
					episodeStates.put(episode.getId(), state);
				}
			}
		}
		return episodeStates;
	}

	/**
	 * Items are grouped by the episode whose id matches their fixed episode id, so an episode with
	 * no such items has no entry and gets a null set.
	 */
	private static Map<IEpisode, Set<IProcessingItem>> partitionItems(List<IEpisode> episodes, Set<IProcessingItem> assignedItems) {
		final Map<String, IEpisode> idMap = RmIdentifiableUtils.createIdMap(episodes);
		return RmUtils.getPartitions(assignedItems, new Function<IProcessingItem, IEpisode>() {
			@Override
			public IEpisode apply(IProcessingItem input) {
				return idMap.get(input.getTemporalRestriction().getFixedEpisodeId().orNull());
			}
		});
	}

	/**
	 * A fixed start wins, and a first episode without one starts at 0. Otherwise the start is the
	 * previous episode's fixed end plus the gap, which defaults to 1. For example, an end of 10
	 * gives 11, and a gap of -15 gives -5, which is clamped to 0.
	 */
	private static Optional<Integer> tryCalculateStart(IEpisode episode, List<IEpisode> episodes) {
		Optional<Integer> fixedStart = episode.getFixedStartTime();
		if (fixedStart.isPresent()) {
			return fixedStart;
		}
		int episodeIndex = episodes.indexOf(episode);
		if (episodeIndex == 0) {
			LOGGER.warn("no fixed start for first release - start at plan start");
			return Optional.of(0);
		}
		IEpisode preceeding = episodes.get(episodeIndex - 1);
		Optional<Integer> preceedingEnd = preceeding.getFixedEndTime();
		if (!preceedingEnd.isPresent()) {
			// the preceeding episode is not bound.
			return Optional.absent();
		}

		int startGap = episode.getStartGap().or(1);
		int calculatedStart = preceedingEnd.get() + startGap;
		return Optional.of(Math.max(0, calculatedStart));
	}
}
