/*
 * A time plan restriction pinned to exactly one episode. The stream id and the fixed episode id
 * are both read from that episode. The restriction always reports itself as strictly assigned, and
 * that episode is the only possible one.
 */
package com.alnono.roadmap.scheduling.data.work;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.alnono.roadmap.scheduling.data.time.IEpisode;

import java.util.List;

import javax.annotation.concurrent.Immutable;

/**
 * Episode restriction that strictly assigns a single fixed episode.
 * 
 */
@Immutable
public class EpisodeRestriction implements TimePlanRestriction
{

    private final IEpisode strictEpisode;

    public EpisodeRestriction(IEpisode strictEpisode)
    {
        // Rejecting null here lets every getter call methods on the episode without its own
        // checks.
        Preconditions.checkNotNull(strictEpisode, "episode must not be null");
        this.strictEpisode = strictEpisode;
    }

    @Override
    public String getStreamId()
    {
        return strictEpisode.getStreamId();
    }

    @Override
    public Optional<String> getFixedEpisodeId()
    {
        return Optional.of(strictEpisode.getId());
    }

    @Override
    public Optional<IEpisode> getFixedEpisode()
    {
        return Optional.of(strictEpisode);
    }

    @Override
    public boolean isStrictlyAssigned()
    {
        return true;
    }

    @Override
    public List<IEpisode> getPossibleEpisodes()
    {
        // Builds a new one-element list on each call, so a caller can change the list without
        // touching the restriction.
        return Lists.<IEpisode> newArrayList(strictEpisode);
    }
}
