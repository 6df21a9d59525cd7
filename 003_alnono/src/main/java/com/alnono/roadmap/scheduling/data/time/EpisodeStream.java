/*
 * Holds one ordered stream of episodes with an ID and the group IDs it may be assigned to, and
 * answers which episode a given one causally follows. The constructor requires a non-empty list
 * that opens with a fixed start time, so every later episode without its own start time can be
 * chained back to a fixed point.
 */
package com.alnono.roadmap.scheduling.data.time;

import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

@Immutable
public class EpisodeStream implements IEpisodeStream
{
    private final String id;

    private final List<IEpisode> episodes;

    private final Set<String> assignableGroupIds;

    public EpisodeStream(final String id, final List<IEpisode> episodes, final Set<String> assignableGroupIds)
    {
        Preconditions.checkNotNull(id, "id must not be null");
        Preconditions.checkNotNull(episodes, "list of episodes must not be null");
        Preconditions.checkArgument(!episodes.isEmpty(), "list if episodes must not be empty");
        // A first episode without a fixed start time is rejected so the stream always has an
        // anchor; getCausalPreceedingEpisode relies on this, since only unfixed episodes look back
        // to their predecessor.
        Preconditions.checkArgument(episodes.get(0).getFixedStartTime().isPresent(),
                "first episode must have start time");
        Preconditions.checkNotNull(assignableGroupIds, "set of assignable group IDs must not be null");

        this.id = id;
        this.episodes = Collections.unmodifiableList(episodes);
        this.assignableGroupIds = Collections.unmodifiableSet(assignableGroupIds);
    }

    @Override
    public String getId()
    {
        return id;
    }

    @Override
    public List<IEpisode> getEpisodes()
    {
        return episodes;
    }

    @Override
    public Optional<IEpisode> getCausalPreceedingEpisode(IEpisode episode)
    {
        // an episode with a fixed start time does not depend on its predecessor
        final Optional<Integer> fixedStartTime = episode.getFixedStartTime();
        if (fixedStartTime.isPresent())
        {
            return Optional.absent();
        }
        // indexOf matches by equals. For episodes [A fixed, B, C], C is at index 2 and yields B,
        // and B yields A.
        final int episodeIndex = episodes.indexOf(episode);
        if (episodeIndex == 0)
        {
            return Optional.absent();
        }
        final IEpisode preceedingRelease = episodes.get(episodeIndex - 1);
        return Optional.of(preceedingRelease);
    }

    @Override
    public Set<String> getAssignableGroupIds()
    {
        return assignableGroupIds;
    }

    @Override
    public String toString()
    {
        return "EpisodeStream [id=" + id + ", episodes=" + Joiner.on(",").join(episodes) + "]";
    }

}
