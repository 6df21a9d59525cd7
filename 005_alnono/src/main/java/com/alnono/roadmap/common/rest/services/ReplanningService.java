/*
 * Runs a plan's replanning cycle over REST, and every endpoint checks plan permissions first.
 * Initiate marks the plan as in replanning with a date and applies estimate suggestions. Finalize
 * applies the replanned values to the plan and to each of its work items, replans resource
 * assignments, and fills in team, release and resources for leaf items replanned to completed.
 * Cancel discards the replanned values. Finalize and cancel need the caller's replanning version
 * to match the plan's, and each increments it, so a second call with the same version is rejected.
 */
package com.alnono.roadmap.common.rest.services;

import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.data.entities.common.IReplannable;
import com.alnono.roadmap.common.data.entities.people.ITeam;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.entities.releases.IStream;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.entities.workitems.WorkItemStatus;
import com.alnono.roadmap.common.data.entities.workitems.WorkItems;
import com.alnono.roadmap.common.extensions.permissions.PermissionUtil;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.entities.common.ModificationResult;
import com.alnono.roadmap.common.rest.entities.common.RestDate;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessaging;
import com.alnono.roadmap.common.rest.services.workitems.constraints.WorkItemConstraintChecker;
import com.alnono.roadmap.common.rest.utils.EstimationServiceUtils;
import com.alnono.roadmap.common.scheduling.Scheduling;
import com.alnono.roadmap.common.scheduling.Solution;
import com.alnono.roadmap.common.scheduling.retrafo.IPlanSolution;
import com.alnono.roadmap.common.utils.estimate.EstimateReplanningUtil;

import java.util.List;
import java.util.Set;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Consumes(MediaType.APPLICATION_JSON)
@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
@Path("/replanning")
public class ReplanningService {


    private static final Logger LOGGER = LoggerFactory.getLogger(ReplanningService.class);

    @POST
    @Path("{id}/initiate")
    public Response initiateReplanning(@PathParam("id") String planId, @QueryParam("date") Long date) throws Exception {
        PermissionUtil.checkPlanPermissions(planId);
        IPlan plan = Context.getPersistenceLayer().plans().get(planId);
        if (plan == null) {
            return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
        }
        // If the plan is already in replanning, the date parameter is ignored and the stored date
        // is kept, but the suggestions are still applied again below.
        if (!plan.getInReplanning()) {
            if (date == null) {
                //date not set
                return ResponseBuilder.badRequest(RestMessaging.error("replanning-date-not-set"));
            }
            plan.setReplanningDate(date);
            plan.setInReplanning(true);
            // The plan returned by persist replaces the local reference, and the response is built
            // from it.
            plan = Context.getPersistenceLayer().plans().persist(plan, false);
        }

        // generate and apply suggestions
        EstimateReplanningUtil.applySuggestions(planId);

        // The response returns the replanning version and date; the client must send that version
        // back to finalize or cancel.
        ModificationResult modRes = new ModificationResult(plan.getReplanningVersion(), null, new RestDate(plan.getReplanningDate().get()));
        return new ResponseBuilder().ok(plan.getPlanVersion(), modRes);
    }

    @POST
    @Path("{id}/finalize")
    public Response finalizeReplanning(@PathParam("id") String planId, @QueryParam("version") Long replanningVersion) throws Exception {
        PermissionUtil.checkPlanPermissions(planId);
        // Start time taken for the elapsed-time log line at the end.
        Long now = System.currentTimeMillis();
        LOGGER.info("Finalizing replanning...");
        IPlan plan = Context.getPersistenceLayer().plans().get(planId);
        if (plan == null) {
            return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
        }
        // Objects.equal treats nulls as equal, so an omitted version parameter passes only when
        // the plan's replanning version is also null. Example: plan at 2, client sends 1, giving a
        // bad request with replanning-version-conflict.
        if (!Objects.equal(replanningVersion, plan.getReplanningVersion())) {
            //invalid version
            return ResponseBuilder.badRequest(RestMessaging.error("replanning-version-conflict", "Supplied replanning version is outdated."));
        }

        // Each replannable first applies its replanned values and then clears them.
        finalizeForAllReplannables(plan, new IReplanningCallback() {
            @Override
            public void apply(IReplannable replannable) {
                replannable.applyReplanning();
                replannable.clearReplanning();
            }
        });
        plan.setInReplanning(false);
        incrementReplanningVersion(plan);
        Context.getPersistenceLayer().plans().persist(plan, false);
        // Finalizing changes planned data, so the plan version is incremented, whereas cancel only
        // reads it.
        Long currentPlanVersion = Context.getPersistenceLayer().plans().incrementPlanVersion(planId);
        LOGGER.info("Replanning finalized. Time elapsed:  "+(System.currentTimeMillis()-now)+ "ms");
        return new ResponseBuilder().noContent(currentPlanVersion);
    }

    @POST
    @Path("{id}/cancel")
    public Response cancelReplanning(@PathParam("id") String planId, @QueryParam("version") Long replanningVersion) throws Exception {
        PermissionUtil.checkPlanPermissions(planId);
        IPlan plan = Context.getPersistenceLayer().plans().get(planId);
        if (plan == null) {
            return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
        }
        if (!Objects.equal(replanningVersion, plan.getReplanningVersion())) {
            //invalid version
            return ResponseBuilder.badRequest(RestMessaging.error("replanning-version-conflict", "Supplied replanning version is outdated."));
        }
        clearAllReplannables(plan, new IReplanningCallback() {
            @Override
            public void apply(IReplannable replannable) {
                replannable.clearReplanning();
            }
        });
        plan.setInReplanning(false);
        incrementReplanningVersion(plan);
        Context.getPersistenceLayer().plans().persist(plan, false);

        Long currentPlanVersion = Context.getPersistenceLayer().plans().getPlanVersion(planId);
        return new ResponseBuilder().noContent(currentPlanVersion);
    }

    // A null replanning version counts as 0, so the first increment stores 1.
    private static void incrementReplanningVersion(IPlan plan) {
        Long replanningVersion = plan.getReplanningVersion();
        if (replanningVersion == null) {
            replanningVersion = (long) 0;
        }
        Long previousVersion = replanningVersion;
        replanningVersion = replanningVersion + 1;
        plan.setReplanningVersion(replanningVersion);

    }

    // Lets finalize and cancel share one walk over the plan and its work items while choosing what
    // to do with each replannable.
    private interface IReplanningCallback {
        public void apply(IReplannable replannable);
    }

    // The plan is handled and persisted first, using the one-argument persist, and then each of
    // its work items in turn.
    private static void finalizeForAllReplannables(IPlan plan, IReplanningCallback callback) throws Exception {
        callback.apply(plan);
        Context.getPersistenceLayer().plans().persist(plan);

        List<String> workItemIdsToReplan = Lists.newArrayList();
        List<String> workItemIdsSetToDone = Lists.newArrayList();

        for (IWorkItem workItem : plan.getWorkItems()) {
            // collect work items for replan
            boolean replanToDone = workItem.getReplanningStatus() != null && WorkItemStatus.COMPLETED.equals(workItem.getReplanningStatus());
            if (workItem.isReplanningTeamSet()) {
                workItemIdsToReplan.add(workItem.getId());
            }
            if (replanToDone || Context.getPersistenceLayer().workItems().hasReplanningEstimates(workItem.getId())) {
                // Current estimates are copied to the original estimates before the replanned
                // values are applied to the item.
                Context.getPersistenceLayer().estimates().copyCurrentToOriginalEstimates(workItem.getId(), false);
            }
            callback.apply(workItem);

            // The persisted instance replaces the loop variable, so the estimate steps and the
            // child check work on the saved item.
            workItem = Context.getPersistenceLayer().workItems().persist(workItem);

            //apply and clear replanning estimates
            EstimationServiceUtils.applyReplanning(workItem);
            EstimationServiceUtils.clearReplanningEstimates(workItem);

            // Only leaf items, with no children, are passed on for team, release and resource
            // filling.
            if (replanToDone && workItem.getChildren().size() == 0) {
                workItemIdsSetToDone.add(workItem.getId());
            }
        }
        // Resource assignments for items with a replanning team are deleted and then replanned in
        // one batch after the loop; nothing happens if no such item was found.
        if (workItemIdsToReplan.size() > 0) {
            Context.getPersistenceLayer().workItems().deleteResourceAssignments(workItemIdsToReplan, false);
            Context.getPersistenceLayer().workItems().replanResourceAssignments(workItemIdsToReplan);
        }
        // replan the work items we marked done
        replanToDone(plan.getId(), workItemIdsSetToDone);
    }

    // A release is filled in only when the item has none. It is taken from the scheduling solution
    // only when exactly one candidate exists, that release exists, and it is valid for the item's
    // stream.
    private static void fixReleaseIfSetInGreenData(IWorkItem item, boolean isStory, IPlanSolution solution) throws Exception {
        String id = item.getId();
        if (!item.getRelease().isPresent()) {
            String greenRelease = getGreen(solution.getReleases(id));
            if (greenRelease != null) {
                if (!Context.getPersistenceLayer().releases().exists(greenRelease)) {
                    return;
                }
                if (!Context.getPersistenceLayer().workItems().validateStreamReleaseAssignment(item.getStream().get().getId(), greenRelease)) {
                    return;
                }
                Context.getPersistenceLayer().workItems().setRelease(id, greenRelease);
            }
        }
    }

    // Returns the single element only for a one-element set; null, empty or several entries give
    // null. Example: {"r1","r2"} gives null.
    private static String getGreen(Set<String> ids) {
        if (ids != null && ids.size() == 1) {
            return ids.iterator().next();
        }
        return null;
    }

    private static void replanToDone(String planId, List<String> workItemIdsSetToDone) throws Exception {
        // The scheduling solution is fetched once for the plan. If it is absent, the loop makes no
        // changes; each item is reloaded and skipped when WorkItemConstraintChecker says it is not
        // assignable.
        Optional<Solution> green = Scheduling.getSolutionForPlan(planId);
        for(String id : workItemIdsSetToDone) {
            IWorkItem item = Context.getPersistenceLayer().workItems().get(id);
            if (!WorkItemConstraintChecker.isAssignable(item.getId())) {
                continue;
            }
            boolean isStory = WorkItems.Types.STORY.equals(item.getType());
            if(green.isPresent()) {
                IPlanSolution solution = green.get().getPlanSolution();
                if(solution == null) {
                    return; //no plan solution at all. Nothing to do here
                }

                //replan
                fixReleaseIfSetInGreenData(item, isStory, solution);
                // An item without a team gets the solution's single team if that team exists;
                // teamOnItem then holds either the item's own team or the newly set one.
                String greenTeam = getGreen(solution.getTeamIds(id));
                String teamOnItem = null;
                if (!item.getTeam().isPresent()) {
                    if (greenTeam != null && Context.getPersistenceLayer().teams().exists(greenTeam)) {
                        Context.getPersistenceLayer().workItems().setTeam(id, greenTeam);
                        teamOnItem = greenTeam;
                    }
                } else {
                    teamOnItem = item.getTeam().get().getId();
                }

                // Resources are filled only when the item's team equals the solution's team and
                // the item has none yet. Example: item team T1, solution team T1, no resources,
                // solution resources {p1,p2}; these are assigned if the team validation passes.
                if (teamOnItem != null && greenTeam != null && teamOnItem.equals(greenTeam) && (item.getResources() == null || item.getResources().size() == 0)) {
                    // resources might be set
                    Set<String> greenResources = solution.getResources(id);
                    if (greenResources != null) {
                        List<String> resourceIds = Lists.newArrayList(greenResources);
                        if (Context.getPersistenceLayer().workItems().validateTeamResourceAssignment(teamOnItem, resourceIds)) {
                            Context.getPersistenceLayer().workItems().setTeamResourceAssignment(item.getId(), teamOnItem, resourceIds, false);
                        }
                    }
                }
            }
        }

    }

    // Used by cancel: the plan and each work item are cleared and persisted, replanning estimates
    // are dropped, and resource assignments for all of the plan's work items are deleted with the
    // flag set to true, where finalize passes false.
    private static void clearAllReplannables(IPlan plan, IReplanningCallback callback) throws Exception {
        callback.apply(plan);
        Context.getPersistenceLayer().plans().persist(plan, false);

        List<String> workItemIds = Lists.newArrayList();
        for (IWorkItem workItem : plan.getWorkItems()) {
            callback.apply(workItem);
            Context.getPersistenceLayer().workItems().persist(workItem);
            EstimationServiceUtils.clearReplanningEstimates(workItem);
            workItemIds.add(workItem.getId());
        }

        Context.getPersistenceLayer().workItems().deleteResourceAssignments(workItemIds, true);
    }

}
