/*
 * Writes a time plan configuration's streams and releases under an existing plan. When streams are
 * configured, it creates them as new streams through StreamPersistency; when none are, it puts the
 * default releases into the plan's first existing stream through ReleasePersistency. Both
 * top-level lists are walked in reverse, so indexes count from the last entry.
 */
package com.alnono.roadmap.common.data.generator.time;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioReleasePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioStreamPersistence;

import java.util.List;

import javax.annotation.concurrent.Immutable;

/**
 * Persists {@link ITimePlanConfiguration} instances into the database.
 */
@Immutable
public class TimePlanPersistency
{

    private final StreamPersistency streamPersistency;
    private final ReleasePersistency releasePersistency;

    public TimePlanPersistency(PortfolioStreamPersistence streamPersistence, PortfolioReleasePersistence releasePersistence)
    {
        // The public constructor builds two separate ReleasePersistency instances over the same
        // release persistence: one inside StreamPersistency and one for the default-stream path.
        this(new StreamPersistency(streamPersistence, new ReleasePersistency(releasePersistence)),
                new ReleasePersistency(releasePersistence));
    }

    TimePlanPersistency(StreamPersistency persistency, ReleasePersistency releasePersistency)
    {
        streamPersistency = persistency;
        this.releasePersistency = releasePersistency;
    }

    /**
     * Persists the given time plan configuration into the database. The plan itself is assumed to already exist in the
     * database.
     */
    public void persist(ITimePlanConfiguration timePlanConfiguration, IPlan plan) throws PersistenceException
    {
        // Lists.reverse gives a reversed view, so for configurations [A, B, C], C is persisted
        // with index 0, B with 1 and A with 2; releases inside each stream are not reversed.
        List<IStreamConfiguration> streamConfigurations = Lists.reverse(timePlanConfiguration.getStreamConfigurations());

        // without stream configurations, the releases go into the plan's first stream
        if (streamConfigurations.isEmpty())
        {
            List<IReleaseConfiguration> releases = Lists.reverse(timePlanConfiguration
                    .getDefaultStreamReleaseConfigurations());
            for (int index = 0; index < releases.size(); index++)
            {
                // This path requires the plan to already have at least one stream; with none,
                // get(0) throws IndexOutOfBoundsException.
                releasePersistency.persistRelease(releases.get(index), plan.getStreams().get(0), index, plan);
            }

        }
        else
        {
            for (int streamIndex = 0; streamIndex < streamConfigurations.size(); streamIndex++)
            {
                streamPersistency.persistReleaseStream(streamConfigurations.get(streamIndex), streamIndex, plan);
            }
        }
    }
}
