/*
 * Holds one item's time plan as an immutable value: a lower time bound, a flag saying whether
 * scheduling is enforced, and a required episode. Equality and hashing are built from exactly
 * these three values.
 */
package com.alnono.roadmap.scheduling.algo.construct;

import com.google.common.base.Preconditions;
import com.alnono.roadmap.scheduling.data.time.IEpisode;

import javax.annotation.concurrent.Immutable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

@Immutable
public class TimePlan implements IItemTimePlan {

	private final int lowerTimeBound;

	private final boolean schedulingEnforced;

	private final IEpisode episode;

	public TimePlan(int lowerTimeBound, boolean schedulingEnforced, IEpisode episode) {

		// Only the episode is checked: a null episode throws NullPointerException with this
		// message. The lower bound may be any int, negative included.
		Preconditions.checkNotNull(episode, "project episode must not be null");

		this.lowerTimeBound = lowerTimeBound;
		this.schedulingEnforced = schedulingEnforced;
		this.episode = episode;
	}

	@Override
	public int getLowerTimeBound() {
		return lowerTimeBound;
	}

	@Override
	public boolean isSchedulingEnforced() {
		return schedulingEnforced;
	}

	@Override
	public IEpisode getEpisode() {
		return episode;
	}

	@Override
	public final int hashCode() {

		// Hashes the same three values that equals compares, so equal plans give equal hash codes.
		return new HashCodeBuilder().append(episode).append(schedulingEnforced).append(lowerTimeBound).toHashCode();
	}

	@Override
	public final boolean equals(Object obj) {

		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Any IItemTimePlan implementation can be equal to this one, because the comparison below
		// reads the other object's values through its getters rather than its fields.
		if (!(obj instanceof IItemTimePlan)) {
			return false;
		}
		IItemTimePlan other = (IItemTimePlan) obj;

		return new EqualsBuilder().append(episode, other.getEpisode())
				.append(schedulingEnforced, other.isSchedulingEnforced())
				.append(lowerTimeBound, other.getLowerTimeBound()).isEquals();
	}

	@Override
	public String toString() {
		return "TimePlan [lowerTimeBound=" + lowerTimeBound + ", schedulingEnforced=" + schedulingEnforced
				+ ", episode=" + episode + "]";
	}

}
