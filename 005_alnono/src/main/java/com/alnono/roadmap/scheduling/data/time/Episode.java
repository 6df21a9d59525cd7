package com.alnono.roadmap.scheduling.data.time;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.alnono.util.PreconditionUtils;

import javax.annotation.Nullable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Default implementation for {@link IEpisode}
 */
public class Episode implements IEpisode
{

    /**
     * Immutable after construction; start, end and gap are null when unspecified, and the getters
     * wrap them in Optional.
     */
    private final String id;
    private final Integer fixedStartTime;
    private final Integer fixedEndTime;
    private final Integer startGap;
    private final String title;
    private final String streamId;
    private final boolean laterRelease;

    /**
     * @param id the non null id of the episode
     * @param fixedStartTime the non negative start time of the episode or null if unspecified
     * @param fixedEndTime the possible due date or null if there is no due date
     * @param startGap the optional start gap or null if unspecified
     * @param title the optional title or null if unspecified
     * @param streamId the non null stream id
     * @param isLaterRelease true if the episode is a later release
     */
    public Episode(String id, @Nullable Integer fixedStartTime, @Nullable Integer fixedEndTime,
        @Nullable Integer startGap, @Nullable String title, String streamId, boolean isLaterRelease)
    {
        Preconditions.checkNotNull(id, "id must not be null");
        // Only the start time is checked for sign here; the end time is not compared with the
        // start time.
        Preconditions.checkArgument(fixedStartTime == null || fixedStartTime >= 0,
            "fixed start time must not be negative");
        Preconditions.checkNotNull(streamId, "stream id must not be null");
        PreconditionUtils.checkArgumentNullableTimestep(fixedStartTime);
        PreconditionUtils.checkArgumentNullableTimestep(fixedEndTime);

        this.id = id;
        this.fixedStartTime = fixedStartTime;
        this.fixedEndTime = fixedEndTime;
        this.startGap = startGap;
        this.title = title;
        this.streamId = streamId;
        this.laterRelease = isLaterRelease;
    }

    @Override
    public String getId()
    {
        return id;
    }

    @Override
    public Optional<Integer> getFixedEndTime()
    {
        return Optional.fromNullable(fixedEndTime);
    }

    @Override
    public Optional<Integer> getFixedStartTime()
    {
        return Optional.fromNullable(fixedStartTime);
    }

    @Override
    public Optional<Integer> getStartGap()
    {
        return Optional.fromNullable(startGap);
    }

    @Override
    public Optional<String> getTitle()
    {
        return Optional.fromNullable(title);
    }

    @Override
    public boolean isFixedScope()
    {
        // True exactly when there is no due date; an episode with a fixed end time is never fixed
        // scope.
        return fixedEndTime == null;
    }

    @Override
    public String toString()
    {
        // Stream id and later-release flag are left out, so two unequal episodes can print the
        // same.
        return "Episode [id=" + id + ", fixedStartTime=" + fixedStartTime + ", fixedEndTime=" + fixedEndTime
            + ", startGap=" + startGap + ", title=" + title + "]";
    }

    @Override
    public final int hashCode()
    {
        // Reflection covers every non-transient field, including title, streamId and laterRelease,
        // so adding a field changes equality and hashing with no edit here.
        return HashCodeBuilder.reflectionHashCode(this);
    }

    @Override
    public final boolean equals(Object obj)
    {
        return EqualsBuilder.reflectionEquals(this, obj);
    }

    @Override
    public String getStreamId()
    {
        return streamId;
    }

    @Override
    public boolean isLaterRelease()
    {
        return laterRelease;
    }

}
