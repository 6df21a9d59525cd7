package com.alnono.roadmap.scheduling.data.time;

import com.google.common.base.Optional;
import com.alnono.util.IIdentifiable;

import java.util.List;
import java.util.Set;

public abstract interface IEpisodeStream extends IIdentifiable
{   
    /**
     * Episodes in stream order. The causal predecessor of an episode is the one directly before it
     * here.
     */
    public abstract List<IEpisode> getEpisodes();

    // returns empty option if it's first or has itself fixed start time
    public Optional<IEpisode> getCausalPreceedingEpisode(IEpisode episode);

    public Set<String> getAssignableGroupIds();
}
