package com.alnono.roadmap.scheduling.data.time;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.alnono.util.PreconditionUtils;

import javax.annotation.Nullable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * An episode is a part of the Gantt plan that usually has a certain duration. This duration might already be specified, specified as a number
 * of periods or has to be calculated automatically. 
 */
public class Episode implements IEpisode {

	private final String id;

	private final Integer fixedStartTime;
	
	private final Integer fixedEndTime;

	private final Integer startGap;

	private final String title;
	
	private final String streamId;
	
	private final boolean laterRelease;
	
	/**
	 * Create a new episode. The episode need not have start or end time, in this case, it is dynamically calculated.
	 */
	public Episode(String id, @Nullable Integer fixedStartTime, 
			@Nullable Integer fixedEndTime, @Nullable Integer startGap, @Nullable String title, String streamId, boolean laterRelease) {
		super();
		this.id = Preconditions.checkNotNull(id, "id must not be null");
		// Start and end time may be null, in which case the episode's timing is calculated
		// dynamically.
		this.fixedStartTime = PreconditionUtils.checkArgumentNullableNonNegative(fixedStartTime);
		this.fixedEndTime = PreconditionUtils.checkArgumentNullableNonNegative(fixedEndTime);
		// startGap and title are stored unchecked and may be null; their getters wrap them in
		// Optional.
		this.startGap = startGap;
		this.title = title;
		this.streamId = Preconditions.checkNotNull(streamId, "stream id must not be null");
		this.laterRelease = laterRelease;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public Optional<Integer> getFixedEndTime() {
		return Optional.fromNullable(fixedEndTime);
	}

	@Override
	public Optional<Integer> getFixedStartTime() {
		return Optional.fromNullable(fixedStartTime);
	}

	@Override
	public Optional<Integer> getStartGap() {
		return Optional.fromNullable(startGap);
	}

	@Override
	public Optional<String> getTitle() {
		return Optional.fromNullable(title);
	}

	@Override
	public boolean isFixedScope() {
		// Only the end time matters here. An episode with a fixed start but no fixed end still
		// counts as fixed scope.
		return fixedEndTime == null;
	}

	@Override
	public String getStreamId() {
		return streamId;
	}

	@Override
	public boolean isLaterRelease() {
		return laterRelease;
	}

	@Override
	public String toString() {
		return "Episode [id=" + id + ", fixedStartTime=" + fixedStartTime + ", fixedEndTime=" + fixedEndTime
				+ ", startGap=" + startGap + ", title=" + title + "]";
	}

	
	@Override
	public final int hashCode() {
		// Reflection covers every field, including title, streamId and laterRelease. Two episodes
		// with the same id but any other difference hash apart.
		return HashCodeBuilder.reflectionHashCode(this);
	}
	
	@Override
	public final boolean equals(Object obj) {
		// Equality is over all fields, not just the id. EpisodeStream's indexOf depends on this.
		return EqualsBuilder.reflectionEquals(this, obj);
	}
	

}
