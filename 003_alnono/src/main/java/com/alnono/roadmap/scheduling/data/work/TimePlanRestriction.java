package com.alnono.roadmap.scheduling.data.work;

import com.google.common.base.Optional;
import com.alnono.roadmap.scheduling.data.time.IEpisode;

import java.util.List;

import javax.annotation.concurrent.Immutable;

/**
 * Restricts the processing item to one stream or episode.
 * 
 */
@Immutable
public interface TimePlanRestriction extends ITemporalAssignmentRestriction {

    /**
     * Id of the stream the item is restricted to.
     */
    public abstract String getStreamId();

    /**
     * Present only when the item is pinned to a single episode; then the possible episodes hold
     * just that one.
     */
    public abstract Optional<String> getFixedEpisodeId();

    public abstract Optional<IEpisode> getFixedEpisode();

    /**
     * A strict episode assignment is when the work item is assigned to a set of roles during the assigned episode.
     * Instead a loose assignment is when the item is assigned to a stream but has no assignment to an specific episode
     * or has some but not all roles assigned.
     */
    public abstract boolean isStrictlyAssigned();

    /**
     * Gets the possible episodes for this work item. This could be the episodes of a stream or, if the work item is
     * assigned to a specific episode, a list of one single episode.
     * 
     * @return the possible episodes
     */
    public abstract List<IEpisode> getPossibleEpisodes();
}
