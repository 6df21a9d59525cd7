/*
 * Handles deleting a stream and managing its releases. Deletion first checks the alternate stream
 * id. It returns a bad request when the id is null, equals the stream's own id, or has no entity
 * info, and only then moves the work items and deletes the stream. Releases are read either as the
 * single later release or as the full list. They are added and ranked through SubCollectionUtils.
 * The add callback only sets the stream, persists and fetches, with no percentage handling.
 */
package com.alnono.roadmap.common.rest.services.streams;

import com.google.common.collect.Iterables;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.entities.releases.IRelease;
import com.alnono.roadmap.common.data.entities.releases.IStream;
import com.alnono.roadmap.common.data.persistence.ao.entities.releases.AORelease;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioReleasePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioStreamPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.VersionIncrementMode;
import com.alnono.roadmap.common.handlers.annotations.AuthorizedPlanReadAccess;
import com.alnono.roadmap.common.handlers.annotations.AuthorizedPlanUserAccess;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.common.SubCollectionUtils;
import com.alnono.roadmap.common.rest.common.SubCollectionUtilsCallback;
import com.alnono.roadmap.common.rest.common.ToRest;
import com.alnono.roadmap.common.rest.entities.common.RestRank;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessaging;
import com.alnono.roadmap.common.rest.entities.releases.RestRelease;

import java.util.List;

import javax.ws.rs.core.Response;

/**
 * A stream: its deletion (its work items move to another stream first) and its ordered releases.
 */
public interface StreamServiceHandler {

    /**
     * entityNeeded is not set here. The method works only with the stream id and the alternate id.
     */
    @AuthorizedPlanUserAccess(incrementEntityVersion = VersionIncrementMode.Off, incrementPlanVersion = VersionIncrementMode.On)
    Response entryDelete(EntityContext<IStream> entityContext, String alternateStreamId) throws Exception;

    @AuthorizedPlanReadAccess
    Response getLaterRelease(EntityContext<IStream> entityContext) throws Exception;

    @AuthorizedPlanReadAccess
    Response getAllReleases(EntityContext<IStream> entityContext) throws Exception;

    @AuthorizedPlanUserAccess(entityNeeded = true, incrementPlanVersion = VersionIncrementMode.On, incrementEntityVersion = VersionIncrementMode.Off)
    Response addReleaseToStream(EntityContext<IStream> entityContext, RestRelease newRelease) throws Exception;

    @AuthorizedPlanUserAccess(incrementPlanVersion = VersionIncrementMode.On, incrementEntityVersion = VersionIncrementMode.Off)
    Response rankRelease(EntityContext<IStream> entityContext, RestRank rank) throws Exception;

    /**
     * The work item persistence is both kept as a field, for moving items on delete, and passed
     * into this handler's SubCollectionUtils.
     */
    public static class Impl implements StreamServiceHandler {
        private final PortfolioStreamPersistence streamPersistence;
        private final PortfolioReleasePersistence releasePersistence;
        private final PortfolioWorkItemPersistence workItemPersistence;
        private final SubCollectionUtils subCollectionUtils;

        public Impl(ActiveObjectsUtilities activeObjectsUtilities, PortfolioStreamPersistence streamPersistence, PortfolioReleasePersistence releasePersistence, PortfolioWorkItemPersistence workItemPersistence) {
            this.streamPersistence = streamPersistence;
            this.releasePersistence = releasePersistence;
            this.workItemPersistence = workItemPersistence;
            this.subCollectionUtils = new SubCollectionUtils(activeObjectsUtilities, workItemPersistence);
        }

        @Override
        public Response entryDelete(EntityContext<IStream> entityContext, String alternateStreamId) throws Exception {
            // moveTo is required, and must name another stream; nothing changes otherwise.
            if (alternateStreamId == null) {
                // A missing id is refused with its own message before any lookup is made.
                return ResponseBuilder.badRequest(RestMessaging.error("no alternate stream id supplied"));
            }
            // The self check runs first, so an id equal to the stream's own is refused without a
            // lookup. For example, deleting stream "A" with alternate id "A" gives
            // invalid-stream-assignment. An unknown id is refused when getEntityInfo returns null.
            if (alternateStreamId.equals(entityContext.getEntityId()) || streamPersistence.getEntityInfo(alternateStreamId) == null) {
                return ResponseBuilder.badRequest(RestMessaging.error("invalid-stream-assignment"));
            }
            // Work items are moved before the delete. If the move throws, the stream is not
            // deleted.
            workItemPersistence.moveWorkItemsToStream(entityContext.getEntityId(), alternateStreamId);
            // Reached only after every check has passed and the work items have been moved.
            streamPersistence.delete(entityContext.getEntityId(), false);
            return entityContext.ok();
        }

        @Override
        public Response getLaterRelease(EntityContext<IStream> entityContext) throws Exception {
            // Asks the release persistence for the stream's later release by stream id. The result
            // may be null.
            IRelease later = releasePersistence.getLaterReleaseCustom(entityContext.getEntityId());
            // Null when the stream has no later release.
            return entityContext.ok(later != null ? ToRest.transfer(RestRelease.class, IRelease.class, later) : null);
        }

        @Override
        public Response getAllReleases(EntityContext<IStream> entityContext) throws Exception {
            // The false flag is passed to listCustom unchanged. The releases are converted to
            // RestRelease and sent as an array.
            List<IRelease> releases = releasePersistence.listCustom(entityContext.getEntityId(), false);
            return entityContext.okForList(Iterables.toArray(ToRest.transferList(RestRelease.class, IRelease.class, releases), RestRelease.class));
        }

        @Override
        public Response addReleaseToStream(EntityContext<IStream> entityContext, RestRelease newRelease) throws Exception {
            // Unlike stage and skill adding, this callback neither overrides
            // buildModificationResult nor rebalances any percentages.
            return subCollectionUtils.handleAddEntityToCollection(entityContext, AORelease.class, "stream", newRelease, new SubCollectionUtilsCallback.Adapter<IStream, IRelease, RestRelease>() {
                @Override
                public void setParent(IStream parent, IRelease entity) {
                    entity.setStream(parent);
                }

                @Override
                public IRelease persist(IRelease entity) throws Exception {
                    // Stores the release as it is, with no follow-up step.
                    return releasePersistence.persist(entity);
                }

                @Override
                public IRelease get(String id) throws Exception {
                    return releasePersistence.get(id);
                }
            });
        }

        @Override
        public Response rankRelease(EntityContext<IStream> entityContext, RestRank rank) throws Exception {
            // Delegates ranking to the helper with the release persistence and the parent name
            // "stream".
            return subCollectionUtils.rankEntity(entityContext, AORelease.class, releasePersistence, "stream", rank);
        }
    }
}
