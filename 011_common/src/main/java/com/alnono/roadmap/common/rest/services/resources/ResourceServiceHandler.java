/*
 * Serves the availability intervals of a resource. Listing converts the stored intervals of the
 * resource to REST objects. Adding goes through SubCollectionUtils with a callback that links the
 * new interval to the resource, persists it and loads it by id, and ranking goes through
 * SubCollectionUtils.rankEntity. Add and rank are annotated to raise the plan's version but not
 * the resource's.
 */
package com.alnono.roadmap.common.rest.services.resources;

import com.google.common.collect.Iterables;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.entities.people.IAvailability;
import com.alnono.roadmap.common.data.entities.people.IResource;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.intervals.AOAvailability;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioAvailabilityIntervalPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.VersionIncrementMode;
import com.alnono.roadmap.common.handlers.annotations.AuthorizedPlanReadAccess;
import com.alnono.roadmap.common.handlers.annotations.AuthorizedPlanUserAccess;
import com.alnono.roadmap.common.rest.common.SubCollectionUtils;
import com.alnono.roadmap.common.rest.common.SubCollectionUtilsCallback;
import com.alnono.roadmap.common.rest.common.ToRest;
import com.alnono.roadmap.common.rest.entities.common.RestRank;
import com.alnono.roadmap.common.rest.entities.people.RestAvailability;

import java.util.List;

import javax.ws.rs.core.Response;

/**
 * The ordered availability intervals of a resource.
 */
public interface ResourceServiceHandler {

    @AuthorizedPlanReadAccess
    Response getAllAvailabilities(EntityContext<IResource> entityContext) throws Exception;

    /**
     * Only this method sets entityNeeded; its callback receives the resource as the parent of the
     * new interval.
     */
    @AuthorizedPlanUserAccess(entityNeeded = true, incrementPlanVersion = VersionIncrementMode.On, incrementEntityVersion = VersionIncrementMode.Off)
    Response addAvailabilityToResource(EntityContext<IResource> entityContext, RestAvailability newAvailability) throws Exception;

    /**
     * Reordering intervals raises the plan version.
     */
    @AuthorizedPlanUserAccess(incrementPlanVersion = VersionIncrementMode.On, incrementEntityVersion = VersionIncrementMode.Off)
    Response rankAvailabilities(EntityContext<IResource> entityContext, RestRank rank) throws Exception;

    public static class Impl implements ResourceServiceHandler {
        private final PortfolioAvailabilityIntervalPersistence availabilityIntervalPersistence;
        /**
         * Built here from the Active Objects helper and the work item persistence rather than
         * injected.
         */
        private final SubCollectionUtils subCollectionUtils;

        /**
         * workItemPersistence is used only to build SubCollectionUtils and is not kept.
         */
        public Impl(ActiveObjectsUtilities activeObjectsUtilities, PortfolioAvailabilityIntervalPersistence availabilityIntervalPersistence, PortfolioWorkItemPersistence workItemPersistence) {
            this.availabilityIntervalPersistence = availabilityIntervalPersistence;
            this.subCollectionUtils = new SubCollectionUtils(activeObjectsUtilities, workItemPersistence);
        }

        @Override
        public Response getAllAvailabilities(EntityContext<IResource> entityContext) throws Exception {
            // The order is whatever listForResource returns; nothing is sorted here.
            List<IAvailability> intervals = availabilityIntervalPersistence.listForResource(entityContext.getEntityId());
            // Each IAvailability becomes a RestAvailability, then an array for okForList; a
            // resource without intervals gives an empty array.
            return entityContext.okForList(Iterables.toArray(ToRest.transferList(RestAvailability.class, IAvailability.class, intervals), RestAvailability.class));
        }

        @Override
        public Response addAvailabilityToResource(EntityContext<IResource> entityContext, RestAvailability newAvailability) throws Exception {
            // AOAvailability, the "resource" parent key and the callback tell the shared helper
            // how to create, attach and store the interval; rankAvailabilities passes the same
            // class and key.
            return subCollectionUtils.handleAddEntityToCollection(entityContext, AOAvailability.class, "resource", newAvailability, new SubCollectionUtilsCallback.Adapter<IResource, IAvailability, RestAvailability>() {
                @Override
                public void setParent(IResource parent, IAvailability entity) {
                    // Links the new interval to its resource before it is persisted.
                    entity.setResource(parent);
                }

                @Override
                public IAvailability persist(IAvailability entity) throws Exception {
                    // Returns what the persistence returns, so the helper goes on with the stored
                    // entity.
                    return availabilityIntervalPersistence.persist(entity);
                }

                @Override
                public IAvailability get(String id) throws Exception {
                    // Loads an interval by id for the helper.
                    return availabilityIntervalPersistence.get(id);
                }
            });
        }

        @Override
        public Response rankAvailabilities(EntityContext<IResource> entityContext, RestRank rank) throws Exception {
            // Uses the same entity class and parent key as adding, so ranking works on the
            // collection addAvailabilityToResource fills.
            return subCollectionUtils.rankEntity(entityContext, AOAvailability.class, availabilityIntervalPersistence, "resource", rank);
        }
    }
}
