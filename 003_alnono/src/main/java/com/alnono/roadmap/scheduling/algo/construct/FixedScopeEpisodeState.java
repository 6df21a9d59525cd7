/*
 * Tracks an episode whose length follows from the items strictly assigned to it. Its end comes
 * from the ends of finished items, and it becomes Empty, with the end equal to the start, when it
 * has no strictly assigned items. Once the last open item is resolved, every dependent state is
 * told via predecessorHasEndTime, and those states may in turn notify their own dependents. It is
 * not thread-safe and relies on single-threaded, in-order updates.
 */
package com.alnono.roadmap.scheduling.algo.construct;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.data.time.IEpisode;
import com.alnono.roadmap.scheduling.data.work.IProcessingItem;
import com.alnono.util.RmIdentifiableUtils;
import com.alnono.util.RmUtils;

import java.util.Set;

import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@NotThreadSafe
class FixedScopeEpisodeState implements IEpisodeState {
	private static final Logger LOGGER = LoggerFactory.getLogger(FixedScopeEpisodeState.class);
	private Integer endTime = null;
	private Integer startTime;
	private Set<String> openStrictlyAssigned;
	private EpisodeState episodeState;
	private final Set<IEpisodeState> dependentEpisodeStates;
	private final Set<String> successfullItems = Sets.newHashSet();
	private final IEpisode episode;

	FixedScopeEpisodeState(@Nullable Integer startTime, @Nullable Integer endTime, Set<String> openStrictlyAssigned,
			EpisodeState episodeState, Set<IEpisodeState> dependentEpisodeStates, IEpisode episode) {
		this.startTime = startTime;
		this.openStrictlyAssigned = openStrictlyAssigned;
		this.episodeState = episodeState;
		this.dependentEpisodeStates = dependentEpisodeStates;
		this.episode = episode;
	}

	@Override
	public void setFailedForItemNewEndTime(String itemId) {
		setErrorForItem(itemId);
	}

	@Override
	public void setFinishedNewEndTime(String itemId, int end) {
		// only when we succeed w/ this item do we change our calculation
		this.endTime = RmUtils.getOptionalMax(end, Optional.fromNullable(this.endTime));
		successfullItems.add(itemId);
		openStrictlyAssigned.remove(itemId);
		// if we run out
		if (openStrictlyAssigned.isEmpty()) {
			// the strictly assigned run out, and we are optional from there on.
			episodeState = EpisodeState.Optionals;
			for (IEpisodeState nextEpisodeState : dependentEpisodeStates) {
				nextEpisodeState.predecessorHasEndTime(this);
			}
		}
	}

	@Override
	public void setErrorForItem(String itemId) {
		// Removing an id that is already gone still reaches the empty check, so a repeated report
		// notifies the successors again.
		openStrictlyAssigned.remove(itemId);
		// if we run out of open strictly assigned
		if (openStrictlyAssigned.isEmpty()) {
			// inform our successors about the new end
			if (successfullItems.isEmpty()) {
				// if we have no successful items:
				// we discard this episode
				episodeState = EpisodeState.Empty;
				// An episode with no successful items takes no time, and successors start relative
				// to its start, with a gap defaulting to 0.
				endTime = startTime;
				// and tell our successors we are done.
				for (IEpisodeState nextEpisodeState : dependentEpisodeStates) {
					nextEpisodeState.predecessorHasEndTime(this);
				}

			} else {
				// the strictly assigned run out, and we are optional from there on.
				episodeState = EpisodeState.Optionals;
				// we have at least ONE successful item
				// and tell our successors we are done.
				for (IEpisodeState nextEpisodeState : dependentEpisodeStates) {
					nextEpisodeState.predecessorHasEndTime(this);
				}
			}
		}
	}

	@Override
	public void predecessorHasEndTime(IEpisodeState preceedingState) {
		startTime = calculateStart(preceedingState);
		// The open set is passed as the empty flag, so once no strictly assigned ids remain the
		// recomputed state is Empty. In that case the end collapses onto the new start before the
		// successors are told.
		episodeState = getState(startTime, openStrictlyAssigned.isEmpty());
		if (episodeState.equals(EpisodeState.Empty)) {
			endTime = startTime;
			for (IEpisodeState nextEpisodeState : dependentEpisodeStates) {
				nextEpisodeState.predecessorHasEndTime(this);
			}
		}
	}

	/**
	 * This applies the same rule as the fixed-duration state. For example, an Empty predecessor
	 * that starts at 5 with no gap gives a start of 5, while a predecessor that ends at 5 gives a
	 * start of 6.
	 */
	private int calculateStart(IEpisodeState preceedingState) {
		EpisodeState predState = preceedingState.getState();
		if (predState.equals(EpisodeState.Empty)) {
			return Math.max(0, preceedingState.getStartTime().get() + episode.getStartGap().or(0));
		}
		return Math.max(0, preceedingState.getEndTime().get() + episode.getStartGap().or(1));
	}

	@Override
	public Optional<Integer> getEndTime() {
		return Optional.fromNullable(endTime);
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
	public IEpisode getEpisode() {
		return episode;
	}

	public static IEpisodeState initialize(IEpisode episode, @Nullable Set<IEpisodeState> successorStates,
			@Nullable Integer startTime, @Nullable Set<IProcessingItem> assigned) {
		Preconditions.checkNotNull(episode, "episode must not be null");
		LOGGER.debug("create instance for episode: {}", episode);
		// A null set becomes an empty one, so an episode created without successors notifies
		// nobody.
		if (successorStates == null) {
			successorStates = Sets.newHashSet();
		}

		Set<String> openStrict = RmIdentifiableUtils.getIds(assigned);
		EpisodeState state = getState(startTime, openStrict.isEmpty());

		Integer end = null;
		if (state.equals(EpisodeState.Empty)) {
			end = startTime;
		}
		FixedScopeEpisodeState instance = new FixedScopeEpisodeState(startTime, end, openStrict, state, successorStates, episode);

		// The constructor leaves endTime at null, so it is assigned here; it is non-null only for
		// an Empty state that has a start.
		instance.endTime = end;
		// An Empty state without a start has no end to report, so successors are notified only
		// when the start is known.
		if (state.equals(EpisodeState.Empty) && end != null) {
			for (IEpisodeState successorState : successorStates) {
				successorState.predecessorHasEndTime(instance);
			}
		}

		LOGGER.debug("created instance: {}", instance);
		return instance;
	}

	private static EpisodeState getState(@Nullable Integer startTime, boolean empty) {
		if (startTime == null) {
			return EpisodeState.NotStarted;
		}
		if (empty) {
			return EpisodeState.Empty;
		}
		return EpisodeState.Strictly;
	}
}
