/*
 * Immutable value object pairing a lower time bound, a scheduling-enforced flag and a required
 * episode. Equality and hashing cover all three fields, so equal plans can be used as map keys or
 * set members.
 */
package com.alnono.roadmap.scheduling.algo.construct;

import com.google.common.base.Preconditions;
import com.alnono.roadmap.scheduling.data.time.IEpisode;

import javax.annotation.concurrent.Immutable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

@Immutable
class TimePlan implements IItemTimePlan
{
    private final int lowerTimeBound;
    private final boolean schedulingEnforced;
    private final IEpisode episode;

    TimePlan(int lowerTimeBound, boolean schedulingEnforced, IEpisode episode)
    {
        // The episode is checked before any field is set, so a null episode fails construction.
        Preconditions.checkNotNull(episode, "project episode must not be null");

        this.lowerTimeBound = lowerTimeBound;
        this.schedulingEnforced = schedulingEnforced;
        this.episode = episode;
    }

    @Override
    public int getLowerTimeBound()
    {
        return lowerTimeBound;
    }

    @Override
    public boolean isSchedulingEnforced()
    {
        return schedulingEnforced;
    }

    @Override
    public IEpisode getEpisode()
    {
        return episode;
    }

    @Override
    public final int hashCode()
    {
        // Uses the same three fields as equals, keeping equal plans on equal hash codes.
        return new HashCodeBuilder().append(episode).append(schedulingEnforced).append(lowerTimeBound).toHashCode();
    }

    @Override
    public final boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        // The check is against the interface, so a plan can equal any other IItemTimePlan with the
        // same episode, flag and bound, not only another TimePlan.
        if (!(obj instanceof IItemTimePlan))
        {
            return false;
        }
        IItemTimePlan other = (IItemTimePlan) obj;
        return new EqualsBuilder().append(episode, other.getEpisode())
                .append(schedulingEnforced, other.isSchedulingEnforced()).append(lowerTimeBound, other.getLowerTimeBound())
                .isEquals();
    }

    @Override
    public String toString()
    {
        return "TimePlan [lowerTimeBound=" + lowerTimeBound + ", schedulingEnforced=" + schedulingEnforced + ", episode="
                + episode + "]";
    }

}
