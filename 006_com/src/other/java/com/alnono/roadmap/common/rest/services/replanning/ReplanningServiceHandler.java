/*
 * Runs a plan's replanning session over REST through three calls: initiate, then either finalize
 * or cancel. Initiate marks the plan as in replanning with a stored date, then applies estimate
 * suggestions in full or simple mode, falling back to simple when the planning unit and progress
 * tracker disagree. Finalize writes the staged team, stream, release, status and estimate values
 * onto the work items and then clears them. Cancel only clears them. Both compare the caller's
 * replanning version with the plan's and bump it on success, so a client holding an old version
 * gets a conflict response. Finalize then uses the stored scheduling solution to fill release,
 * team and resources for leaf items replanned to done, and syncs the affected estimates to issues.
 */
package com.alnono.roadmap.common.rest.services.replanning;

import com.atlassian.pocketknife.api.logging.Log;
import com.atlassian.rm.jpo.scheduling.util.IIdentifiable;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.entities.common.IReplannable;
import com.alnono.roadmap.common.data.entities.people.ISprint;
import com.alnono.roadmap.common.data.entities.people.ITeam;
import com.alnono.roadmap.common.data.entities.plans.FullContentSchedulingPlan;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.entities.plans.PlanningUnit;
import com.alnono.roadmap.common.data.entities.plans.SchedulingConfig;
import com.alnono.roadmap.common.data.entities.plans.TrackerType;
import com.alnono.roadmap.common.data.entities.releases.IStream;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.entities.workitems.WorkItemStatus;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.estimate.DefaultEstimateExtractor;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.sql.WorkItemRelationSQL;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioEstimatePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioReleasePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioTeamPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;
import com.alnono.roadmap.common.extensions.analytics.AnalyticsExtension;
import com.alnono.roadmap.common.extensions.issues.IssueSyncData;
import com.alnono.roadmap.common.extensions.issues.PortfolioToJiraSyncExtension;
import com.alnono.roadmap.common.extensions.workitems.WorkItemExtension;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.VersionIncrementMode;
import com.alnono.roadmap.common.handlers.annotations.AuthorizedPlanUserAccess;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.entities.common.ModificationResult;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessaging;
import com.alnono.roadmap.common.rest.entities.progress.RestProgressConfiguration;
import com.alnono.roadmap.common.rest.entities.scheduling.RestSchedulingSolution;
import com.alnono.roadmap.common.rest.services.workitems.constraints.WorkItemConstraintChecker;
import com.alnono.roadmap.common.scheduling.Calculation;
import com.alnono.roadmap.common.scheduling.Scheduling;
import com.alnono.roadmap.common.scheduling.entities.SchedulingPlanFactory;
import com.alnono.roadmap.common.utils.estimate.EstimateReplanningUtil;
import com.alnono.roadmap.common.utils.estimate.SuggestionMode;

import jakarta.annotation.Nullable;
import jakarta.ws.rs.core.Response;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.joda.time.Days;
import org.joda.time.LocalDateTime;

public interface ReplanningServiceHandler {

    @AuthorizedPlanUserAccess(entityNeeded = true, incrementEntityVersion = VersionIncrementMode.Off, incrementPlanVersion = VersionIncrementMode.On, incrementSchedulingVersion = VersionIncrementMode.Off)
    Response initiateReplanning(EntityContext<IPlan> planEntityContext, final Long date) throws Exception;

    @AuthorizedPlanUserAccess(entityNeeded = true, incrementEntityVersion = VersionIncrementMode.Off, incrementPlanVersion = VersionIncrementMode.On)
    Response finalizeReplanning(EntityContext<IPlan> planEntityContext, Long replanningVersion) throws Exception;

    @AuthorizedPlanUserAccess(entityNeeded = true, incrementEntityVersion = VersionIncrementMode.Off, incrementPlanVersion = VersionIncrementMode.On, incrementSchedulingVersion = VersionIncrementMode.Off)
    Response cancelReplanning(EntityContext<IPlan> planEntityContext, final Long replanningVersion) throws Exception;

    /**
     * Replanning Handler implementation
     *
     */
    class Impl implements ReplanningServiceHandler {

        /**
         * Keyed to the interface class, so log lines from the implementation appear under the
         * interface name.
         */
        private static final com.atlassian.pocketknife.api.logging.Log LOGGER = Log.with(ReplanningServiceHandler.class);

        /**
         * Message keys for a mismatch between planning unit and progress tracker. A mismatch does
         * not fail the request; it forces SIMPLE suggestion mode and is returned inside the
         * modification result.
         */
        private static final String TEMPORAL_PLANNING_UNIT_NOT_COMPATIBLE = "temporal-planning-not-temporal-progress";
        private static final String POINT_PLANNING_UNIT_NOT_COMPATIBLE = "point-planning-not-point-progress";

        private final ActiveObjectsUtilities activeObjectsUtilities;
        private final AnalyticsExtension analyticsExtension;
        private final PortfolioPlanPersistence planPersistence;
        private final PortfolioWorkItemPersistence workItemPersistence;
        private final PortfolioEstimatePersistence estimatePersistence;
        private final PortfolioTeamPersistence teamPersistence;
        private final PortfolioReleasePersistence releasePersistence;
        private final SchedulingPlanFactory schedulingPlanFactory;
        private final Scheduling scheduling;

        private final WorkItemConstraintChecker workItemConstraintChecker;
        private final EstimateReplanningUtil estimateReplanningUtil;
        private final DefaultEstimateExtractor defaultEstimateExtractor;
        private final PortfolioToJiraSyncExtension syncExtension;
        private final WorkItemRelationSQL workItemRelationSql;

        /**
         * The work item extension is not kept as a field; it is only handed to the estimate
         * replanning helper. The helpers built here share the injected persistence objects, so
         * every write they make goes through the same stores as this handler's own writes.
         */
        public Impl(ActiveObjectsUtilities activeObjectsUtilities,
                    AnalyticsExtension analyticsExtension,
                    PortfolioPlanPersistence planPersistence,
                    PortfolioWorkItemPersistence workItemPersistence,
                    PortfolioEstimatePersistence estimatePersistence,
                    PortfolioTeamPersistence teamPersistence,
                    PortfolioReleasePersistence releasePersistence,
                    SchedulingPlanFactory schedulingPlanFactory,
                    WorkItemExtension workItemExtension,
                    PortfolioToJiraSyncExtension syncExtension,
                    Scheduling suggestion) {
            this.activeObjectsUtilities = activeObjectsUtilities;
            this.analyticsExtension = analyticsExtension;
            this.planPersistence = planPersistence;
            this.workItemPersistence = workItemPersistence;
            this.estimatePersistence = estimatePersistence;
            this.teamPersistence = teamPersistence;
            this.releasePersistence = releasePersistence;
            this.schedulingPlanFactory = schedulingPlanFactory;
            this.scheduling = suggestion;

            this.workItemConstraintChecker = new WorkItemConstraintChecker(workItemPersistence);
            this.estimateReplanningUtil = new EstimateReplanningUtil(workItemPersistence, estimatePersistence, workItemExtension);
            this.defaultEstimateExtractor = new DefaultEstimateExtractor(workItemPersistence, planPersistence);
            this.syncExtension = syncExtension;
            workItemRelationSql = new WorkItemRelationSQL(activeObjectsUtilities);

        }

        @Override
        public Response initiateReplanning(EntityContext<IPlan> planEntityContext, final Long date) throws Exception {
            // Analytics is published before any validation, so rejected requests are counted too;
            // a null date gives a null delta.
            analyticsExtension.publishReplanningInitiated(getDeltaToToday(date));
            IPlan plan = planEntityContext.getEntity();

            // The date is only taken on first entry. If the plan is already in replanning, the
            // supplied date is ignored and the stored one is kept, while suggestions below are
            // applied again on every call.
            if (!plan.getInReplanning()) {
                // A missing date is rejected only when a new session would start; re-initiating an
                // active session needs no date.
                if (date == null) {
                    return ResponseBuilder.badRequest(RestMessaging.error("replanning-date-not-set"));
                }
                plan.setReplanningDate(date);
                plan.setInReplanning(true);
                // The persisted plan replaces the local one, so the replanning version and date
                // read later come from the stored state.
                plan = planPersistence.persist(plan, false);
            }

            FullContentSchedulingPlan schedulingPlan = schedulingPlanFactory.create(plan.getId());

            Optional<String> suggestionErrorMessage = tryGetUnsuggestableErrorMessage(plan);

            SuggestionMode suggestionMode = SuggestionMode.FULL;
            // A null suggestion setting counts as enabled. Example: DAYS units, TimeBased tracker
            // and a null setting give FULL; the same plan with the setting false, or a StoryPoints
            // tracker, gives SIMPLE.
            if (suggestionErrorMessage.isPresent() || !MoreObjects.firstNonNull(schedulingPlan.getPlanConfiguration().getSuggestReplEstimates(), true)) {
                suggestionMode = SuggestionMode.SIMPLE;
            }
            estimateReplanningUtil.applySuggestions(schedulingPlan, suggestionMode);

            // The suggestion error, if any, travels in the success response rather than as a bad
            // request.
            ModificationResult modificationResult = createModificationResult(plan, suggestionErrorMessage.orElse(null));

            return planEntityContext.ok(modificationResult);
        }

        /**
         * Returns the current replanning version, which the client must send back to finalize or
         * cancel, together with the replanning date. The date must be present; on first initiation
         * it was set just before this is built.
         */
        private static ModificationResult createModificationResult(IPlan plan, @Nullable String suggestionError) {
            return new ModificationResult(plan.getReplanningVersion(), null, new RestModificationResult(
                    plan.getReplanningDate().get(),
                    suggestionError
            ));
        }

        /**
         * DAYS and HOURS plans need a TimeBased tracker; every other planning unit needs a
         * StoryPoints tracker. Example: a plan in HOURS with StoryPoints tracking yields the
         * temporal-unit key, and a points plan with TimeBased tracking yields the point-unit key.
         */
        private static Optional<String> tryGetUnsuggestableErrorMessage(IPlan plan) {
            PlanningUnit planningUnit = PlanningUnit.from(plan.getPlanConfiguration().getPlanningUnit());
            RestProgressConfiguration progressConfiguration = RestProgressConfiguration.from(plan.getPlanConfiguration());
            TrackerType trackerType = progressConfiguration.getTrackerType();

            if (planningUnit == PlanningUnit.DAYS || planningUnit == PlanningUnit.HOURS) {
                if (!trackerType.equals(TrackerType.TimeBased)) {
                    return Optional.of(TEMPORAL_PLANNING_UNIT_NOT_COMPATIBLE);
                }
            } else {
                if (!trackerType.equals(TrackerType.StoryPoints)) {
                    return Optional.of(POINT_PLANNING_UNIT_NOT_COMPATIBLE);
                }
            }
            return Optional.empty();
        }

        @Override
        public Response finalizeReplanning(EntityContext<IPlan> planEntityContext, Long replanningVersion) throws Exception {
            IPlan plan = planEntityContext.getEntity();

            // As in initiation, analytics fires before the version check.
            analyticsExtension.publishReplanningConfirmed(getDeltaToToday(plan.getReplanningDate().orElse(null)));

            Long now = System.currentTimeMillis();
            LOGGER.info("Finalizing replanning...");
            // Objects.equal treats two nulls as equal, so a plan that never had a replanning
            // version accepts a null from the client.
            if (!Objects.equal(replanningVersion, plan.getReplanningVersion())) {
                return ResponseBuilder.badRequest(RestMessaging.error("replanning-version-conflict", "Supplied replanning version is outdated."));
            }

            final Long replanningDate = plan.getReplanningDate().orElse(null);
            // The callback reaches only the plan object itself. Work items are handled inside the
            // helper by dedicated per-item code.
            finalizeForAllReplannables(plan, replannable -> {
                replannable.applyReplanning(activeObjectsUtilities, replanningDate);
                replannable.clearReplanning(activeObjectsUtilities);
            });

            // The session is closed and the version bumped only after every work item has been
            // processed, so a failure partway leaves the plan still in replanning.
            plan.setInReplanning(false);
            incrementReplanningVersion(plan);

            Long poorMansStopWatch = System.currentTimeMillis();
            planPersistence.persist(plan, false);
            LOGGER.debug("persisting of plan %s took %s ms", plan.getTitle(), (System.currentTimeMillis() - poorMansStopWatch));

            LOGGER.info("Replanning finalized. Time elapsed: %s ms", System.currentTimeMillis() - now);
            return planEntityContext.ok();
        }

        /**
         * Order matters here. The plan is updated and persisted first. Then each work item gets
         * its estimates and staged relations applied. Only after that are staged relations and
         * statuses deleted, because the loop reads them. Resource assignments are reworked next,
         * items replanned to done are completed from the scheduling solution, and estimates are
         * synced last.
         */
        private void finalizeForAllReplannables(IPlan plan, ReplanningCallback callback) throws Exception {
            Long poorMansStopWatch = System.currentTimeMillis();

            Long replanningDate = plan.getReplanningDate().orElse(null);
            // The configuration is read once up front and reused for every item's default
            // estimate.
            SchedulingConfig config = planPersistence.getPlanConfiguration(plan.getId());
            callback.apply(plan);
            LOGGER.debug("callback apply for plan %s took %s ms", plan.getTitle(), (System.currentTimeMillis() - poorMansStopWatch));

            poorMansStopWatch = System.currentTimeMillis();
            planPersistence.persist(plan);
            LOGGER.debug("persisting plan %s took %s ms", plan.getTitle(), (System.currentTimeMillis() - poorMansStopWatch));


            // Collects only leaf items whose staged status is completed; these drive replanToDone
            // and the issue sync.
            final Set<String> workItemIdsSetToDone = new HashSet<>();
            poorMansStopWatch = System.currentTimeMillis();
            final List<IWorkItem> workItemList = plan.getWorkItems();
            LOGGER.debug("loading workitems for plan %s took %s ms", plan.getTitle(), (System.currentTimeMillis() - poorMansStopWatch));
            Long poorMansStopWatch2 = System.currentTimeMillis();
            List<String> workItemIds = getWorkItemIds(workItemList);
            // Must be computed before the replanning relations are deleted further down. Otherwise
            // the query would find no staged team relations and the resource rework would be
            // skipped.
            final List<String> workItemIdsToReplan = getWorkItemsIdsToReplan(workItemIds);
            LOGGER.debug("Replanning loop preparation for plan %s took %s ms", plan.getTitle(), (System.currentTimeMillis() - poorMansStopWatch2));

            poorMansStopWatch2 = System.currentTimeMillis();
            // only work items that have replanning estimates (or are replanned to done) get their
            // current estimates copied to the original ones
            Set<String> workItemsWithReplanningEstimates = workItemPersistence.getItemsWithReplanningEstimates(plan.getId());
            long applyReplanningWatch = 0;
            long clearReplanningRelationsWatch = 0;
            long copyCurrentToOriginalWatch = 0;
            long applyEstimatesWatch = 0;
            for (IWorkItem workItem : workItemList) {
                String workItemId = workItem.getId();
                poorMansStopWatch = System.currentTimeMillis();

                // A null replanning status means no status change was staged for this item.
                boolean replanToDone = workItem.getReplanningStatus() != null && WorkItemStatus.COMPLETED.is(workItem.getReplanningStatus());
                if (replanToDone || workItemsWithReplanningEstimates.contains(workItemId)) {
                    // For each qualifying item, current estimates are copied to the original ones,
                    // with the plan's default estimate passed along, before the item's replanning
                    // estimates are applied below.
                    Optional<Double> defaultEstimate = defaultEstimateExtractor.defaultEstimateForWorkItem(workItem, config);
                    long beforeCopyCurrentToOriginal = System.currentTimeMillis();
                    estimatePersistence.copyCurrentToOriginalEstimates(workItemId, defaultEstimate, false);
                    copyCurrentToOriginalWatch += (System.currentTimeMillis() - beforeCopyCurrentToOriginal);
                }

                long beforeApplyReplanning = System.currentTimeMillis();
                applyReplanning(workItem, replanningDate);
                applyReplanningWatch += (System.currentTimeMillis() - beforeApplyReplanning);

                long beforeEstimateApply = System.currentTimeMillis();
                estimatePersistence.applyReplanning(workItemId, replanningDate);
                applyEstimatesWatch += (System.currentTimeMillis() - beforeEstimateApply);
                // Parents are excluded even when they are replanned to done, so only items without
                // children get resource and release completion.
                if (replanToDone && workItem.getChildren().size() == 0) {
                    workItemIdsSetToDone.add(workItemId);
                }
                LOGGER.trace("replanning operation for workitem %s took %s ms", workItem.getTitle(), (System.currentTimeMillis() - poorMansStopWatch));
            }
            LOGGER.debug("Replanning loop for plan %s took %s ms", plan.getTitle(), (System.currentTimeMillis() - poorMansStopWatch2));
            long beforeClearReplanningRelations = System.currentTimeMillis();
            // Relations are deleted in one bulk call after the loop, because applyReplanning reads
            // them item by item inside it.
            workItemRelationSql.deleteReplanningRelationsForWorkItems(workItemIds);
            clearReplanningRelationsWatch += (System.currentTimeMillis() - beforeClearReplanningRelations);
            LOGGER.debug("\tapplyReplanning: %s ms", applyReplanningWatch);
            LOGGER.debug("\tclearReplanningRelations: %s ms", clearReplanningRelationsWatch);
            LOGGER.debug("\tcopyCurrentToOriginalEstimates: %s ms", copyCurrentToOriginalWatch);
            LOGGER.debug("\testimate.applyReplanning: %s ms", applyEstimatesWatch);

            poorMansStopWatch2 = System.currentTimeMillis();
            // Statuses are cleared only now, since the loop used each item's replanning status to
            // decide copying, status updates and the done set.
            clearReplanning(workItemIds);
            LOGGER.debug("Clear replanning for plan %s took %s ms", plan.getTitle(), (System.currentTimeMillis() - poorMansStopWatch2));

            // Runs only for items that had a staged team. The list was captured before the
            // relations were deleted.
            if (workItemIdsToReplan.size() > 0) {
                // resource entries that do not fit to team replanning scope.
                workItemPersistence.deleteResourceAssignments(workItemIdsToReplan, false);
                // resource entries that should be there because of affiliated team replanning
                workItemPersistence.replanResourceAssignments(workItemIdsToReplan);
            }
            // Runs after resource assignments have been reworked, so its check for existing
            // assignments sees the final state.
            replanToDone(plan.getId(), workItemIdsSetToDone);
            // A live union view. An item counts once whether it had replanning estimates, was
            // replanned to done, or both.
            Set<String> syncRelevantWorkItemIds = Sets.union(workItemsWithReplanningEstimates, workItemIdsSetToDone);
            triggerItemUpdate(syncRelevantWorkItemIds);
        }

        /**
         * Issues one estimate sync for the whole set instead of one per item.
         */
        private void triggerItemUpdate(final Set<String> workItemIds) {
            Long poorMansStopWatch = System.currentTimeMillis();
            syncExtension.syncWorkItemsToIssues(IssueSyncData.createEstimateSyncFor(workItemIds));
            LOGGER.debug("itemUpdate for %s workitems took %s ms", workItemIds.size(), (System.currentTimeMillis() - poorMansStopWatch));
        }

        /**
         * Nulls the replanning status of every listed item, then bulk-clears their replanning
         * estimates. Any failure is logged and rethrown, so the caller aborts.
         */
        private void clearReplanning(List<String> workItemIds) throws Exception {
            try {
                workItemRelationSql.setReplanningStatus(workItemIds, null);
                estimatePersistence.clearReplanningEstimatesBulk(workItemIds);
            } catch (Exception ex) {
                LOGGER.errorDebug(ex, "Exception while clearing replanning data.");
                throw ex;
            }
        }

        /**
         * Reads the staged relation targets for one item. A key missing from the map means nothing
         * was staged for that relation, while a present but empty Optional means the relation was
         * staged to be cleared. Example: "team" mapped to empty sets the team to null and drops
         * the sprint of an item that had a team.
         */
        private void applyReplanning(IWorkItem workItem, Long replanningDate) throws SQLException {
            String workItemId = workItem.getId();
            try {
                Map<String, Optional<String>> targets = workItemRelationSql.getReplanningRelationTargets(workItemId);
                if (targets.get("team") != null) {
                    Optional<String> replanningTeamId = targets.get("team");
                    // The sprint is dropped whenever the item's current team differs from the
                    // staged one. An item with no team keeps its sprint.
                    if (workItem.getTeam().isPresent() && !workItem.getTeam().get().getId().equals(replanningTeamId.orElse(null))) {
                        workItemRelationSql.setSprint(workItemId, null);
                    }
                    workItemRelationSql.setTeam(workItemId, replanningTeamId.orElse(null));
                }

                Optional<String> replanningStreamId = targets.get("stream");
                if (replanningStreamId != null) {
                    workItemRelationSql.setStream(workItem.getId(), replanningStreamId.orElse(null));

                    // A release is written only when a stream was staged. If no release key
                    // exists, the release is set to null rather than left unchanged.
                    Optional<String> replanningReleaseId = targets.get("release");
                    String safeReplanningReleaseId = replanningReleaseId == null ? null : replanningReleaseId.orElse(null);
                    workItemRelationSql.setRelease(workItemId, safeReplanningReleaseId);
                }

                if (workItem.getReplanningStatus() != null) {
                    workItemRelationSql.setStatus(workItemId, workItem.getReplanningStatus());
                }
                // Any sprint ending strictly before the replanning date is removed. Example:
                // sprint end 1000 with date 2000 clears it, while an end equal to the date keeps
                // it.
                if (replanningDate != null) {
                    Optional<ISprint> sprint = workItem.getSprint();
                    if (sprint.isPresent() && sprint.get().getEndDate() < replanningDate) {
                        workItemRelationSql.setSprint(workItemId, null);
                    }
                }
            } catch (SQLException ex) {
                LOGGER.errorDebug(ex, "Exception while applying replanning data to workItem.");
                throw ex;
            }
        }

        private List<String> getWorkItemIds(final List<IWorkItem> workItemList) {
            // Guava's transform returns a lazy view, so ids are read from the work items each time
            // the list is used.
            List<String> workItemIds = Lists.transform(workItemList, IIdentifiable::getId);
            return workItemIds;
        }

        private List<String> getWorkItemsIdsToReplan(final List<String> workItemIds) throws SQLException {
            // Returns the subset of the given items that have a staged team relation.
            return workItemPersistence.getReplanningRelationWorkItemIds("team", workItemIds);
        }

        /**
         * Uses the plan's stored scheduling solution, if there is one, to fill in release, team
         * and resources for leaf items replanned to done. Without a solution, items are left as
         * they are.
         */
        private void replanToDone(String planId, Set<String> workItemIdsSetToDone) throws Exception {
            Long poorMansStopWatch = System.currentTimeMillis();
            Optional<Calculation> green = scheduling.getSolutionForPlan(planId);
            for (String id : workItemIdsSetToDone) {
                IWorkItem item = workItemPersistence.get(id);
                // A non-null result from the constraint checker skips the item entirely.
                if (workItemConstraintChecker.isAssignable(item.getId()) != null) {
                    continue;
                }
                if (green.isPresent()) {
                    RestSchedulingSolution solution = green.get().getTransferableSolution();
                    // A null transferable solution ends the whole method, not just this item, so
                    // remaining items are skipped and the timing log is not written.
                    if (solution == null) {
                        return;
                    }

                    fixReleaseIfSetInGreenData(item, solution);

                    Set<String> resourceIdsForWorkItem = solution.getResourceIdsForWorkItem(id);
                    Set<String> teamIdsForWorkItem = solution.getTeamIdsForResources(resourceIdsForWorkItem);
                    // A team is taken from the solution only when the item's resources map to
                    // exactly one team.
                    String greenTeam = getGreen(teamIdsForWorkItem);

                    String teamOnItem = null;
                    if (!item.getTeam().isPresent()) {
                        // An item without a team gets the solution's team, but only if that team
                        // still exists.
                        if (greenTeam != null && teamPersistence.exists(greenTeam)) {
                            workItemPersistence.setTeam(id, greenTeam);
                            teamOnItem = greenTeam;
                        }
                    } else {
                        teamOnItem = item.getTeam().get().getId();
                    }
                    // Resources are filled only when the item's team matches the solution's single
                    // team.
                    if (teamOnItem != null && greenTeam != null && teamOnItem.equals(greenTeam)) {
                        Set<String> itemResources = workItemPersistence.getResourceAssignmentsForWorkItem(item.getId(), false);
                        // Items that already have resource assignments keep them.
                        if (itemResources != null && !itemResources.isEmpty()) {
                            continue;
                        }
                        Set<String> greenResources = resourceIdsForWorkItem;
                        // Skipped when there are no resources, or when the only resource id starts
                        // with "team-resource-".
                        if (greenResources == null || greenResources.size() == 1 && greenResources.iterator().next().startsWith("team-resource-")) {
                            continue;
                        }
                        List<String> resourceIds = new ArrayList<>(greenResources);
                        // The assignment is validated first and written only if valid; no sprint
                        // is passed in either call.
                        if (workItemPersistence.validateTeamSprintResourceAssignment(teamOnItem, null, resourceIds)) {
                            workItemPersistence.setTeamSprintResourceAssignment(item.getId(), teamOnItem, null, resourceIds, false);
                        }
                    }
                }
            }
            LOGGER.debug("replanToDone for plan %s took %s ms", planId, (System.currentTimeMillis() - poorMansStopWatch));
        }

        /**
         * Sets a release only on an item that has none, when the solution names exactly one
         * release, that release exists, and it is valid for the item's stream. The item is
         * expected to have a stream, since its id is read without a check.
         */
        private void fixReleaseIfSetInGreenData(IWorkItem item, RestSchedulingSolution solution) throws Exception {
            String id = item.getId();
            if (!item.getRelease().isPresent()) {
                String greenRelease = getGreen(solution.getReleaseIdsForWorkItem(id));
                if (greenRelease != null) {
                    if (!releasePersistence.exists(greenRelease)) {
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
         * Returns the single element of a one-element set and null otherwise. Example: {a} gives
         * a, {a, b} gives null, and an empty or null set gives null.
         */
        private static String getGreen(Set<String> ids) {
            if (ids != null && ids.size() == 1) {
                return ids.iterator().next();
            }

            return null;
        }

        @Override
        public Response cancelReplanning(EntityContext<IPlan> planEntityContext, Long replanningVersion) throws Exception {
            Long poorMansStopWatch = System.currentTimeMillis();
            IPlan plan = planEntityContext.getEntity();
            // Analytics fires before the version check, the same as in finalize.
            analyticsExtension.publishReplanningCancelled(getDeltaToToday(plan.getReplanningDate().orElse(null)));

            if (!Objects.equal(replanningVersion, plan.getReplanningVersion())) {
                return ResponseBuilder.badRequest(RestMessaging.error("replanning-version-conflict", "Supplied replanning version is outdated."));
            }

            // Only the plan's own replanning data is cleared through the callback; work items are
            // cleared inside the helper.
            clearAllReplannables(plan, replannable -> replannable.clearReplanning(activeObjectsUtilities));

            plan.setInReplanning(false);
            // Bumping the version means any client still holding the old version gets a conflict
            // on its next finalize or cancel.
            incrementReplanningVersion(plan);

            planPersistence.persist(plan, false);
            LOGGER.info("cancel replanning took %s ms", System.currentTimeMillis() - poorMansStopWatch);
            return planEntityContext.ok();
        }

        /**
         * Clears the plan's replanning and persists it. Then, for every work item, it clears
         * replanning statuses and estimates, deletes resource assignments and removes staged
         * relations. Nothing staged is applied to the items.
         */
        private void clearAllReplannables(IPlan plan, ReplanningCallback callback) throws Exception {
            callback.apply(plan);
            planPersistence.persist(plan, false);
            Long poorMansStopWatch = System.currentTimeMillis();
            final List<IWorkItem> workItemList = plan.getWorkItems();
            LOGGER.debug("Getting workItems for plan %s took %s ms.", plan.getTitle(), (System.currentTimeMillis() - poorMansStopWatch));
            List<String> workItemIds = getWorkItemIds(workItemList);
            clearReplanning(workItemIds);
            estimatePersistence.clearReplanningEstimatesBulk(workItemIds);
            workItemPersistence.deleteResourceAssignments(workItemIds, true);
            workItemRelationSql.deleteReplanningRelationsForWorkItems(workItemIds);
        }

        /**
         * A null version counts as zero. Example: null becomes 1, and 5 becomes 6.
         */
        private static void incrementReplanningVersion(IPlan plan) {
            Long replanningVersion = plan.getReplanningVersion();
            if (replanningVersion == null) {
                replanningVersion = 0L;
            }
            ++replanningVersion;
            plan.setReplanningVersion(replanningVersion);
        }

        /**
         * Calculates the delta to today. Converts from millis to days.
         *
         * @param time if null, null is returned.
         * @return delta to today in days, can be negative.
         */
        private static Long getDeltaToToday(Long time) {
            if (time == null) {
                return null;
            }
            // Counts whole days from local midnight today to the given time. Example: noon
            // tomorrow gives 1, while 18:00 yesterday is six hours back and gives 0.
            int days = Days.daysBetween(LocalDateTime.fromDateFields(new Date()).withMillisOfDay(0), LocalDateTime.fromDateFields(new Date(time))).getDays();
            return (long) days;
        }

        /**
         * Receives the plan as an IReplannable so finalize and cancel can pass different
         * apply/clear actions into shared traversal code.
         */
        private interface ReplanningCallback {
            void apply(IReplannable replannable);
        }
    }

}
