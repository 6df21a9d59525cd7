/*
 * Declares the three plan operations behind the /plans endpoints and implements them in the nested
 * Impl. Each interface method carries an access annotation (plugin user, plugin read or plan read)
 * and is reached through the proxy built by the REST service. The Impl itself makes no access
 * checks apart from the per-plan filtering in collectionGet. postPlan validates the request,
 * creates the plan from a template through a PlanImporter, and can start scheduling for it.
 * collectionGet and entryGet read plans through the plan persistence and turn them into RestPlan
 * responses.
 */
package com.alnono.roadmap.common.rest.services.plans;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.entities.plans.PlanningUnit;
import com.alnono.roadmap.common.data.generator.template.PlanTemplate;
import com.alnono.roadmap.common.data.persistence.PersistenceIndex;
import com.alnono.roadmap.common.data.persistence.ao.port.PlanImporter;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioPermissionPersistence;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;
import com.alnono.roadmap.common.extensions.analytics.AnalyticsExtension;
import com.alnono.roadmap.common.extensions.threading.ThreadPoolExtension;
import com.alnono.roadmap.common.extensions.users.UserExtension;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.annotations.AuthorizedPlanReadAccess;
import com.alnono.roadmap.common.handlers.annotations.AuthorizedPluginReadAccess;
import com.alnono.roadmap.common.handlers.annotations.AuthorizedPluginUserAccess;
import com.alnono.roadmap.common.permissions.PlanPermission;
import com.alnono.roadmap.common.permissions.PlanPermissions;
import com.alnono.roadmap.common.permissions.PluginPermission;
import com.alnono.roadmap.common.permissions.PluginPermissions;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.common.ToRest;
import com.alnono.roadmap.common.rest.entities.common.ModificationResult;
import com.alnono.roadmap.common.rest.entities.plans.RestCreatePlanRequest;
import com.alnono.roadmap.common.rest.entities.plans.RestPlan;
import com.alnono.roadmap.common.scheduling.Scheduling;
import com.alnono.roadmap.common.scheduling.entities.SchedulingPlanFactory;

import java.util.List;
import java.util.Map;

import javax.ws.rs.core.Response;

public interface PlanServiceHandler {

    @AuthorizedPluginUserAccess
    public Response postPlan(RestCreatePlanRequest restCreatePlan, boolean triggerScheduling) throws Exception;

    @AuthorizedPluginReadAccess
    public Response collectionGet(boolean includeReplanningAppendix) throws Exception;

    @AuthorizedPlanReadAccess
    public Response entryGet(EntityContext<IPlan> planEntityContext, boolean includeReplanningAppendix) throws Exception;

    public static class Impl implements PlanServiceHandler {

        private final UserExtension userExtension;
        private final AnalyticsExtension analyticsExtension;
        private final PortfolioPlanPersistence planPersistence;
        /**
         * Built in the constructor from the index, the Active Objects utilities, the scheduling
         * factory and the permission persistence; the Impl keeps none of these as fields.
         */
        private final PlanImporter planImporter;
        private final PlanPermissions planPermissionHandler;
        private final PluginPermissions pluginPermissionHandler;
        private SchedulingPlanFactory schedulingPlanFactory;
        private final ThreadPoolExtension threadPoolExtension;

        public Impl(PersistenceIndex index, ActiveObjectsUtilities activeObjectsUtilities,
                    UserExtension userExtension,
                    AnalyticsExtension analyticsExtension,
                    PortfolioPlanPersistence planPersistence,
                    PortfolioPermissionPersistence permissionPersistence,
                    PlanPermissions planPermissionHandler,
                    PluginPermissions pluginPermissionHandler,
                    SchedulingPlanFactory schedulingPlanFactory,
                    ThreadPoolExtension threadPoolExtension) {
            this.userExtension = userExtension;
            this.analyticsExtension = analyticsExtension;
            this.planPersistence = planPersistence;
            this.planPermissionHandler = planPermissionHandler;
            this.pluginPermissionHandler = pluginPermissionHandler;
            this.schedulingPlanFactory = schedulingPlanFactory;
            this.threadPoolExtension = threadPoolExtension;
            this.planImporter = new PlanImporter(index, activeObjectsUtilities, schedulingPlanFactory, permissionPersistence);
        }

        @Override
        public Response postPlan(RestCreatePlanRequest restCreatePlan, boolean triggerScheduling) throws Exception {
            // The analytics event is published before the planning unit is checked, so a request
            // rejected below has still produced an event.
            analyticsExtension.publishPlanCreatedEvent(restCreatePlan.getTemplate(), restCreatePlan.getAccessMode(), restCreatePlan.getPlanningUnit());

            String planningUnit = restCreatePlan.getPlanningUnit();
            // A null planning unit is accepted and passed on as null; only a non-null value must
            // pass PlanningUnit.check.
            if (planningUnit != null && !PlanningUnit.check(planningUnit))
                throw new Exception("Illegal planning unit: " + planningUnit);

            // Without a user extension the plan is created with a null user name.
            String userName = userExtension != null ? userExtension.getActiveUserData().getUserID() : null;

            PlanTemplate template = PlanTemplate.parse(restCreatePlan.getTemplate());
            IPlan plan = planImporter.createPlanFromResource(restCreatePlan.getTitle(), restCreatePlan.getDescription(), planningUnit,
                    restCreatePlan.getAccessMode(), userName, template);

            if (triggerScheduling) {
                // Runs only after the plan exists, because it needs the new plan's id.
                Scheduling.triggerSolution(plan.getId(), schedulingPlanFactory, threadPoolExtension);
            }
            return ResponseBuilder.ok(new ModificationResult(plan));
        }

        @Override
        public Response collectionGet(boolean includeReplanningAppendix) throws Exception {
            List<IPlan> plans = planPersistence.listPlansWithCustomQuery(includeReplanningAppendix);
            // Permissions come back keyed by plan id, and a plan with no entry in this map is
            // dropped from the result below.
            Map<String, PlanPermission> permissions = planPermissionHandler.getPlanPermissions(plans);
            List<RestPlan> resultList = ToRest.transferList(RestPlan.class, IPlan.class, plans);
            List<RestPlan> result = Lists.newArrayList();
            // Computed once for the whole list, from the FullEditor and NonPublishingEditor plugin
            // permissions.
            boolean isPluginEditor = pluginPermissionHandler.checkOr(PluginPermission.FullEditor, PluginPermission.NonPublishingEditor);
            for (RestPlan restPlan : resultList)
            {
                // The lookup uses the RestPlan id, so the map's keys must use the same id form, or
                // every plan is filtered out.
                PlanPermission permission = permissions.get(restPlan.getId());
                if(permission != null)
                {
                    // A plan is marked editor only when both the plugin-level check and the plan
                    // permission say editor. For example, plan permission Editor with a failing
                    // plugin check yields viewer, as does any other plan permission.
                    if(isPluginEditor && permission == PlanPermission.Editor)
                        restPlan.setAccessMode("editor");
                    else
                        restPlan.setAccessMode("viewer");
                    result.add(restPlan);
                }
            }
            // With no permitted plans, an empty array is passed to the response builder.
            return ResponseBuilder.okForArray(Iterables.toArray(result, RestPlan.class));
        }

        @Override
        public Response entryGet(EntityContext<IPlan> planEntityContext, boolean includeReplanningAppendix) throws Exception {
            // The replanning flag goes straight to the persistence query, and the context then
            // turns the loaded plan into the response.
            IPlan plan = planPersistence.getPlanWithCustomQuery(planEntityContext.getEntityId(), includeReplanningAppendix);
            return planEntityContext.ok(plan);
        }
    }
}
