/*
 * Defines the team sub-collection operations for resources and sprints, with annotations that
 * declare the access level and version handling for each call. Reads need plan read access, while
 * adds and rank changes need plan user access and increment the plan version but not the team's
 * own version. Impl carries out each call: lists are loaded by team id and converted to REST
 * arrays. Adds go through SubCollectionUtils with a callback that links the new entity to its
 * team, and ranking is delegated to SubCollectionUtils with the matching AO class and persistence.
 */
package com.alnono.roadmap.common.rest.services.teams;

import com.google.common.collect.Iterables;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.entities.people.IPerson;
import com.alnono.roadmap.common.data.entities.people.IResource;
import com.alnono.roadmap.common.data.entities.people.ISprint;
import com.alnono.roadmap.common.data.entities.people.ITeam;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.AOResource;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.AOSprint;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioPersonPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioResourcePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioSprintPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.VersionIncrementMode;
import com.alnono.roadmap.common.handlers.annotations.AuthorizedPlanReadAccess;
import com.alnono.roadmap.common.handlers.annotations.AuthorizedPlanUserAccess;
import com.alnono.roadmap.common.rest.common.SubCollectionUtils;
import com.alnono.roadmap.common.rest.common.SubCollectionUtilsCallback;
import com.alnono.roadmap.common.rest.common.ToRest;
import com.alnono.roadmap.common.rest.entities.common.RestRank;
import com.alnono.roadmap.common.rest.entities.people.RestResource;
import com.alnono.roadmap.common.rest.entities.people.RestSprint;

import java.util.List;

import javax.ws.rs.core.Response;

public interface TeamServiceHandler {

    /**
     * Read operations carry only the read-access annotation and request no version increments.
     */
    @AuthorizedPlanReadAccess
    Response getAllResources(EntityContext<ITeam> entityContext) throws Exception;

    /**
     * entityNeeded = true appears only on the two add operations, whose callbacks link a new child
     * to an ITeam parent; the rank operations omit it.
     */
    @AuthorizedPlanUserAccess(entityNeeded = true, incrementPlanVersion = VersionIncrementMode.On, incrementEntityVersion = VersionIncrementMode.Off)
    Response addResourceToTeam(EntityContext<ITeam> entityContext, RestResource newResource) throws Exception;

    @AuthorizedPlanUserAccess(incrementPlanVersion = VersionIncrementMode.On, incrementEntityVersion = VersionIncrementMode.Off)
    Response rankResource(EntityContext<ITeam> entityContext, RestRank rank) throws Exception;

    @AuthorizedPlanReadAccess
    Response getAllSprints(EntityContext<ITeam> entityContext) throws Exception;

    @AuthorizedPlanUserAccess(entityNeeded = true, incrementPlanVersion = VersionIncrementMode.On, incrementEntityVersion = VersionIncrementMode.Off)
    Response addSprintToTeam(EntityContext<ITeam> entityContext, RestSprint newSprint) throws Exception;

    @AuthorizedPlanUserAccess(incrementPlanVersion = VersionIncrementMode.On, incrementEntityVersion = VersionIncrementMode.Off)
    Response rankSprint(EntityContext<ITeam> entityContext, RestRank rank) throws Exception;

    class Impl implements TeamServiceHandler {

        private final PortfolioResourcePersistence resourcePersistence;
        private final PortfolioPersonPersistence personPersistence;
        private final PortfolioSprintPersistence sprintPersistence;
        /**
         * Built in the constructor from activeObjectsUtilities and workItemPersistence, to which
         * Impl keeps no other reference. It does the shared add and rank work for both child
         * types.
         */
        private final SubCollectionUtils subCollectionUtils;

        public Impl(ActiveObjectsUtilities activeObjectsUtilities, PortfolioResourcePersistence resourcePersistence,
                PortfolioPersonPersistence personPersistence, PortfolioSprintPersistence sprintPersistence,
                PortfolioWorkItemPersistence workItemPersistence) {
            this.resourcePersistence = resourcePersistence;
            this.personPersistence = personPersistence;
            this.sprintPersistence = sprintPersistence;
            this.subCollectionUtils = new SubCollectionUtils(activeObjectsUtilities, workItemPersistence);
        }

        @Override
        public Response getAllResources(EntityContext<ITeam> entityContext) throws Exception {
            // Looks up resources by the team id held in the context. The list is converted element
            // by element to RestResource and then to an array for okForList.
            List<IResource> resources = resourcePersistence.listForTeam(entityContext.getEntityId());
            return entityContext.okForList(
                    Iterables.toArray(ToRest.transferList(RestResource.class, IResource.class, resources), RestResource.class));
        }

        @Override
        public Response addResourceToTeam(EntityContext<ITeam> entityContext, RestResource newResource) throws Exception {
            // The person is resolved before the add starts and captured by the callback below, so
            // each new resource is attached to both the team and this person.
            final IPerson parentPerson = personPersistence.get(newResource.getPersonIdentifier());
            // The callback supplies only the type-specific steps: linking the parent, persisting
            // through resourcePersistence and reading back by id. The string team is passed
            // alongside AOResource to SubCollectionUtils.
            return subCollectionUtils.handleAddEntityToCollection(entityContext, AOResource.class, "team", newResource,
                    new SubCollectionUtilsCallback.Adapter<ITeam, IResource, RestResource>() {
                        @Override
                        public void setParent(ITeam parent, IResource entity) {
                            entity.setTeam(parent);
                            entity.setPerson(parentPerson);
                        }

                        @Override
                        public IResource persist(IResource entity) throws PersistenceException {
                            return resourcePersistence.persist(entity);
                        }

                        @Override
                        public IResource get(String id) throws Exception {
                            return resourcePersistence.get(id);
                        }
                    });
        }

        @Override
        public Response rankResource(EntityContext<ITeam> entityContext, RestRank rank) throws Exception {
            // Same ranking path as sprints, differing only in the AO class and persistence passed
            // in; both pass the string team.
            return subCollectionUtils.rankEntity(entityContext, AOResource.class, resourcePersistence, "team", rank);
        }

        @Override
        public Response getAllSprints(EntityContext<ITeam> entityContext) throws Exception {
            // Mirrors getAllResources for sprints: listForTeam by team id, then conversion to a
            // RestSprint array.
            List<ISprint> sprints = sprintPersistence.listForTeam(entityContext.getEntityId());
            return entityContext.okForList(
                    Iterables.toArray(ToRest.transferList(RestSprint.class, ISprint.class, sprints), RestSprint.class));
        }

        @Override
        public Response addSprintToTeam(EntityContext<ITeam> entityContext, RestSprint newSprint) throws Exception {
            // Unlike a resource, a sprint has no second parent, so setParent only links the team.
            return subCollectionUtils.handleAddEntityToCollection(entityContext, AOSprint.class, "team", newSprint,
                    new SubCollectionUtilsCallback.Adapter<ITeam, ISprint, RestSprint>() {
                        @Override
                        public void setParent(ITeam parent, ISprint entity) {
                            entity.setTeam(parent);
                        }

                        @Override
                        public ISprint persist(ISprint entity) throws PersistenceException {
                            return sprintPersistence.persist(entity);
                        }

                        @Override
                        public ISprint get(String id) throws Exception {
                            return sprintPersistence.get(id);
                        }
                    });
        }

        @Override
        public Response rankSprint(EntityContext<ITeam> entityContext, RestRank rank) throws Exception {
            // Delegates entirely to SubCollectionUtils.rankEntity with the sprint AO class and
            // persistence.
            return subCollectionUtils.rankEntity(entityContext, AOSprint.class, sprintPersistence, "team", rank);
        }

    }
}
