/*
 * Runs a plan's replanning session over REST by starting it, committing it or discarding it.
 * Starting records the replanning date and flag on the plan, then applies estimate suggestions,
 * full or simple depending on whether the planning unit and progress tracking agree. Finalizing
 * and cancelling both check the caller's replanning version against the plan's. They then pass the
 * plan and each of its work items through a callback that applies and/or clears the replanning
 * data, raise the replanning version and persist the plan. Finalizing also copies release, team
 * and resource choices from the plan's scheduling solution onto leaf work items that replanning
 * marked completed.
 */
package com.alnono.roadmap.common.rest.services.replanning;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.entities.common.IReplannable;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.entities.plans.ISchedulingPlan;
import com.alnono.roadmap.common.data.entities.plans.PlanningUnit;
import com.alnono.roadmap.common.data.entities.plans.TrackerType;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.entities.workitems.WorkItemStatus;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioEstimatePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioReleasePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioTeamPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;
import com.alnono.roadmap.common.extensions.analytics.AnalyticsExtension;
import com.alnono.roadmap.common.extensions.workitems.WorkItemExtension;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.VersionIncrementMode;
import com.alnono.roadmap.common.handlers.annotations.AuthorizedPlanUserAccess;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.entities.common.ModificationResult;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessaging;
import com.alnono.roadmap.common.rest.entities.progress.RestProgressConfiguration;
import com.alnono.roadmap.common.rest.services.workitems.constraints.WorkItemConstraintChecker;
import com.alnono.roadmap.common.scheduling.Scheduling;
import com.alnono.roadmap.common.scheduling.Solution;
import com.alnono.roadmap.common.scheduling.entities.SchedulingPlanFactory;
import com.alnono.roadmap.common.scheduling.retrafo.IPlanSolution;
import com.alnono.roadmap.common.utils.estimate.EstimateReplanningUtil;
import com.alnono.roadmap.common.utils.estimate.SuggestionMode;

import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;
import javax.ws.rs.core.Response;

import org.joda.time.Days;
import org.joda.time.LocalDateTime;

/**
 * Each operation requires authorized plan access with the plan entity loaded; per the annotations,
 * only finalize and cancel ask for the plan version to be incremented.
 */
public interface ReplanningServiceHandler {

    @AuthorizedPlanUserAccess(incrementEntityVersion = VersionIncrementMode.Off, incrementPlanVersion = VersionIncrementMode.Off, entityNeeded = true)
    Response initiateReplanning(EntityContext<IPlan> context, Long date) throws Exception;

    @AuthorizedPlanUserAccess(incrementEntityVersion = VersionIncrementMode.Off, incrementPlanVersion = VersionIncrementMode.On, entityNeeded = true)
    Response finalizeReplanning(EntityContext<IPlan> context, Long replanningVersion) throws Exception;

    @AuthorizedPlanUserAccess(incrementEntityVersion = VersionIncrementMode.Off, incrementPlanVersion = VersionIncrementMode.On, entityNeeded = true)
    Response cancelReplanning(EntityContext<IPlan> context, Long replanningVersion) throws Exception;

    /**
     * Holds no mutable state of its own; every call works on the plan carried by the given context
     * and on the injected persistence services.
     */
    public static class Impl implements ReplanningServiceHandler {

        private final static Log LOGGER = Log.with(ReplanningServiceHandler.class);

        /**
         * Message key returned when a day or hour planning unit is paired with a tracker other
         * than time based; it is sent to the client in the modification result.
         */
        private final static String TEMPORAL_PLANNING_UNIT_NOT_COMPATIBLE = "temporal-planning-not-temporal-progress";

        /**
         * Message key returned when any other planning unit is paired with a tracker other than
         * story points.
         */
        private final static String POINT_PLANNING_UNIT_NOT_COMPATIBLE = "point-planning-not-point-progress";

        private final ActiveObjectsUtilities activeObjectsUtilities;

        private final AnalyticsExtension analyticsExtension;

        private final PortfolioPlanPersistence planPersistence;

        private final PortfolioWorkItemPersistence workItemPersistence;

        private final PortfolioEstimatePersistence estimatePersistence;

        private final PortfolioTeamPersistence teamPersistence;

        private final PortfolioReleasePersistence releasePersistence;

        private final SchedulingPlanFactory schedulingPlanFactory;

        private final WorkItemConstraintChecker workItemConstraintChecker;

        private final EstimateReplanningUtil estimateReplanningUtil;

        /**
         * The work item extension is used only to build the estimate suggestion helper; that
         * helper and the constraint checker share the same work item persistence.
         */
        public Impl(ActiveObjectsUtilities activeObjectsUtilities, AnalyticsExtension analyticsExtension, PortfolioPlanPersistence planPersistence,
                    PortfolioWorkItemPersistence workItemPersistence, PortfolioEstimatePersistence estimatePersistence, PortfolioTeamPersistence teamPersistence,
                    PortfolioReleasePersistence releasePersistence, SchedulingPlanFactory schedulingPlanFactory, WorkItemExtension workItemExtension) {
            this.activeObjectsUtilities = activeObjectsUtilities;
            this.analyticsExtension = analyticsExtension;
            this.planPersistence = planPersistence;
            this.workItemPersistence = workItemPersistence;
            this.estimatePersistence = estimatePersistence;
            this.teamPersistence = teamPersistence;
            this.releasePersistence = releasePersistence;
            this.schedulingPlanFactory = schedulingPlanFactory;
            this.workItemConstraintChecker = new WorkItemConstraintChecker(workItemPersistence);
            this.estimateReplanningUtil = new EstimateReplanningUtil(workItemPersistence, estimatePersistence, workItemExtension);
        }

        @Override
        public Response initiateReplanning(EntityContext<IPlan> context, Long date) throws Exception {

            // Analytics are published before any check, so a request later rejected for a missing
            // date is still reported, with a null delta.
            analyticsExtension.publishReplanningInitiated(getDeltaToToday(date));

            IPlan plan = context.getEntity();

            // When a session is already open the date argument is ignored and the stored date is
            // kept; suggestions are still applied again on each call. A null date is rejected only
            // when a new session would start.
            if (!plan.getInReplanning()) {
                if (date == null) {
                    return ResponseBuilder.badRequest(RestMessaging.error("replanning-date-not-set"));
                }
                plan.setReplanningDate(date);
                plan.setInReplanning(true);
                // The plan returned by persist is used from here on, so the id and replanning
                // fields read below come from the stored plan.
                plan = planPersistence.persist(plan, false);
            }

            ISchedulingPlan schedulingPlan = schedulingPlanFactory.create(plan.getId());

            // only simple suggestions when planning unit and progress tracking don't match
            Optional<String> suggestionErrorMessage = tryGetUnsuggestableErrorMessage(plan);
            // A mismatch yields SIMPLE and its key goes to the client; a match yields FULL and a
            // null error. For example, HOURS with a time based tracker gives FULL.
            SuggestionMode suggestionMode = suggestionErrorMessage.isPresent() ? SuggestionMode.SIMPLE : SuggestionMode.FULL;
            estimateReplanningUtil.applySuggestions(schedulingPlan, suggestionMode);

            ModificationResult modificationResult = createModificationResult(plan, suggestionErrorMessage.orNull());
            return context.ok(modificationResult);
        }

        private static ModificationResult createModificationResult(IPlan plan, @Nullable String suggestionError) {
            // Calls get() on the replanning date, which is set when initiateReplanning opens a new
            // session.
            return new ModificationResult(plan.getReplanningVersion(), null, new RestModificationResult(plan.getReplanningDate().get(), suggestionError));
        }

        /**
         * Business rule: point based progress with point based planning units, temp based progress with day and hour
         * planning units.
         * 
         * @param plan Plan
         * @return Optional<String> containing an error message key, or Optional#absent().
         */
        private static Optional<String> tryGetUnsuggestableErrorMessage(IPlan plan) {

            // Example: DAYS with story points returns the temporal key; a non-temporal unit with a
            // time based tracker returns the point key; DAYS with time based returns absent.
            PlanningUnit planningUnit = PlanningUnit.from(plan.getPlanConfiguration().getPlanningUnit());
            RestProgressConfiguration progressConfiguration = RestProgressConfiguration.from(plan.getPlanConfiguration());
            TrackerType trackerType = progressConfiguration.getTrackerType();

            if (planningUnit == PlanningUnit.DAYS || planningUnit == PlanningUnit.HOURS) {
                if (!trackerType.equals(TrackerType.TimeBased)) {
                    return Optional.<String> of(TEMPORAL_PLANNING_UNIT_NOT_COMPATIBLE);
                }
            } else if (!trackerType.equals(TrackerType.StoryPoints)) {
                return Optional.<String> of(POINT_PLANNING_UNIT_NOT_COMPATIBLE);
            }
            return Optional.<String> absent();

        }

        @Override
        public Response finalizeReplanning(EntityContext<IPlan> context, Long replanningVersion) throws Exception {

            IPlan plan = context.getEntity();

            // A plan without a replanning date publishes a null delta.
            analyticsExtension.publishReplanningConfirmed(getDeltaToToday(plan.getReplanningDate().orNull()));
            Long now = System.currentTimeMillis();
            LOGGER.info("Finalizing replanning...");

            // Objects.equal treats two nulls as equal; a client sending 3 while the plan holds 4
            // gets a bad request and nothing is changed.
            if (!Objects.equal(replanningVersion, plan.getReplanningVersion())) {
                return ResponseBuilder.badRequest(RestMessaging.error("replanning-version-conflict", "Supplied replanning version is outdated."));
            }

            // Each replannable first has its replanning values applied and then cleared, so none
            // remain pending after the commit.
            finalizeForAllReplannables(plan, new ReplanningCallback() {
                @Override
                public void apply(IReplannable replannable) {
                    replannable.applyReplanning(activeObjectsUtilities);
                    replannable.clearReplanning(activeObjectsUtilities);
                }
            });
            // Clearing the flag and raising the version afterwards make any client still holding
            // the old version fail the check on its next finalize or cancel.
            plan.setInReplanning(false);
            incrementReplanningVersion(plan);

            planPersistence.persist(plan, false);
            LOGGER.info("Replanning finalized. Time elapsed: {}ms", (System.currentTimeMillis() - now));
            return context.ok();
        }

        /**
         * Lets finalize and cancel share the same walk over plan and work items while differing
         * only in what is done to each replannable.
         */
        private interface ReplanningCallback {
            void apply(IReplannable replannable);
        }

        /**
         * The plan is processed and persisted before any work item, and team moves and completed
         * items are gathered during the loop so that bulk work runs only after every item is
         * persisted.
         */
        private void finalizeForAllReplannables(IPlan plan, ReplanningCallback callback) throws Exception {
            callback.apply(plan);
            planPersistence.persist(plan);

            List<String> workItemIdsToReplan = Lists.newArrayList();
            List<String> workItemIdsSetToDone = Lists.newArrayList();

            for (IWorkItem workItem : plan.getWorkItems()) {

                // The following check needs to be performed before the callback applies the replanning. Otherwise information
                // about the status change will be gone.
                boolean replanToDone = workItem.getReplanningStatus() != null && WorkItemStatus.COMPLETED.equals(workItem.getReplanningStatus());

                // An item with a replanning team relation is queued so its resource assignments
                // can be rebuilt after the loop.
                if (workItemPersistence.getReplanningRelationId("team", workItem.getId()) != null) {
                    workItemIdsToReplan.add(workItem.getId());
                }

                // keep the current estimates as original ones for items set to done or with replanning estimates
                if (replanToDone || workItemPersistence.hasReplanningEstimates(workItem.getId())) {
                    // This runs before the callback and before estimatePersistence.applyReplanning
                    // below, so the copied values are the estimates from before this session's
                    // changes.
                    estimatePersistence.copyCurrentToOriginalEstimates(workItem.getId(), false);
                }

                callback.apply(workItem);
                // The persisted item returned here is the one used for the estimate calls and the
                // children check.
                workItem = workItemPersistence.persist(workItem);
                estimatePersistence.applyReplanning(workItem);
                // Replanning estimates are dropped only after they have been applied to the item.
                estimatePersistence.clearReplanningEstimates(workItem.getId());

                // Only leaf items, those without children, are passed on to take release, team and
                // resource data from the scheduling solution.
                if (replanToDone && workItem.getChildren().size() == 0) {
                    workItemIdsSetToDone.add(workItem.getId());
                }
            }

            // replan all work items which have to be replanned to other teams.
            if (workItemIdsToReplan.size() > 0) {
                // Existing assignments of moved items are removed before being rebuilt; the step
                // is skipped when no item changed team.
                workItemPersistence.deleteResourceAssignments(workItemIdsToReplan, false);
                workItemPersistence.replanResourceAssignments(workItemIdsToReplan);
            }

            // Runs after every work item has been persisted, so the completed items are read back
            // in their replanned state.
            replanToDone(plan.getId(), workItemIdsSetToDone);
        }

        private void replanToDone(String planId, List<String> workItemIdsSetToDone) throws Exception {
            // The solution is fetched once for the whole plan; when it is absent no item is
            // changed.
            Optional<Solution> green = Scheduling.getSolutionForPlan(planId);
            for (String id : workItemIdsSetToDone) {
                IWorkItem item = workItemPersistence.get(id);
                // Only items for which the constraint checker returns null are processed.
                if (workItemConstraintChecker.isAssignable(item.getId()) == null && green.isPresent()) {
                    IPlanSolution solution = green.get().getPlanSolution();
                    if (solution == null) {
                        // A missing plan solution ends the loop for all remaining items, not just
                        // this one.
                        return;
                    }
                    fixReleaseIfSetInGreenData(item, solution);

                    // The solution's team is used only when it names exactly one team.
                    String greenTeam = getGreen(solution.getTeamIds(id));
                    String teamOnItem = null;
                    // An item without a team adopts the solution's team if that team exists; an
                    // item with a team keeps its own.
                    if (!item.getTeam().isPresent()) {
                        if (greenTeam != null) {
                            if (teamPersistence.exists(greenTeam)) {
                                workItemPersistence.setTeam(id, greenTeam);
                                teamOnItem = greenTeam;
                            }
                        }
                    } else {
                        teamOnItem = item.getTeam().get().getId();
                    }

                    // Resources are copied only when the item's team equals the solution's team;
                    // for example, item team A with solution team B is skipped.
                    if (teamOnItem == null || greenTeam == null) {
                        continue;
                    }

                    if (!teamOnItem.equals(greenTeam)) {
                        continue;
                    }

                    Set<String> itemResources = workItemPersistence.getResourceAssignmentsForWorkItem(item.getId(), false);
                    // Resource assignments already on the item are never overwritten.
                    if (itemResources != null && !itemResources.isEmpty()) {
                        continue;
                    }

                    Set<String> greenResources = solution.getResources(id);
                    if (greenResources != null) {
                        // a single team resource is not assigned explicitly
                        if (greenResources.size() == 1
                                && greenResources.iterator().next().startsWith("team-resource-")) {
                            continue;
                        }

                        List<String> resourceIds = Lists.newArrayList(greenResources);
                        // Resources are written only when they are valid for the item's team.
                        if (workItemPersistence.validateTeamResourceAssignment(teamOnItem, resourceIds)) {
                            workItemPersistence.setTeamResourceAssignment(item.getId(), teamOnItem, resourceIds, false);
                        }
                    }
                }
            }
        }

        /**
         * Sets a release only when the item has none and the solution names exactly one release
         * that exists and is valid for the item's stream. Any other case leaves the item
         * unchanged, and the stream is read with get().
         */
        private void fixReleaseIfSetInGreenData(IWorkItem item, IPlanSolution solution) throws Exception {
            String id = item.getId();
            if (!item.getRelease().isPresent()) {
                String greenRelease = getGreen(solution.getReleases(id));
                if (greenRelease != null) {
                    if (!releasePersistence.exists(greenRelease)) {
                        // better skip here instead of throwing an exception.
                        return;
                    }
                    if (!workItemPersistence.validateStreamReleaseAssignment(item.getStream().get().getId(), greenRelease)) {
                        return;
                    }
                    workItemPersistence.setRelease(id, greenRelease);
                }
            }
        }

        /**
         * Returns the single element of a one-element set; for example {"a"} gives "a", while
         * null, empty or {"a","b"} give null.
         */
        private static String getGreen(Set<String> ids) {
            if (ids != null && ids.size() == 1) {
                return ids.iterator().next();
            }
            return null;
        }

        @Override
        public Response cancelReplanning(EntityContext<IPlan> context, Long replanningVersion) throws Exception {
            IPlan plan = context.getEntity();

            // As in finalize, analytics are published before the version check.
            analyticsExtension.publishReplanningCancelled(getDeltaToToday(plan.getReplanningDate().orNull()));

            // Same version check as finalize; a stale version leaves plan and work items
            // untouched.
            if (!Objects.equal(replanningVersion, plan.getReplanningVersion())) {
                return ResponseBuilder.badRequest(RestMessaging.error("replanning-version-conflict", "Supplied replanning version is outdated."));
            }
            // Only clears pending replanning values; nothing is applied to the live data.
            clearAllReplannables(plan, new ReplanningCallback() {
                @Override
                public void apply(IReplannable replannable) {
                    replannable.clearReplanning(activeObjectsUtilities);
                }
            });

            plan.setInReplanning(false);
            incrementReplanningVersion(plan);
            planPersistence.persist(plan, false);
            return context.ok();
        }

        /**
         * Unlike finalize, no estimates are copied or applied and no team moves are tracked; every
         * work item of the plan is cleared.
         */
        private void clearAllReplannables(IPlan plan, ReplanningCallback callback) throws Exception {
            callback.apply(plan);
            planPersistence.persist(plan, false);

            List<String> workItemIds = Lists.newArrayList();

            for (IWorkItem workItem : plan.getWorkItems()) {
                callback.apply(workItem);
                workItemPersistence.persist(workItem);
                estimatePersistence.clearReplanningEstimates(workItem.getId());

                workItemIds.add(workItem.getId());
            }

            // Removes the resource assignments of every work item of the plan in one call, with
            // the flag set to true, unlike the false used in finalize.
            workItemPersistence.deleteResourceAssignments(workItemIds, true);
        }

        /**
         * A null version counts as 0, so the first increment stores 1; a stored 4 becomes 5.
         */
        private static void incrementReplanningVersion(IPlan plan) {
            Long replanningVersion = plan.getReplanningVersion();
            if (replanningVersion == null) {
                replanningVersion = 0L;
            }
            plan.setReplanningVersion(++replanningVersion);
        }

        /**
         * Counts whole days from today's local midnight to the given timestamp, truncated toward
         * zero. For example, tomorrow afternoon gives 1, a time earlier today gives 0 and a null
         * timestamp gives null.
         */
        private static Long getDeltaToToday(Long time) {
            if (time == null) {
                return null;
            }

            int days = Days.daysBetween(LocalDateTime.fromDateFields(new Date()).withMillisOfDay(0), LocalDateTime.fromDateFields(new Date(time)))
                    .getDays();

            return (long) days;
        }
    }

}
