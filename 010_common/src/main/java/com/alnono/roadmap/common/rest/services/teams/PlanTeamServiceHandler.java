/*
 * Declares the team operations of a plan, each marked with an authorization annotation, and
 * provides Impl as the implementation. Listing reads teams straight from the team persistence and
 * converts them to RestTeam objects. Adding and ranking are handed to SubCollectionUtils with the
 * AOTeam entity class and the parent name "plan". For adding, a callback supplies the
 * team-specific steps: linking the new team to its plan, persisting it and reading it back.
 */
package com.alnono.roadmap.common.rest.services.teams;

import com.google.common.collect.Iterables;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.entities.people.ITeam;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.AOTeam;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioTeamPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.VersionIncrementMode;
import com.alnono.roadmap.common.handlers.annotations.AuthorizedPlanReadAccess;
import com.alnono.roadmap.common.handlers.annotations.AuthorizedPlanUserAccess;
import com.alnono.roadmap.common.rest.common.SubCollectionUtils;
import com.alnono.roadmap.common.rest.common.SubCollectionUtilsCallback;
import com.alnono.roadmap.common.rest.common.ToRest;
import com.alnono.roadmap.common.rest.entities.common.RestRank;
import com.alnono.roadmap.common.rest.entities.people.RestTeam;

import java.util.List;

import javax.ws.rs.core.Response;

/**
 * Lists, adds and ranks the teams of a plan.
 */
public interface PlanTeamServiceHandler {

    /**
     * Listing carries only the read-access annotation, with no version settings.
     */
    @AuthorizedPlanReadAccess
    Response getAllTeams(EntityContext<IPlan> entityContext) throws Exception;

    /**
     * Unlike rankTeam, this marks entityNeeded = true. Both modifying operations set the plan
     * version increment On and the entity version increment Off.
     */
    @AuthorizedPlanUserAccess(entityNeeded = true, incrementPlanVersion = VersionIncrementMode.On, incrementEntityVersion = VersionIncrementMode.Off)
    Response addTeamToPlan(EntityContext<IPlan> entityContext, RestTeam team) throws Exception;

    @AuthorizedPlanUserAccess(incrementPlanVersion = VersionIncrementMode.On, incrementEntityVersion = VersionIncrementMode.Off)
    Response rankTeam(EntityContext<IPlan> entityContext, RestRank rank) throws Exception;

    public static class Impl implements PlanTeamServiceHandler {
        private final PortfolioTeamPersistence teamPersistence;
        private final SubCollectionUtils subCollectionUtils;

        /**
         * activeObjectsUtilities and workItemPersistence are used only to build
         * SubCollectionUtils. Only teamPersistence is kept for direct use.
         */
        public Impl(ActiveObjectsUtilities activeObjectsUtilities, PortfolioTeamPersistence teamPersistence, PortfolioWorkItemPersistence workItemPersistence) {
            this.teamPersistence = teamPersistence;
            this.subCollectionUtils = new SubCollectionUtils(activeObjectsUtilities, workItemPersistence);
        }

        @Override
        public Response getAllTeams(EntityContext<IPlan> entityContext) throws Exception {
            // Teams are listed by the plan's entity id, then turned into a RestTeam array for
            // okForList.
            List<ITeam> teams = teamPersistence.listCustom(entityContext.getEntityId());
            return entityContext.okForList(Iterables.toArray(ToRest.transferList(RestTeam.class, ITeam.class, teams), RestTeam.class));
        }

        @Override
        public Response addTeamToPlan(EntityContext<IPlan> entityContext, RestTeam newTeam) throws Exception {
            // The callback's setParent assigns the plan to the new team, while persist and get
            // both delegate to teamPersistence.
            return subCollectionUtils.handleAddEntityToCollection(entityContext, AOTeam.class, "plan", newTeam, new SubCollectionUtilsCallback.Adapter<IPlan, ITeam, RestTeam>() {
                @Override
                public void setParent(IPlan parent, ITeam newEntity) {
                    newEntity.setPlan(parent);
                }

                @Override
                public ITeam persist(ITeam entity) throws Exception {
                    return teamPersistence.persist(entity);
                }

                @Override
                public ITeam get(String newEntityId) throws Exception {
                    return teamPersistence.get(newEntityId);
                }
            });
        }

        @Override
        public Response rankTeam(EntityContext<IPlan> entityContext, RestRank rank) throws Exception {
            // teamPersistence is passed along so that the ranking done in SubCollectionUtils works
            // on team records.
            return subCollectionUtils.rankEntity(entityContext, AOTeam.class, teamPersistence, "plan", rank);
        }
    }
}
