/*
 * Tracks the start time and progress state of one episode that waits on preceding episodes. Each
 * time a predecessor reports through predecessorHasEndTime, its id is struck from the open set and
 * a start derived from it is combined with the current start. Once no predecessor is open, the
 * state moves to Optionals. Items handled in the episode are only recorded as considered, and the
 * episode reports an end of Integer.MAX_VALUE.
 */
package com.alnono.roadmap.scheduling.algo.construct;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.data.time.IEpisode;
import com.alnono.util.RmIdentifiableUtils;
import com.alnono.util.RmUtils;

import java.util.Collection;
import java.util.Set;

import javax.annotation.Nullable;

class LaterEpisodeState implements IEpisodeState {

    private Integer startTime;
    private EpisodeState episodeState;
    private final Set<String> consideredItems = Sets.newHashSet();
    private final IEpisode episode;
    /**
     * Ids of preceding episodes still awaited; the set passed in is changed in place as
     * predecessors report.
     */
    private final Set<String> openPreceedingEpisodes;

    LaterEpisodeState(Integer startTime, EpisodeState episodeState, IEpisode episode, Set<String> openPreceedingEpisodes) {
        this.startTime = startTime;
        this.episodeState = episodeState;
        this.episode = episode;
        this.openPreceedingEpisodes = openPreceedingEpisodes;
    }

    @Override
    public Optional<Integer> getStartTime() {
        return Optional.fromNullable(startTime);
    }

    @Override
    public void setFailedForItemNewEndTime(String itemId) {
        consideredItems.add(itemId);
    }

    @Override
    public void setFinishedNewEndTime(String itemId, int end) {
        // The end value is not kept; only the item id is recorded as considered.
        consideredItems.add(itemId);
    }

    @Override
    public EpisodeState getState() {
        return episodeState;
    }

    @Override
    public Optional<Integer> getEndTime() {
        return Optional.of(Integer.MAX_VALUE);
    }

    @Override
    public void setErrorForItem(String itemId) {
        setFailedForItemNewEndTime(itemId);
    }

    @Override
    public IEpisode getEpisode() {
        return episode;
    }

    @Override
    public void predecessorHasEndTime(IEpisodeState preceedingState) {
        int startTime = calculateStart(preceedingState);
        // Combines the new candidate with any start already set, through RmUtils.getOptionalMax.
        this.startTime = RmUtils.getOptionalMax(startTime, Optional.fromNullable(this.startTime));
        openPreceedingEpisodes.remove(preceedingState.getEpisode().getId());
        if (openPreceedingEpisodes.isEmpty()) {
            episodeState = EpisodeState.Optionals;
        }
    }

    private int calculateStart(IEpisodeState preceedingState) {
        EpisodeState predState = preceedingState.getState();
        // An Empty predecessor gives its start plus the gap (default 0), e.g. start 5 and no gap
        // gives 5. Any other predecessor gives its end plus the gap (default 1), e.g. end 10 and
        // no gap gives 11, and end 10 with gap 3 gives 13. Negative results become 0, and the
        // predecessor's start or end that is used must be present.
        if (predState.equals(EpisodeState.Empty)) {
            return Math.max(0,
                            preceedingState.getStartTime().get()
                            + episode.getStartGap().or(0)
            );
        }
        return Math.max(0, preceedingState.getEndTime().get() + episode.getStartGap().or(1));
    }

    public static IEpisodeState initialize(IEpisode episode, @Nullable Integer startTime, @Nullable Collection<IEpisode> preceedingEpisodes) {
        Preconditions.checkNotNull(episode, "episode must not be null");
        Set<String> openPreceedingEpisodes = RmIdentifiableUtils.getIds(preceedingEpisodes);
        // With no predecessors and a given start, the episode may begin at once; otherwise it
        // stays NotStarted, which includes the case of no predecessors and a null start.
        if (openPreceedingEpisodes.isEmpty() && startTime != null) {
            return new LaterEpisodeState(startTime, EpisodeState.Optionals, episode, openPreceedingEpisodes);
        } else {
            return new LaterEpisodeState(startTime, EpisodeState.NotStarted, episode, openPreceedingEpisodes);
        }
    }
}
