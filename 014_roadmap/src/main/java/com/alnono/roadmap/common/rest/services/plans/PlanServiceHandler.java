/*
 * Declares the plan operations behind the /plans endpoints, each tagged with an access annotation,
 * and implements them over plan persistence, permissions, scheduling and analytics. Creation
 * publishes an analytics event and checks the planning unit. It then builds the plan from a parsed
 * template through a PlanImporter, optionally starts scheduling, and returns the plan as read back
 * from storage. Listing reads all plans, joins them with per-plan permissions by id and derives an
 * editor or viewer access mode for each plan. Single reads and deletes go through an EntityContext
 * that carries the id and the known versions.
 */
package com.alnono.roadmap.common.rest.services.plans;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.entities.plans.FullContentSchedulingPlan;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.entities.plans.PlanningUnit;
import com.alnono.roadmap.common.data.generator.template.PlanTemplate;
import com.alnono.roadmap.common.data.persistence.ao.port.PlanImporter;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlExportablePersistenceIndex;
import com.alnono.roadmap.common.data.persistence.ao.port.dynamics.DynamicValueHandlers;
import com.alnono.roadmap.common.data.persistence.ao.port.legacy.DocumentLegacyChecker;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioPermissionPersistence;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;
import com.alnono.roadmap.common.extensions.analytics.AnalyticsExtension;
import com.alnono.roadmap.common.extensions.users.UserExtension;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.VersionIncrementMode;
import com.alnono.roadmap.common.handlers.annotations.AuthorizedPlanReadAccess;
import com.alnono.roadmap.common.handlers.annotations.AuthorizedPlanUserAccess;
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
import com.alnono.roadmap.common.rest.services.common.BaseOperationsServiceHandler;
import com.alnono.roadmap.common.scheduling.Scheduling;
import com.alnono.roadmap.common.scheduling.entities.SchedulingPlanFactory;

import java.util.List;
import java.util.Map;

import javax.ws.rs.core.Response;

public interface PlanServiceHandler {

    /**
     * Creation carries a plugin-level annotation rather than a plan-level one, as no plan id
     * exists yet.
     */
    @AuthorizedPluginUserAccess
    Response postPlan(
            final RestCreatePlanRequest planRequest,
            final boolean triggerScheduling) throws Exception;

    @AuthorizedPluginReadAccess
    Response collectionGet(final boolean replanning) throws Exception;

    @AuthorizedPlanReadAccess
    Response entryGet(
            final EntityContext<IPlan> entityContext,
            final boolean replanning) throws Exception;

    /**
     * All three version increments are Off, so a delete does not ask for the entity, plan or
     * scheduling version to be bumped.
     */
    @AuthorizedPlanUserAccess(
            incrementEntityVersion = VersionIncrementMode.Off,
            incrementPlanVersion = VersionIncrementMode.Off,
            incrementSchedulingVersion = VersionIncrementMode.Off)
    Response entryDelete(final EntityContext<IPlan> entityContext) throws Exception;

    /**
     * Inherits generic entity handling from BaseOperationsServiceHandler.Impl, built on the plan
     * persistence, and entryDelete reuses that handling unchanged.
     */
    public class Impl extends BaseOperationsServiceHandler.Impl<IPlan, RestPlan> implements PlanServiceHandler {

        private final UserExtension userExtension;

        private final AnalyticsExtension analyticsExtension;

        private final PlanPermissions planPermissionHandler;

        private final PluginPermissions pluginPermissionHandler;

        private final PortfolioPlanPersistence planPersistence;

        private final SchedulingPlanFactory schedulingPlanFactory;

        private final Scheduling scheduling;

        /**
         * Built in the constructor from the index, the Active Objects utilities, the scheduling
         * plan factory and the permission persistence. Apart from the factory, those inputs are
         * not kept as fields.
         */
        private final PlanImporter planImporter;

        public Impl(
                final XmlExportablePersistenceIndex index,
                final UserExtension userExtension,
                final AnalyticsExtension analyticsExtension,
                final DocumentLegacyChecker documentLegacyChecker,
                final PlanPermissions planPermissionHandler,
                final PluginPermissions pluginPermissionHandler,
                final PortfolioPlanPersistence planPersistence,
                final PortfolioPermissionPersistence permissionPersistence,
                final ActiveObjectsUtilities activeObjectsUtilities,
                final SchedulingPlanFactory schedulingPlanFactory,
                final Scheduling scheduling,
                final DynamicValueHandlers dynamicValueHandlers) {
            super(planPersistence);
            this.userExtension = userExtension;
            this.analyticsExtension = analyticsExtension;
            this.planPermissionHandler = planPermissionHandler;
            this.pluginPermissionHandler = pluginPermissionHandler;
            this.planPersistence = planPersistence;
            this.schedulingPlanFactory = schedulingPlanFactory;
            this.scheduling = scheduling;

            this.planImporter = new PlanImporter(index,
                    activeObjectsUtilities,
                    schedulingPlanFactory,
                    permissionPersistence);
        }

        @Override
        public Response postPlan(
                final RestCreatePlanRequest planRequest,
                final boolean triggerScheduling) throws Exception {
            // The created event is published first, before the planning unit is validated, so it
            // is also sent for a request that is then rejected below.
            this.analyticsExtension.publishPlanCreatedEvent(
                    planRequest.getTemplate(),
                    planRequest.getAccessMode(),
                    planRequest.getPlanningUnit());

            final String planningUnit = planRequest.getPlanningUnit();
            // A null planning unit skips the check and is passed on as null. A non-null value must
            // satisfy PlanningUnit.check, or creation stops with a plain Exception before the
            // importer runs.
            if (planningUnit != null && !PlanningUnit.check(planningUnit)) {
                throw new Exception("Illegal planning unit: " + planningUnit);
            }

            // Without a user extension, the plan is created with a null user id.
            final String userId = this.userExtension != null ? this.userExtension.getActiveUserData().getUserID()
                    : null;
            final PlanTemplate template = PlanTemplate.parse(planRequest.getTemplate());
            final FullContentSchedulingPlan entity = this.planImporter.createPlanFromResource(
                    planRequest.getTitle(),
                    planRequest.getDescription(),
                    planningUnit,
                    planRequest.getAccessMode(),
                    userId,
                    template);

            if (triggerScheduling) {
                // Scheduling starts for the new plan's id only after the importer has created it,
                // and only when the caller asked for it.
                this.scheduling.triggerSolution(entity.getId());
            }

            // Instead of the imported entity, the plan is read back by id with replanning off, and
            // that result is wrapped in a ModificationResult.
            return ResponseBuilder.ok(new ModificationResult(this.planPersistence.getPlanWithCustomQuery(entity.getId(), false)));
        }

        @Override
        public Response collectionGet(final boolean replanning) throws Exception {
            final List<IPlan> plans = this.planPersistence.listPlansWithCustomQuery(replanning);
            // Permissions come back as a map keyed by plan id, and each RestPlan's id is looked up
            // in it below.
            final Map<String, PlanPermission> planPermissions = this.planPermissionHandler
                    .getPlanPermissions(plans);

            final List<RestPlan> restPlans = ToRest.transferList(RestPlan.class, IPlan.class, plans);
            final List<RestPlan> visiblePlans = Lists.newArrayList();

            // Computed once for the whole list: true when the user holds either the FullEditor or
            // the NonPublishingEditor plugin permission.
            final boolean isPluginEditor = this.pluginPermissionHandler
                    .checkOr(PluginPermission.FullEditor, PluginPermission.NonPublishingEditor);
            for (final RestPlan restPlan : restPlans) {
                final PlanPermission planPermission = planPermissions.get(restPlan.getId());
                // plans without any permission are left out of the result
                if (planPermission != null) {
                    // Both levels must allow editing. A plugin FullEditor whose plan permission is
                    // anything other than Editor gets "viewer", and so does a plan Editor without
                    // a plugin editor permission.
                    if (isPluginEditor && planPermission == PlanPermission.Editor) {
                        restPlan.setAccessMode("editor");
                    } else {
                        restPlan.setAccessMode("viewer");
                    }

                    visiblePlans.add(restPlan);
                }
            }

            // visiblePlans holds only the plans that had a permission and may be empty, which
            // gives an empty array.
            return ResponseBuilder.okForArray(Iterables.toArray(visiblePlans, RestPlan.class));
        }

        @Override
        public Response entryGet(final EntityContext<IPlan> entityContext, final boolean replanning) throws Exception {
            // The replanning flag goes straight to the custom query, and the context then builds
            // the response from the loaded plan.
            final IPlan plan = this.planPersistence.getPlanWithCustomQuery(entityContext.getEntityId(), replanning);
            return entityContext.ok(plan);
        }

        @Override
        public Response entryDelete(EntityContext<IPlan> entityContext) throws Exception{
            // The override adds no behaviour; deletion is the inherited implementation.
            return super.entryDelete(entityContext);
        }
    }

}
