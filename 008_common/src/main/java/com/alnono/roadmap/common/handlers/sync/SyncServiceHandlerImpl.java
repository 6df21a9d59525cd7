/*
 * Runs a plan sync in two steps, first work items and then releases, after validating the raw
 * configuration once. The constructor builds both step handlers from the shared persistence
 * objects, extensions and scheduling. sync hands each handler its own part of the validated
 * configuration. The two operation results are returned together through an anonymous SyncResult.
 */
package com.alnono.roadmap.common.handlers.sync;

import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioExtensionLinkPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioReleasePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioStagePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;
import com.alnono.roadmap.common.extensions.analytics.AnalyticsExtension;
import com.alnono.roadmap.common.extensions.releases.ReleaseExtension;
import com.alnono.roadmap.common.extensions.workitems.WorkItemExtension;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.sync.releases.ReleaseSyncConfiguration;
import com.alnono.roadmap.common.handlers.sync.releases.ReleaseSyncServiceHandler;
import com.alnono.roadmap.common.handlers.sync.releases.ReleaseSyncServiceHandlerImpl;
import com.alnono.roadmap.common.handlers.sync.workitems.ValidatedWorkItemSyncConfiguration;
import com.alnono.roadmap.common.handlers.sync.workitems.WorkItemSyncServiceHandler;
import com.alnono.roadmap.common.handlers.sync.workitems.WorkItemSyncServiceHandlerImpl;
import com.alnono.roadmap.common.scheduling.Scheduling;

public class SyncServiceHandlerImpl implements SyncServiceHandler {

    private WorkItemSyncServiceHandler workItemSyncServiceHandler;
    private ReleaseSyncServiceHandler releaseSyncServiceHandler;

    /**
     * Scheduling is shared by both handlers. Plan, work item and stage persistence, analytics and
     * the work item extension go only to the work item handler. Release and link persistence and
     * the release extension go only to the release handler.
     */
    public SyncServiceHandlerImpl(AnalyticsExtension analyticsExtension,
                                    PortfolioPlanPersistence planPersistence,
                                    PortfolioWorkItemPersistence workItemPersistence,
                                    PortfolioStagePersistence stagePersistence,
                                    PortfolioReleasePersistence releasePersistence,
                                    PortfolioExtensionLinkPersistence linkPersistence,
                                    WorkItemExtension workItemExtension,
                                    ReleaseExtension releaseExtension,
                                    Scheduling scheduling) {
        this.workItemSyncServiceHandler = new WorkItemSyncServiceHandlerImpl(planPersistence, workItemPersistence, stagePersistence, analyticsExtension, workItemExtension, scheduling);
        this.releaseSyncServiceHandler = ReleaseSyncServiceHandlerImpl.createInstance(releasePersistence, linkPersistence, releaseExtension, scheduling);
    }

    @Override
    public SyncResult sync(EntityContext<IPlan> entityContext, SyncConfiguration rawConfig) throws Exception {
        // Validation happens once here, so both handlers read parts of the same validated
        // configuration.
        SyncConfiguration<ValidatedWorkItemSyncConfiguration, ReleaseSyncConfiguration> validatedConfiguration = ValidatedSyncConfiguration.create(rawConfig);

        // A missing part of the configuration reaches its handler as null through orNull. The
        // calls run in order, so if work item sync throws, release sync is never attempted and no
        // result is returned.
        final SyncOperationResult workItemSyncResult = this.workItemSyncServiceHandler.syncWorkitems(entityContext, validatedConfiguration.getWorkItemSyncConfiguration().orNull());
        final SyncOperationResult releaseSyncResult = this.releaseSyncServiceHandler.syncReleases(entityContext, validatedConfiguration.getReleaseSyncConfiguration().orNull());

        // The anonymous result captures the two final locals, so its getters return exactly the
        // values computed in this call.
        return new SyncResult() {
            @Override
            public SyncOperationResult getReleaseSyncResult() {
                return releaseSyncResult;
            }

            @Override
            public SyncOperationResult getWorkItemSyncResult() {
                return workItemSyncResult;
            }
        };
    }


}
