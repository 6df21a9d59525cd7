/*
 * Drives the lifecycle of replanning a plan: starting it, committing it, or discarding it.
 * Starting it stores a replanning date and an in-replanning flag on the plan, then applies
 * estimate suggestions in FULL or SIMPLE mode. Finalizing and cancelling both require the caller's
 * replanning version to equal the plan's. Finalizing applies staged team, stream, release, status
 * and estimate values to every work item, then drops the staged data and rebuilds resource
 * assignments. Leaf items replanned to completed get assignments from the scheduling solution, and
 * changed items are synced to issues. Cancelling only discards staged data, and both bump the
 * replanning version.
 */
package com.alnono.roadmap.common.rest.services.replanning;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Function;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.entities.common.IReplannable;
import com.alnono.roadmap.common.data.entities.people.ITeam;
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

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;
import javax.ws.rs.core.Response;

import org.joda.time.Days;
import org.joda.time.LocalDateTime;

/**
 * This rest resource handles all replanning related service calls
 */
public interface ReplanningServiceHandler {

    /**
     * Starts or resumes replanning for the plan in the context; date is epoch milliseconds. Per
     * the annotation, only the plan version is incremented, not the entity or scheduling version.
     */
    @AuthorizedPlanUserAccess(entityNeeded = true, incrementEntityVersion = VersionIncrementMode.Off, incrementPlanVersion = VersionIncrementMode.On, incrementSchedulingVersion = VersionIncrementMode.Off)
    public abstract Response initiateReplanning(EntityContext<IPlan> entityContext, Long date) throws Exception;

    /**
     * Commits the staged replanning; replanningVersion must match the plan's current replanning
     * version or a bad request is returned.
     */
    @AuthorizedPlanUserAccess(entityNeeded = true, incrementEntityVersion = VersionIncrementMode.Off, incrementPlanVersion = VersionIncrementMode.On)
    public abstract Response finalizeReplanning(EntityContext<IPlan> entityContext, Long replanningVersion) throws Exception;

    /**
     * Discards the staged replanning under the same version check as finalizing.
     */
    @AuthorizedPlanUserAccess(entityNeeded = true, incrementEntityVersion = VersionIncrementMode.Off, incrementPlanVersion = VersionIncrementMode.On, incrementSchedulingVersion = VersionIncrementMode.Off)
    public abstract Response cancelReplanning(EntityContext<IPlan> entityContext, final Long replanningVersion) throws Exception;

    /**
     * Holds no mutable state beyond its collaborators, so each request works only through the
     * persistence objects and the plan in its context.
     */
    public static class Impl implements ReplanningServiceHandler {
        private static final Log LOGGER = Log.with(ReplanningServiceHandler.class);

        /**
         * Message key returned to the client when a DAYS or HOURS plan does not use a TimeBased
         * tracker.
         */
        private static final String TEMPORAL_PLANNING_UNIT_NOT_COMPATIBLE = "temporal-planning-not-temporal-progress";
        /**
         * Message key returned when a plan with any other planning unit does not use a StoryPoints
         * tracker.
         */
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
         * The constraint checker, estimate utility, default estimate extractor and relation SQL
         * helper are built here from the injected persistence objects, so they share the same
         * persistence instances as this handler.
         */
        public Impl(ActiveObjectsUtilities activeObjectsUtilities, AnalyticsExtension analyticsExtension, PortfolioPlanPersistence planPersistence, PortfolioWorkItemPersistence workItemPersistence, PortfolioEstimatePersistence estimatePersistence, PortfolioTeamPersistence teamPersistence, PortfolioReleasePersistence releasePersistence, SchedulingPlanFactory schedulingPlanFactory, WorkItemExtension workItemExtension, PortfolioToJiraSyncExtension portfolioToJiraSyncExtension, Scheduling scheduling) {
            this.activeObjectsUtilities = activeObjectsUtilities;
            this.analyticsExtension = analyticsExtension;
            this.planPersistence = planPersistence;
            this.workItemPersistence = workItemPersistence;
            this.estimatePersistence = estimatePersistence;
            this.teamPersistence = teamPersistence;
            this.releasePersistence = releasePersistence;
            this.schedulingPlanFactory = schedulingPlanFactory;
            this.scheduling = scheduling;
            this.workItemConstraintChecker = new WorkItemConstraintChecker(workItemPersistence);
            this.estimateReplanningUtil = new EstimateReplanningUtil(workItemPersistence, estimatePersistence, workItemExtension);
            this.defaultEstimateExtractor = new DefaultEstimateExtractor(workItemPersistence, planPersistence);
            this.syncExtension = portfolioToJiraSyncExtension;
            this.workItemRelationSql = new WorkItemRelationSQL(activeObjectsUtilities);
        }

        @Override
        public Response initiateReplanning(EntityContext<IPlan> entityContext, Long date) throws Exception {
            // Analytics is published before any check, so a null date is still reported (with a
            // null delta) even though the request is then rejected.
            analyticsExtension.publishReplanningInitiated(getDeltaToToday(date));
            IPlan plan = entityContext.getEntity();
            // Only a plan not yet in replanning takes the supplied date; on a repeat call the
            // stored date is kept and the supplied date, even null, is ignored.
            if (!plan.getInReplanning()) {
                if (date == null) {
                    return ResponseBuilder.badRequest(RestMessaging.error("replanning-date-not-set"));
                }
                plan.setReplanningDate(date);
                plan.setInReplanning(true);
                // The returned plan replaces the local reference so later reads see the persisted
                // state.
                plan = planPersistence.persist(plan, false);
            }

            Optional<String> suggestionErrorMessage = tryGetUnsuggestableErrorMessage(plan);
            SuggestionMode suggestionMode = SuggestionMode.FULL;
            // Suggestions drop to SIMPLE when the planning unit and tracker type don't match.
            if (suggestionErrorMessage.isPresent()) {
                suggestionMode = SuggestionMode.SIMPLE;
            }
            // Suggestions are applied on every call, including repeat calls on a plan already in
            // replanning.
            estimateReplanningUtil.applySuggestions(plan, suggestionMode);
            // The replanning date is read with get(), which relies on it having been set either
            // just above or by an earlier initiation.
            ModificationResult modificationResult = createModificationResult(plan, suggestionErrorMessage.orNull());

            return entityContext.ok(modificationResult);
        }

        /**
         * Packs the plan's replanning version and date plus the optional suggestion error key into
         * the response body; the second constructor argument is left null.
         */
        private static ModificationResult createModificationResult(IPlan plan, @Nullable String suggestionError) {
            return new ModificationResult(plan.getReplanningVersion(), null,
                    new RestModificationResult(plan.getReplanningDate().get(), suggestionError));
        }

        /**
         * Checks that the planning unit matches the progress tracker. For example, a DAYS plan
         * with a StoryPoints tracker yields the temporal key, while a non-temporal unit with a
         * TimeBased tracker yields the point key. A matching pair yields absent.
         */
        private static Optional<String> tryGetUnsuggestableErrorMessage(IPlan plan) {
            PlanningUnit planningUnit = PlanningUnit.from(plan.getPlanConfiguration().getPlanningUnit());
            RestProgressConfiguration progressConfiguration = RestProgressConfiguration.from(plan.getPlanConfiguration());
            TrackerType trackerType = progressConfiguration.getTrackerType();
            if (planningUnit == PlanningUnit.DAYS || planningUnit == PlanningUnit.HOURS) {
                if (!trackerType.equals(TrackerType.TimeBased)) {
                    return Optional.of(TEMPORAL_PLANNING_UNIT_NOT_COMPATIBLE);
                }
            } else if (!trackerType.equals(TrackerType.StoryPoints)) {
                return Optional.of(POINT_PLANNING_UNIT_NOT_COMPATIBLE);
            }
            return Optional.absent();
        }

        @Override
        public Response finalizeReplanning(EntityContext<IPlan> entityContext, Long replanningVersion) throws Exception {

            IPlan plan = entityContext.getEntity();
            // As with initiation, analytics fires before the version check, so rejected requests
            // are reported too.
            analyticsExtension.publishReplanningConfirmed(getDeltaToToday(plan.getReplanningDate().orNull()));

            Long now = System.currentTimeMillis();
            LOGGER.info("Finalizing replanning...");

            // Objects.equal treats two nulls as equal, so a null supplied version passes only when
            // the plan has no replanning version yet.
            if (!Objects.equal(replanningVersion, plan.getReplanningVersion())) {
                return ResponseBuilder.badRequest(
                        RestMessaging.error("replanning-version-conflict", "Supplied replanning version is outdated."));
            }

            // The callback is applied to the plan itself only; work items are handled by dedicated
            // bulk and per-item code inside the helper.
            finalizeForAllReplannables(plan, new ReplanningCallback() {
                @Override
                public void apply(IReplannable replannable) {
                    replannable.applyReplanning(activeObjectsUtilities);
                    replannable.clearReplanning(activeObjectsUtilities);
                }
            });
            // The flag is cleared and the version bumped only after all work items are processed;
            // a client still holding the old version then fails the version check.
            plan.setInReplanning(false);
            incrementReplanningVersion(plan);
            Long poorMansStopWatch = System.currentTimeMillis();
            planPersistence.persist(plan, false);
            LOGGER.debug("persisting of plan %s took %s ms", plan.getTitle(), System.currentTimeMillis() - poorMansStopWatch);

            LOGGER.info("Replanning finalized. Time elapsed: %s ms", System.currentTimeMillis() - now);
            return entityContext.ok();
        }

        /**
         * Performs the full commit. It applies the staged values to the plan, updates estimates
         * and relations for each work item, then clears the staged data in bulk. Finally it
         * rebuilds the resource assignments, fills completed leaf items from the scheduling
         * solution and syncs the affected items.
         */
        private void finalizeForAllReplannables(IPlan plan, ReplanningCallback callback) throws Exception {
            Long poorMansStopWatch = System.currentTimeMillis();
            // The configuration is read once up front and used for each item's default estimate in
            // the loop.
            SchedulingConfig config = planPersistence.getPlanConfiguration(plan.getId());
            callback.apply(plan);
            LOGGER.debug("callback apply for plan %s took %s ms", plan.getTitle(), System.currentTimeMillis() - poorMansStopWatch);
            poorMansStopWatch = System.currentTimeMillis();
            planPersistence.persist(plan);
            LOGGER.debug("persisting plan %s took %s ms", plan.getTitle(), System.currentTimeMillis() - poorMansStopWatch);

            // Collects leaf items whose replanning status is COMPLETED; they are handled after the
            // loop.
            Set<String> workItemIdsSetToDone = Sets.newHashSet();

            poorMansStopWatch = System.currentTimeMillis();
            List<IWorkItem> workItemList = plan.getWorkItems();
            LOGGER.debug("loading workitems for plan %s took %s ms", plan.getTitle(), System.currentTimeMillis() - poorMansStopWatch);

            Long poorMansStopWatch2 = System.currentTimeMillis();
            // Lists.transform gives a lazy view, so getId is called again each time the list is
            // read by the later bulk calls.
            List<String> workItemIds = getWorkItemIds(workItemList);
            // Items with a staged team relation are found before the loop, because those relations
            // are deleted right after it.
            List<String> workItemIdsToReplan = getWorkItemsIdsToReplan(workItemIds);
            LOGGER.debug("Replanning loop preparation for plan %s took %s ms", plan.getTitle(), System.currentTimeMillis() - poorMansStopWatch2);

            poorMansStopWatch2 = System.currentTimeMillis();
            // Read before the bulk clear below, since the same set later decides which items are
            // synced.
            Set<String> workItemsWithReplanningEstimates = workItemPersistence.getItemsWithReplanningEstimates(plan.getId());

            long applyReplanningWatch = 0;
            long clearReplanningRelationsWatch = 0;
            long copyCurrentToOriginalWatch = 0;
            long applyEstimatesWatch = 0;
            for (IWorkItem workItem : workItemList) {
                String workItemId = workItem.getId();
                poorMansStopWatch = System.currentTimeMillis();
                // The null check is kept separate from equals so an item without a replanning
                // status counts as not done.
                boolean replanToDone = workItem.getReplanningStatus() != null && WorkItemStatus.COMPLETED.equals(workItem.getReplanningStatus());
                // Current estimates are copied to the original ones before the staged estimates
                // are applied below, so the copy captures values from before this replanning.
                // Completed items get this copy even when they have no staged estimate.
                if (replanToDone || workItemsWithReplanningEstimates.contains(workItemId)) {
                    Optional<Double> defaultEstimate = defaultEstimateExtractor.defaultEstimateForWorkItem(workItem, config);
                    long beforeCopyCurrentToOriginal = System.currentTimeMillis();
                    estimatePersistence.copyCurrentToOriginalEstimates(workItemId, defaultEstimate, false);
                    copyCurrentToOriginalWatch += System.currentTimeMillis() - beforeCopyCurrentToOriginal;
                }

                long beforeApplyReplanning = System.currentTimeMillis();
                // Reads the staged relation targets, which must still exist here; they are deleted
                // only after the loop.
                applyReplanning(workItem);
                applyReplanningWatch += System.currentTimeMillis() - beforeApplyReplanning;

                long beforeEstimateApply = System.currentTimeMillis();
                estimatePersistence.applyReplanning(workItem);
                applyEstimatesWatch += System.currentTimeMillis() - beforeEstimateApply;

                // Items with children are excluded even when replanned to COMPLETED, so only
                // leaves are passed to replanToDone.
                if (replanToDone && workItem.getChildren().size() == 0) {
                    workItemIdsSetToDone.add(workItemId);
                }
                LOGGER.trace("replanning operation for workitem %s took %s ms", workItem.getTitle(), System.currentTimeMillis() - poorMansStopWatch);
            }
            LOGGER.debug("Replanning loop for plan %s took %s ms", plan.getTitle(), System.currentTimeMillis() - poorMansStopWatch2);
            long beforeClearReplanningRelations = System.currentTimeMillis();
            // Deleted in one bulk call after the loop, because every applyReplanning call above
            // reads these relations.
            workItemRelationSql.deleteReplanningRelationsForWorkItems(workItemIds);
            clearReplanningRelationsWatch += System.currentTimeMillis() - beforeClearReplanningRelations;

            LOGGER.debug("\tapplyReplanning: %s ms", applyReplanningWatch);
            LOGGER.debug("\tclearReplanningRelations: %s ms", clearReplanningRelationsWatch);
            LOGGER.debug("\tcopyCurrentToOriginalEstimates: %s ms", copyCurrentToOriginalWatch);
            LOGGER.debug("\testimate.applyReplanning: %s ms", applyEstimatesWatch);

            poorMansStopWatch2 = System.currentTimeMillis();
            // Clears the staged status and estimates for all items in bulk, after the loop that
            // needed them.
            clearReplanning(workItemIds);
            LOGGER.debug("Clear replanning for plan %s took %s ms", plan.getTitle(), System.currentTimeMillis() - poorMansStopWatch2);
            // Items whose team was replanned lose their current assignments, which are then
            // rebuilt; the bulk calls are skipped when no such item exists.
            if (workItemIdsToReplan.size() > 0) {
                workItemPersistence.deleteResourceAssignments(workItemIdsToReplan, false);
                workItemPersistence.replanResourceAssignments(workItemIdsToReplan);
            }

            // Runs after assignments are rebuilt, so its check for existing assignments sees the
            // final state.
            replanToDone(plan.getId(), workItemIdsSetToDone);

            // Guava's union view syncs each item once. For example, {a,b} with estimates and {b,c}
            // set to done sync {a,b,c}.
            Set<String> syncRelevantWorkItemIds = Sets.union(workItemsWithReplanningEstimates, workItemIdsSetToDone);
            triggerItemUpdate(syncRelevantWorkItemIds);
        }

        /**
         * Sends one estimate sync request for the whole id set; an empty set still produces a
         * call.
         */
        private void triggerItemUpdate(Set<String> workItemIds) {
            Long poorMansStopWatch;
            poorMansStopWatch = System.currentTimeMillis();
            syncExtension.syncWorkItemsToIssues(IssueSyncData.createEstimateSyncFor(workItemIds));
            LOGGER.debug("itemUpdate for %s workitems took %s ms", workItemIds.size(), System.currentTimeMillis() - poorMansStopWatch);
        }

        /**
         * Logs and rethrows, so a failure aborts the finalize or cancel after logging the context.
         */
        private void clearReplanning(List<String> workItemIds)
                throws Exception {
            try {
                workItemRelationSql.setReplanningStatus(workItemIds, null);
                estimatePersistence.clearReplanningEstimatesBulk(workItemIds);
            } catch (Exception ex) {
                LOGGER.errorDebug(ex, "Exception while clearing replanning data.");
                throw ex;
            }
        }

        /**
         * Looks up the staged targets for one item. A missing map key means no staged change of
         * that kind, while an absent Optional means the relation is staged to be cleared. Any
         * SQLException is logged and rethrown.
         */
        private void applyReplanning(IWorkItem workItem) throws SQLException {
            String workItemId = workItem.getId();
            try {
                Map<String, Optional<String>> targets = workItemRelationSql.getReplanningRelationTargets(workItemId);
                if (targets.get("team") != null) {
                    Optional<String> replanningTeamId = targets.get("team");
                    // The sprint is cleared only when the item already has a team that differs
                    // from the target. An item without a team gets the new team and keeps its
                    // sprint value.
                    if (workItem.getTeam().isPresent() && !workItem.getTeam().get().getId().equals(replanningTeamId.orNull())) {
                        //team changes: clear the sprint assignment
                        workItemRelationSql.setSprint(workItemId, null);
                    }
                    workItemRelationSql.setTeam(workItemId, replanningTeamId.orNull());
                }

                // A staged stream also writes the release: a missing release key or an absent
                // value sets the release to null, so a stream change without a release clears it.
                Optional<String> replanningStreamId = targets.get("stream");
                if (replanningStreamId != null) {
                    workItemRelationSql.setStream(workItem.getId(), replanningStreamId.orNull());
                    Optional<String> replanningReleaseId = targets.get("release");
                    String safeReplanningReleaseId = (replanningReleaseId == null) ? null : replanningReleaseId.orNull();
                    workItemRelationSql.setRelease(workItemId, safeReplanningReleaseId);
                }

                // The staged status is applied here, while the bulk clear of staged statuses
                // happens later in the caller.
                if (workItem.getReplanningStatus() != null) {
                    workItemPersistence.setStatus(workItemId, workItem.getReplanningStatus());
                }
            } catch (SQLException ex) {
                LOGGER.errorDebug(ex, "Exception while applying replanning data to workItem.");
                throw ex;
            }
        }

        /**
         * The returned list is a view backed by the given list, not a copy.
         */
        private List<String> getWorkItemIds(List<IWorkItem> workItemList) {
            return Lists.transform(workItemList, new Function<IWorkItem, String>() {
                @Override
                public String apply(@Nullable IWorkItem input) {
                    return input.getId();
                }
            });
        }

        /**
         * Returns the subset of the given ids that have a staged "team" relation.
         */
        private List<String> getWorkItemsIdsToReplan(List<String> workItemIds)
                throws SQLException {

            return workItemPersistence
                    .getReplanningRelationWorkItemIds("team", workItemIds);
        }

        /**
         * For each completed leaf item, it uses the plan's current scheduling solution to fill in
         * the release, team and resources. The solution is fetched once for all items. Items for
         * which isAssignable returns non-null, or any item when no solution exists, are left
         * unchanged.
         */
        private void replanToDone(String planId, Set<String> workItemIdsSetToDone)
                throws Exception {
            Long poorMansStopWatch = System.currentTimeMillis();
            Optional<Calculation> green = scheduling.getSolutionForPlan(planId);
            for (String id : workItemIdsSetToDone) {
                IWorkItem item = workItemPersistence.get(id);
                if (workItemConstraintChecker.isAssignable(item.getId()) == null && green.isPresent()) {
                    // A null transferable solution ends the whole method at the first item that
                    // reaches this point.
                    RestSchedulingSolution solution = green.get().getTransferableSolution();
                    if (solution != null) {
                        fixReleaseIfSetInGreenData(item, solution);

                        // Resource ids for the item and the teams owning those resources are read
                        // from the solution.
                        Set<String> resourceIdsForWorkItem = solution.getResourceIdsForWorkItem(id);
                        Set<String> teamIdsForWorkItem = solution.getTeamIdsForResources(resourceIdsForWorkItem);
                        // Only a solution that names exactly one team for the item counts; zero or
                        // several teams yield null.
                        String greenTeam = getGreen(teamIdsForWorkItem);
                        String teamOnItem = null;
                        // A team is written only to an item without a team, and only if that team
                        // still exists; an item's existing team is never overwritten.
                        if (!item.getTeam().isPresent()) {
                            if (greenTeam != null && teamPersistence.exists(greenTeam)) {
                                workItemPersistence.setTeam(id, greenTeam);
                                teamOnItem = greenTeam;
                            }
                        } else {
                            teamOnItem = item.getTeam().get().getId();
                        }
                        // Resources are considered only when the item's team equals the solution's
                        // single team. For example, an item on team T1 whose solution names T2
                        // gets no resources.
                        if (teamOnItem != null && greenTeam != null && teamOnItem.equals(greenTeam)) {
                            //only assign resources if no manual resources have been assigned
                            Set<String> itemResources = workItemPersistence.getResourceAssignmentsForWorkItem(item.getId(),
                                    false);
                            if (itemResources == null || itemResources.isEmpty()) {
                                Set<String> greenResources = resourceIdsForWorkItem;
                                if (greenResources != null) {
                                    // For example, a solution set of exactly one id beginning with
                                    // "team-resource-" skips this item, while a set of two ids is
                                    // used as is.
                                    if (greenResources.size() == 1 && greenResources.iterator().next().startsWith("team-resource-")) {
                                        //a single prefixed team resource from the scheduler is ignored
                                        continue;
                                    }
                                    List<String> resourceIds = Lists.newArrayList(greenResources);
                                    // The assignment is stored only when the team, null sprint and
                                    // resource list pass validation; otherwise the item is left
                                    // without resources.
                                    if (workItemPersistence.validateTeamSprintResourceAssignment(teamOnItem,
                                            null, resourceIds)) {
                                        workItemPersistence
                                                .setTeamSprintResourceAssignment(item.getId(),
                                                        teamOnItem, null,
                                                        resourceIds, false);
                                    }
                                }
                            }
                        }
                    } else {
                        //no transferable solution: stop processing the remaining items
                        return;
                    }
                }
            }
            LOGGER.debug("replanToDone for plan %s took %s ms", planId, System.currentTimeMillis() - poorMansStopWatch);
        }

        /**
         * Sets a release from the solution only for an item without one. The solution must name
         * exactly one release, that release must exist, and it must validate against the item's
         * stream. The stream is read with get(), so this relies on the item having a stream.
         */
        private void fixReleaseIfSetInGreenData(IWorkItem item, RestSchedulingSolution solution) throws Exception {
            String id = item.getId();
            if (!item.getRelease().isPresent()) {
                String greenRelease = getGreen(solution.getReleaseIdsForWorkItem(id));
                if (greenRelease != null) {

                    if (!releasePersistence.exists(greenRelease)) {
                        return;
                    }
                    if (!workItemPersistence
                            .validateStreamReleaseAssignment(
                                    item.getStream().get().getId(),
                                    greenRelease)) {
                        return;
                    }
                    workItemPersistence.setRelease(id, greenRelease);
                }
            }
        }

        /**
         * Returns the sole element of a one-element set and null otherwise. For example, {"x"}
         * gives "x", while an empty set, {"x","y"} or null gives null.
         */
        private static String getGreen(Set<String> ids) {
            if (ids == null || ids.size() != 1) {
                return null;
            }
            return ids.iterator().next();

        }

        @Override
        public Response cancelReplanning(EntityContext<IPlan> entityContext, final Long replanningVersion) throws Exception {
            Long poorMansStopWatch = System.currentTimeMillis();
            IPlan plan = entityContext.getEntity();
            // Analytics fires before the version check, as in finalize.
            analyticsExtension.publishReplanningCancelled(getDeltaToToday(plan.getReplanningDate().orNull()));
            if (!Objects.equal(replanningVersion, plan.getReplanningVersion())) {
                return ResponseBuilder.badRequest(RestMessaging.error("replanning-version-conflict", "Supplied replanning version is outdated."));
            }
            // Only clearReplanning runs on the plan, so staged values are dropped without being
            // applied.
            clearAllReplannables(plan, new ReplanningCallback() {
                @Override
                public void apply(IReplannable replannable) {
                    replannable.clearReplanning(activeObjectsUtilities);
                }
            });
            // Clearing the flag and bumping the version makes a later finalize with the old
            // version fail.
            plan.setInReplanning(false);
            incrementReplanningVersion(plan);
            planPersistence.persist(plan, false);
            LOGGER.info("cancel replanning took %s ms", System.currentTimeMillis() - poorMansStopWatch);
            return entityContext.ok();
        }

        /**
         * Drops staged data for the plan and then for all its work items. This covers statuses,
         * estimates, resource assignments (with the true flag) and relations. The plan is
         * persisted before the items are touched.
         */
        private void clearAllReplannables(IPlan plan, ReplanningCallback callback) throws Exception {
            callback.apply(plan);
            planPersistence.persist(plan, false);
            Long poorMansStopWatch = System.currentTimeMillis();
            List<IWorkItem> workItemList = plan.getWorkItems();
            LOGGER.debug("Getting workItems for plan %s took %s ms.", plan.getTitle(), System.currentTimeMillis() - poorMansStopWatch);
            List<String> workItemIds = getWorkItemIds(workItemList);
            clearReplanning(workItemIds);
            estimatePersistence.clearReplanningEstimatesBulk(workItemIds);
            workItemPersistence.deleteResourceAssignments(workItemIds, true);
            workItemRelationSql.deleteReplanningRelationsForWorkItems(workItemIds);
        }

        /**
         * A null version counts as 0, so the first bump gives 1; a version of 4 becomes 5.
         */
        private static void incrementReplanningVersion(IPlan plan) {
            Long replanningVersion = plan.getReplanningVersion();
            if (replanningVersion == null) {
                replanningVersion = 0L;
            }
            replanningVersion++;
            plan.setReplanningVersion(replanningVersion);
        }

        /**
         * Counts whole days from today's midnight to the given epoch-millisecond time, or returns
         * null for null. For example, a time earlier today gives 0, two days ahead at 10:00 gives
         * 2, and three days ago at midnight gives -3.
         */
        private static Long getDeltaToToday(Long time) {
            if (time == null) {
                return null;
            }
            int days = Days.daysBetween(
                    LocalDateTime
                            .fromDateFields(new Date())
                            .withMillisOfDay(0),
                    LocalDateTime
                            .fromDateFields(new Date(time))).getDays();
            return (long) days;
        }

        /**
         * Lets finalize and cancel share the plan-level step, one applying and clearing, the other
         * only clearing.
         */
        private interface ReplanningCallback {
            public void apply(IReplannable replannable);
        }
    }

}
