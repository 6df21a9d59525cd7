/*
 * Implements the team resource sub-collection: listing a team's resources, adding a resource that
 * links a person to the team, and reranking resources. Persistence and ranking work is delegated
 * to a SubCollectionUtils built from the active-objects utilities and the work item persistence.
 * Adding works through a callback: the utility supplies the team and the new entity, and the
 * callback sets the parent links and persists or reloads the resource through resource
 * persistence. The annotations declare read access for listing, and user access with a
 * plan-version increment but no team-version increment for the two writes.
 */
package com.alnono.roadmap.common.rest.services.teams;

import com.google.common.collect.Iterables;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.entities.people.IPerson;
import com.alnono.roadmap.common.data.entities.people.IResource;
import com.alnono.roadmap.common.data.entities.people.ITeam;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.AOResource;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioPersonPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioResourcePersistence;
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

import java.util.List;

import javax.ws.rs.core.Response;

public interface TeamServiceHandler {

    // sub collections
    @AuthorizedPlanReadAccess
    Response getAllResources(EntityContext<ITeam> context) throws Exception;

    /**
     * Needs the team entity loaded; only the plan version is incremented, because the team record
     * itself is not changed.
     */
    @AuthorizedPlanUserAccess(entityNeeded = true, incrementPlanVersion = VersionIncrementMode.On, incrementEntityVersion = VersionIncrementMode.Off)
    Response addResourceToTeam(EntityContext<ITeam> context, RestResource newResource) throws Exception;

    /**
     * Ranking also bumps only the plan version.
     */
    @AuthorizedPlanUserAccess(incrementPlanVersion = VersionIncrementMode.On, incrementEntityVersion = VersionIncrementMode.Off)
    Response rankResource(EntityContext<ITeam> context, RestRank newRank) throws Exception;

    public static class Impl implements TeamServiceHandler {

        private final PortfolioResourcePersistence resourcePersistence;
        private final PortfolioPersonPersistence personPersistence;

        private final SubCollectionUtils subCollectionUtils;

        /**
         * The work item persistence is used only to build the sub-collection utility, and is not
         * kept as a field.
         */
        public Impl(ActiveObjectsUtilities activeObjectsUtilities, PortfolioResourcePersistence resourcePersistence, PortfolioPersonPersistence personPersistence, PortfolioWorkItemPersistence workItemPersistence) {
            this.resourcePersistence = resourcePersistence;
            this.personPersistence = personPersistence;
            this.subCollectionUtils = new SubCollectionUtils(activeObjectsUtilities, workItemPersistence);
        }

        @Override
        public Response getAllResources(EntityContext<ITeam> context) throws Exception {
            // Resources are listed by team id and converted element by element into a RestResource
            // array for the list response.
            List<IResource> resources = resourcePersistence.listForTeam(context.getEntityId());

            return context.okForList(Iterables.toArray(ToRest.transferList(RestResource.class, IResource.class, resources), RestResource.class));
        }

        @Override
        public Response addResourceToTeam(EntityContext<ITeam> context, final RestResource newResource) throws Exception {
            // The person is looked up once, before the utility runs, and captured by the callback
            // so that setParent can link it to the new resource.
            final IPerson parentPerson = personPersistence.get(newResource.getPersonIdentifier());

            // The "team" argument and AOResource tell the utility which entity type and parent
            // relation to use for the new resource.
            return subCollectionUtils.handleAddEntityToCollection(context, AOResource.class, "team", newResource,
                    new SubCollectionUtilsCallback.Adapter<ITeam, IResource, RestResource>(){

                        @Override
                        public void setParent(ITeam parent, IResource entity) {
                            entity.setTeam(parent);
                            entity.setPerson(parentPerson);
                        }

                        @Override
                        public IResource persist(IResource entity) throws PersistenceException {
                            // Impl.this reaches the outer instance's persistence from inside the
                            // anonymous callback.
                            return Impl.this.resourcePersistence.persist(entity);
                        }

                        @Override
                        public IResource get(String id) throws Exception {
                            return Impl.this.resourcePersistence.get(id);
                        }
                    }
            );
        }

        @Override
        public Response rankResource(EntityContext<ITeam> context, RestRank newRank) throws Exception {
            // Ranking reuses the same entity type and "team" relation as adding, with resource
            // persistence passed directly.
            return subCollectionUtils.rankEntity(context, AOResource.class, resourcePersistence, "team", newRank);
        }
    }

}
