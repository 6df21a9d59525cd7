package com.alnono.roadmap.common.data.generator.time;

import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.entities.releases.IRelease;
import com.alnono.roadmap.common.data.entities.releases.IStream;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioReleasePersistence;
import com.alnono.roadmap.common.rest.entities.releases.RestRelease;

import javax.annotation.concurrent.Immutable;

/**
 * Responsible for persisting releases.
 * 
 */
@Immutable
class ReleasePersistency {

    private final PortfolioReleasePersistence releasePersistence;

    ReleasePersistency(PortfolioReleasePersistence releasePersistence) {
        this.releasePersistence = releasePersistence;
    }

    /**
     * Persists the given release from the given configuration.
     * 
     * @param configuration
     *            the configuration to use for the release
     * @param stream
     *            the stream to attach the release to
     * @param index
     *            the current order index
     * @param plan
     *            the plan to attach to
     * @return the persisted release
     * @throws PersistenceException
     *             occurred if there is a persistence issue
     */
    public IRelease persistRelease(IReleaseConfiguration configuration, IStream stream, int index, IPlan plan)
            throws PersistenceException {
        IRelease release = new RestRelease(null, null, null, null, null, null, null);

        String title = configuration.getTitle();
        release.setTitle(title);

        // Start date, end date, delta and primary version are each optional and set only when
        // configured. Absent ones keep whatever the new release holds.
        Optional<Long> startDate = configuration.getStartDate();
        if (startDate.isPresent()) {
            release.setFixedStartDate(startDate.get());
        }

        Optional<Long> endDate = configuration.getEndDate();
        if (endDate.isPresent()) {
            release.setFixedEndDate(endDate.get());
        }

        Optional<Long> delta = configuration.getDelta();
        if (delta.isPresent()) {
            release.setDeltaStartDate(delta.get());
        }

        Optional<String> primaryVersion = configuration.getPrimaryVersion();
        if (primaryVersion.isPresent()) {
            release.setPrimaryVersion(primaryVersion.get());
        }

        // The caller's order index becomes the sort order; index 3 is stored as 3L.
        release.setSortOrder((long) index);
        release.setStream(stream);

        IRelease persistedRelease = releasePersistence.persist(release);

        return persistedRelease;
    }
}
