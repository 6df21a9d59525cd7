/*
 * Serves reading and updating a plan's configuration, with the plan id taken from the
 * EntityContext. A read loads the stored configuration and wraps it with context.ok. An update is
 * refused when it picks story points and teamSQL.allTeamsInPlanUseScrum says no; otherwise the
 * whole configuration is stored and an empty ModificationResult is returned. The interface methods
 * carry the access annotations, and Impl holds the logic.
 */
package com.alnono.roadmap.common.rest.services.configuration;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.entities.plans.IPlanConfiguration;
import com.alnono.roadmap.common.data.entities.plans.PlanningUnit;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.sql.TeamSQL;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.VersionIncrementMode;
import com.alnono.roadmap.common.handlers.annotations.AuthorizedPlanReadAccess;
import com.alnono.roadmap.common.handlers.annotations.AuthorizedPlanUserAccess;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.entities.common.ModificationResult;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessaging;
import com.alnono.roadmap.common.rest.entities.plans.RestPlanConfiguration;

import javax.ws.rs.core.Response;

public interface PlanConfigurationServiceHandler {

    @AuthorizedPlanReadAccess
    public Response getPlanConfiguration(EntityContext<IPlan> context) throws Exception;

    /**
     * The update is declared to raise the plan version but not the entity version, while the read
     * carries only the read-access annotation.
     */
    @AuthorizedPlanUserAccess(incrementEntityVersion = VersionIncrementMode.Off,
            incrementPlanVersion = VersionIncrementMode.On)
    public Response patchPlanConfigurationWithPost(EntityContext<IPlan> context, RestPlanConfiguration configuration) throws Exception;

    /**
     * The implementation of the {@link PlanConfigurationServiceHandler}.
     */
    public static class Impl implements PlanConfigurationServiceHandler {

        /**
         * Built in the constructor from the ActiveObjectsUtilities rather than injected, and used
         * only by the story-points check.
         */
        private final TeamSQL teamSQL;
        private final PortfolioPlanPersistence planPersistence;

        public Impl(ActiveObjectsUtilities activeObjectsUtilities, PortfolioPlanPersistence planPersistence) {
            teamSQL = new TeamSQL(activeObjectsUtilities);
            this.planPersistence = planPersistence;
        }

        @Override
        public Response getPlanConfiguration(EntityContext<IPlan> context) throws Exception {
            // The context's entity id is the plan id used for the lookup.
            IPlanConfiguration config = planPersistence.getPlanConfiguration(context.getEntityId());
            return context.ok(config);
        }

        @Override
        public Response patchPlanConfigurationWithPost(EntityContext<IPlan> context,
                RestPlanConfiguration configuration) throws Exception {
            final String planId = context.getEntityId();

            // The constant is on the left, so a null planning unit skips the team check instead of
            // throwing, as does any other unit. Example: a request with the story-points unit, for
            // a plan where the team query returns false, gets a 400 warning and nothing is stored.
            if (PlanningUnit.STORY_POINTS.unit().equals(configuration.getPlanningUnit())) {
                if (!teamSQL.allTeamsInPlanUseScrum(planId)) {
                    return ResponseBuilder.badRequest(RestMessaging.warning("config-story-points-not-allowed"));
                }
            }

            // Reached only when the check passed or did not apply, and the whole request object is
            // handed to persistence.
            planPersistence.setPlanConfiguration(planId, configuration);
            return context.ok(new ModificationResult());
        }

    }

}
