/*
 * Plan operations behind the /plans resource: create from a template, list the plans visible to
 * the caller, read one and delete one. The interface annotations state the access each call needs,
 * and Impl carries out the work. Creating a plan publishes an analytics event, validates the
 * planning unit, imports the plan from its template and can trigger scheduling. Listing merges
 * stored plans, filtered by the caller's plan permissions, with live plans when those are
 * available. Read and delete use the persistence passed to both Impl and its base class.
 */
package com.alnono.roadmap.common.rest.services.plans;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.alnono.roadmap.api.PluginPermission;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.entities.plans.PlanningUnit;
import com.alnono.roadmap.common.data.generator.template.PlanTemplate;
import com.alnono.roadmap.common.data.persistence.ao.port.PlanImporter;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;
import com.alnono.roadmap.common.extensions.analytics.AnalyticsExtension;
import com.alnono.roadmap.common.extensions.jpo2.LivePlanExtension;
import com.alnono.roadmap.common.extensions.jpo2.Portfolio2Plan;
import com.alnono.roadmap.common.extensions.users.UserExtension;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.VersionIncrementMode;
import com.alnono.roadmap.common.handlers.annotations.AuthorizedPlanReadAccess;
import com.alnono.roadmap.common.handlers.annotations.AuthorizedPlanUserAccess;
import com.alnono.roadmap.common.handlers.annotations.AuthorizedPluginReadAccess;
import com.alnono.roadmap.common.handlers.annotations.AuthorizedPluginUserAccess;
import com.alnono.roadmap.common.permissions.PlanPermission;
import com.alnono.roadmap.common.permissions.PlanPermissions;
import com.alnono.roadmap.common.permissions.PluginPermissions;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.common.ToRest;
import com.alnono.roadmap.common.rest.entities.common.ModificationResult;
import com.alnono.roadmap.common.rest.entities.plans.RestCreatePlanRequest;
import com.alnono.roadmap.common.rest.entities.plans.RestPlan;
import com.alnono.roadmap.common.rest.services.common.BaseOperationsServiceHandler;
import com.alnono.roadmap.common.scheduling.Scheduling;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.Response;

public interface PlanServiceHandler {
    @AuthorizedPluginUserAccess
    Response postPlan(RestCreatePlanRequest planRequest, boolean triggerScheduling) throws Exception;

    @AuthorizedPluginReadAccess
    Response collectionGet(boolean repanning) throws Exception;

    @AuthorizedPlanReadAccess
    Response entryGet(EntityContext<IPlan> entity, boolean repanning) throws Exception;

    /**
     * Deleting needs plan user access, and all three version increments (entity, plan, scheduling)
     * are turned off for this call.
     */
    @AuthorizedPlanUserAccess(incrementEntityVersion = VersionIncrementMode.Off,
            incrementPlanVersion = VersionIncrementMode.Off, incrementSchedulingVersion = VersionIncrementMode.Off)
    Response entryDelete(EntityContext<IPlan> entity) throws Exception;

    /**
     * Reuses the base handler's entryDelete and adds plan creation, permission-aware listing and
     * custom-query reads.
     */
    class Impl extends BaseOperationsServiceHandler.Impl<IPlan, RestPlan> implements PlanServiceHandler {
        private final UserExtension userExtension;
        private final AnalyticsExtension analyticsExtension;
        private final LivePlanExtension livePlanExtension;
        private final PlanPermissions planPermissionHandler;
        private final PluginPermissions pluginPermissionHandler;
        private final PortfolioPlanPersistence planPersistence;
        private final Scheduling scheduling;
        private final PlanImporter planImporter;


        public Impl(UserExtension userExtension, AnalyticsExtension analyticsExtension,
                    LivePlanExtension livePlanExtension, PlanPermissions planPermissionHandler,
                    PluginPermissions pluginPermissionHandler, PortfolioPlanPersistence planPersistence,
                    Scheduling scheduling, PlanImporter planImporter) {
            // The base handler gets the same persistence that this class keeps for its own
            // queries.
            super(planPersistence);
            this.userExtension = userExtension;
            this.analyticsExtension = analyticsExtension;
            this.livePlanExtension = livePlanExtension;
            this.planPermissionHandler = planPermissionHandler;
            this.pluginPermissionHandler = pluginPermissionHandler;
            this.planPersistence = planPersistence;
            this.scheduling = scheduling;
            this.planImporter = planImporter;
        }


        @Override
        public Response postPlan(RestCreatePlanRequest planRequest, boolean triggerScheduling) throws Exception {

            // The event is published before any validation, so a request later rejected for an
            // illegal planning unit has still been reported to analytics.
            analyticsExtension.publishPlanCreatedEvent(planRequest.getTemplate(),
                    planRequest.getAccessMode(), planRequest.getPlanningUnit());

            final String planningUnit = planRequest.getPlanningUnit();
            // A null planning unit passes the check and reaches the importer as null; only a
            // non-null value that PlanningUnit.check rejects throws.
            if (planningUnit != null && !PlanningUnit.check(planningUnit)) {
                throw new Exception("Illegal planning unit: " + planningUnit);
            }

            // Without a user extension the plan is created with a null user id.
            final String userId = userExtension != null ? userExtension.getActiveUserData().getUserID() : null;

            PlanTemplate template = PlanTemplate.parse(planRequest.getTemplate());

            // The importer builds and stores the plan from the parsed template; its id is needed
            // for scheduling and the result below.
            IPlan entity = planImporter.createPlanFromResource(planRequest.getTitle(), planRequest.getDescription(),
                    planningUnit, planRequest.getAccessMode(), userId, template);

            // Scheduling runs only after the plan exists, because triggerSolution takes the new
            // plan's id.
            if (triggerScheduling) {
                scheduling.triggerSolution(entity.getId());
            }

            return ResponseBuilder.ok(new ModificationResult(entity));

        }

        @Override
        public Response collectionGet(boolean repanning) throws Exception {
            // The repanning flag is passed straight to the persistence query.
            final List<IPlan> plans = planPersistence.listPlansWithCustomQuery(repanning);

            // The permissions map is keyed by plan id as a string and is looked up below with each
            // RestPlan's id.
            final Map<String, Collection<PlanPermission>> planPermissions =
                    planPermissionHandler.getPlanPermissions(plans);

            List<RestPlan> restPlans = ToRest.transferList(RestPlan.class, IPlan.class, plans);
            List<RestPlan> visiblePlans = Lists.newArrayList();
            boolean isPluginEditor = pluginPermissionHandler.checkOr(PluginPermission.FullEditor,
                    PluginPermission.NonPublishingEditor);

            for (RestPlan restPlan : restPlans) {
                Collection<PlanPermission> planPermission = planPermissions.get(restPlan.getId());

                // A stored plan with an empty permission set is left out of the result.
                if (!planPermission.isEmpty()) {
                    // Editor mode needs both a plugin-level editor permission and the plan's
                    // Editor permission. For example, a plan granting Editor to a user without
                    // FullEditor or NonPublishingEditor is listed as "viewer".
                    if (isPluginEditor && planPermission.contains(PlanPermission.Editor)) {
                        restPlan.setAccessMode("editor");
                    } else {
                        restPlan.setAccessMode("viewer");
                    }
                    visiblePlans.add(restPlan);
                }
            }

            // Live plans are added only when the extension reports them available and the caller
            // has LabsAccess. They skip the per-plan permission filter above and come after all
            // stored plans.
            if (livePlanExtension.isLivePlansAvailable() && pluginPermissionHandler.check(PluginPermission.LabsAccess)) {
                List<Portfolio2Plan> portfolio2Plans = livePlanExtension.getPlans();

                for (Portfolio2Plan portfolio2Plan : portfolio2Plans) {
                    // live plan ids carry a "-2" suffix; the plain id is kept as the original id
                    RestPlan restPlan = new RestPlan(String.format("%d-2", portfolio2Plan.getId()), portfolio2Plan.getTitle().or("(Untitled)"), null);
                    restPlan.setOriginalId(Long.toString(portfolio2Plan.getId()));
                    restPlan.setLivePlan(true);
                    // Access mode comes from the live plan's own read-only flag, not from plugin
                    // permissions.
                    if (portfolio2Plan.isReadOnly()) {
                        restPlan.setAccessMode("viewer");
                    } else {
                        restPlan.setAccessMode("editor");
                    }
                    visiblePlans.add(restPlan);
                }
            }


            // The merged list is returned as a RestPlan array.
            return ResponseBuilder.okForArray(Iterables.toArray(visiblePlans, RestPlan.class));
        }

        @Override
        public Response entryGet(EntityContext<IPlan> entity, boolean repanning) throws Exception {
            // The plan is read with the same custom query and repanning flag as the list, and the
            // context builds the response from it.
            final IPlan plan = planPersistence.getPlanWithCustomQuery(entity.getEntityId(), repanning);

            return entity.ok(plan);
        }

        @Override
        public Response entryDelete(EntityContext<IPlan> entity) throws Exception {
            // Delegates unchanged to the base handler; this override carries the no-increment
            // access annotation declared on the interface.
            return super.entryDelete(entity);
        }
    }


}
