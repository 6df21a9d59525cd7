/*
 * Creates one stream for a stream configuration and then each of its releases, handing the release
 * writes to ReleasePersistency. The stream must be stored first, because every release is attached
 * to the persisted stream returned by streamPersistence rather than to the unsaved local object.
 */
package com.alnono.roadmap.common.data.generator.time;

import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.entities.releases.IStream;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioStreamPersistence;
import com.alnono.roadmap.common.rest.entities.releases.RestStream;

import java.util.List;

import javax.annotation.concurrent.Immutable;

/**
 * Persists {@link IStreamConfiguration}.
 */
@Immutable
public class StreamPersistency
{

    private final PortfolioStreamPersistence streamPersistence;
    private final ReleasePersistency releasePersistency;

    StreamPersistency(PortfolioStreamPersistence streamPersistence, ReleasePersistency releasePersistency)
    {
        this.streamPersistence = streamPersistence;
        this.releasePersistency = releasePersistency;
    }

    /**
     * Creates the given stream configuration in the database. The stream will be a part of the given plan, which should
     * be persisted already.
     */
    public IStream persistReleaseStream(IStreamConfiguration configuration, int index, IPlan plan)
            throws PersistenceException
    {
        IStream stream = new RestStream(null, null, null);

        String title = configuration.getTitle();
        stream.setTitle(title);
        // The caller's position becomes the sort order, so index 2 gives sort order 2L.
        stream.setSortOrder((long) index);
        stream.setPlan(plan);

        IStream persistedStream = streamPersistence.persist(stream);

        List<IReleaseConfiguration> releaseConfigurations = configuration.getReleaseConfigurations();
        // Releases are passed in list order, so each release's index equals its position in
        // getReleaseConfigurations(), and an empty list leaves the stream without releases.
        for (int releaseIndex = 0; releaseIndex < releaseConfigurations.size(); releaseIndex++)
        {
            releasePersistency.persistRelease(releaseConfigurations.get(releaseIndex), persistedStream, releaseIndex,
                    plan);
        }

        return persistedStream;
    }
}
