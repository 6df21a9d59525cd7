/*
 * Tracks an episode whose end time is fixed by the episode itself, counting down the ids of the
 * items strictly assigned to it. When none remain open the state turns to Optionals; a null start
 * keeps it NotStarted. Creating an instance immediately informs the last episode's state, and a
 * new start is derived when a predecessor reports an end.
 */
package com.alnono.roadmap.scheduling.algo.construct;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.alnono.roadmap.scheduling.data.time.IEpisode;
import com.alnono.roadmap.scheduling.data.work.IProcessingItem;
import com.alnono.util.RmIdentifiableUtils;

import java.util.Set;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class FixedDurationEpisodeState implements IEpisodeState {
	private static final Logger LOGGER = LoggerFactory.getLogger(FixedDurationEpisodeState.class);
	private Integer startTime;
	private Set<String> openStrictlyAssigned;
	private EpisodeState episodeState;
	private final IEpisode episode;
	private final IEpisodeState laterEpisodeState;

	FixedDurationEpisodeState(Integer startTime, Set<String> openStrictlyAssigned, IEpisode episode,
			EpisodeState initialState, IEpisodeState laterEpisodeState) {
		this.startTime = startTime;
		this.openStrictlyAssigned = openStrictlyAssigned;
		this.episodeState = initialState;
		this.episode = episode;
		this.laterEpisodeState = laterEpisodeState;
	}

	@Override
	public void setFailedForItemNewEndTime(String itemId) {
		// Failure and success are handled alike here: the id leaves the open set and no end time
		// is recorded.
		openStrictlyAssigned.remove(itemId);
		// if we run out
		if (openStrictlyAssigned.isEmpty()) {
			// the strictly assigned run out, and we are optional from there on.
			episodeState = EpisodeState.Optionals;
		}
	}

	@Override
	public void setFinishedNewEndTime(String itemId, int end) {
		// The end argument is not used, because this episode's end comes from the episode's fixed
		// end time.
		openStrictlyAssigned.remove(itemId);
		// if we run out
		if (openStrictlyAssigned.isEmpty()) {
			// the strictly assigned run out, and we are optional from there on.
			episodeState = EpisodeState.Optionals;
		}
	}

	@Override
	public Optional<Integer> getEndTime() {
		return episode.getFixedEndTime();
	}

	@Override
	public Optional<Integer> getStartTime() {
		return Optional.fromNullable(startTime);
	}

	@Override
	public EpisodeState getState() {
		return episodeState;
	}

	@Override
	public void setErrorForItem(String itemId) {
		// errors and failures are treated equally internally
		setFailedForItemNewEndTime(itemId);
	}

	@Override
	public IEpisode getEpisode() {
		return episode;
	}

	@Override
	public void predecessorHasEndTime(IEpisodeState preceedingState) {
		// The start is recomputed and the state reset. For example, a Strictly state whose open
		// items are all gone becomes Optionals once a start exists.
		startTime = calculateStart(preceedingState);
		episodeState = getState(startTime, !openStrictlyAssigned.isEmpty());
	}

	/**
	 * An Empty predecessor passes on its own start with a default gap of 0. Otherwise this episode
	 * starts after the predecessor's end with a default gap of 1, so an end of 20 gives 21. The
	 * predecessor's start or end must be present, or Optional.get throws IllegalStateException.
	 */
	private int calculateStart(IEpisodeState preceedingState) {
		EpisodeState predState = preceedingState.getState();
		if (predState.equals(EpisodeState.Empty)) {
			return Math.max(0, preceedingState.getStartTime().get() + episode.getStartGap().or(0));
		}
		return Math.max(0, preceedingState.getEndTime().get() + episode.getStartGap().or(1));
	}

	public static IEpisodeState initialize(IEpisode episode, IEpisodeState laterEpisodeState, @Nullable Integer start,
			@Nullable Set<IProcessingItem> assignedItems) {
		Preconditions.checkNotNull(episode, "episode must not be null");
		LOGGER.debug("create instance for episode: {}", episode);

		Set<String> items = RmIdentifiableUtils.getIds(assignedItems);
		// An episode with assigned items starts as Strictly, one without them as Optionals, and
		// either stays NotStarted while the start is unknown.
		EpisodeState initialState = getState(start, !items.isEmpty());

		FixedDurationEpisodeState instance = new FixedDurationEpisodeState(start, items, episode, initialState,
				laterEpisodeState);
		// laterEpisodeState must be non-null, since it is told about this instance as soon as the
		// instance is built.
		laterEpisodeState.predecessorHasEndTime(instance);
		LOGGER.debug("created instance: {}", instance);
		return instance;
	}

	private static EpisodeState getState(@Nullable Integer start, boolean itemsAssigned) {
		if (start == null) {
			return EpisodeState.NotStarted;
		}
		if (itemsAssigned) {
			return EpisodeState.Strictly;
		}
		return EpisodeState.Optionals;
	}
}
