/*
 * Static helpers that set or delete a work item's team, release or stream relation, singly or in
 * bulk, in current or replanning mode, and build the REST response. Each write path runs in the
 * same order: check the plan info, optionally run a pre-operation callback, check the item's
 * version, write the relation, then increment the item's version and then the plan's version.
 * Responses carry the caller's expected plan version, the plan version read at request start and
 * the incremented plan version.
 */
package com.alnono.roadmap.common.rest.utils;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.data.persistence.IPersistenceLayer;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PlanInfo;
import com.alnono.roadmap.common.rest.common.CommonOperationRestCommunicationLayer;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.entities.common.ModificationResult;
import com.alnono.roadmap.common.rest.entities.common.RestBulkItemResult;
import com.alnono.roadmap.common.rest.entities.common.RestItemResult;
import com.alnono.roadmap.common.rest.entities.common.RestVersionedId;
import com.alnono.roadmap.common.rest.entities.common.RestVersionedIdList;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessaging;
import com.alnono.roadmap.common.rest.services.workitems.constraints.WorkItemConstraintChecker;

import java.sql.SQLException;
import java.util.List;

import javax.ws.rs.core.Response;

public class WorkItemServiceUtils
{
    /**
     * Each persistence access goes through the Context's current persistence layer, fetched on
     * every call rather than kept in a field.
     */
    private static IPersistenceLayer data()
    {
        return Context.getPersistenceLayer();
    }

    /**
     * An item is assignable when its type is schedulable and it has no children; type and child
     * count are read from persistence by id, as the constraint checker does.
     */
    public static boolean isAssignable(String id) throws SQLException
    {
        // The checker's answer counts as assignable only when it is null; any non-null result
        // means the item is not assignable.
        return new WorkItemConstraintChecker(data().workItems()).isAssignable(id) == null;
    }
    
     public static Response deleteReplanningRelation(String workItemId, String targetType, String expectedPlanVersion , PlanInfo planInfoOnRequestStart) throws Exception {
        return deleteReplanningRelation(workItemId, Lists.newArrayList(targetType), expectedPlanVersion, planInfoOnRequestStart);
    }
    
    /**
     * Lets a caller stop a write after the plan info is read but before any change: a non-null
     * Response is returned as is and nothing is written, while null lets the operation continue.
     */
    public static interface IPreOperationCheckCallback
    {
        Response preOperationChecks() throws Exception;
    }

     public static Response deleteReplanningRelation(String workItemId, List<String> targetTypes, String expectedPlanVersion , PlanInfo planInfoOnRequestStart) throws Exception {
        
        // A missing plan info answers with bad request before any relation is deleted or any
        // version changed.
        if (planInfoOnRequestStart == null) {
            return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
        }
        
        // Types other than team, release and stream are skipped; even when none matched, both
        // versions below are still incremented.
        for (String targetType : targetTypes) {
            if ("team".equals(targetType)) {
                Context.getPersistenceLayer().workItems().deleteReplanningTeam(workItemId);
            } else if("release".equals(targetType)) {
                Context.getPersistenceLayer().workItems().deleteReplanningRelease(workItemId);
            } else if("stream".equals(targetType)) {
                Context.getPersistenceLayer().workItems().deleteReplanningStream(workItemId);
            }
        }
        
        
        Long newItemVersion = data().workItems().incrementVersion(workItemId);
        Long planVersionOnRequestEnd = data().plans().incrementPlanVersion(planInfoOnRequestStart.getId());
        
        return new ResponseBuilder(expectedPlanVersion, planInfoOnRequestStart.getPlanVersion()).ok(planVersionOnRequestEnd, new ModificationResult(newItemVersion, workItemId));
    }
    
    public static Response setBulkRelation(RestVersionedIdList ids, String mode, String targetType, String targetId, String expectedPlanVersion) throws Exception
    {
        return setBulkRelation(ids, mode, targetType, targetId, expectedPlanVersion, null);
    }

    
    public static Response setBulkRelation(RestVersionedIdList ids, String mode, String targetType, String targetId, String expectedPlanVersion, IPreOperationCheckCallback callback) throws Exception
    {
        // Stays null until the first id is processed, and stays null for a null or empty id list,
        // which selects the fallback response at the end.
        PlanInfo planInfoOnRequestStart = null;
        
        RestBulkItemResult result = new RestBulkItemResult();
        
        if (ids.getIds() != null) {
        
            for (RestVersionedId versionedId : ids.getIds()) {
                if (planInfoOnRequestStart == null) {
                    // Plan info comes only from the first item; later items are not looked up
                    // again, so the single plan version increment at the end targets that item's
                    // plan.
                    planInfoOnRequestStart = CommonOperationRestCommunicationLayer.getPlanInfo(data().workItems(), versionedId.getId());
                    if(callback != null) {
                        // The callback runs at most once per request, after the plan lookup and
                        // before its null check, so a callback response wins even when the plan is
                        // missing.
                        Response preOpsCheckResponse = callback.preOperationChecks();
                        if(preOpsCheckResponse != null) {
                            return preOpsCheckResponse;
                        }
                    }
                    if (planInfoOnRequestStart == null) {
                        throw new EntityNotFoundException();
                    }
                }
                // Per-item failures are recorded and skipped: ids A (missing) and B (matching
                // version) give not-found for A and a ModificationResult for B.
                if(!data().workItems().exists(versionedId.getId())) {
                    result.addResult(new RestItemResult(versionedId.getId(), "not-found"));
                    continue;
                }
                // A null client version skips the optimistic check; otherwise the stored version
                // must equal the given one.
                if (versionedId.getVersion() != null && !data().workItems().getVersion(versionedId.getId()).equals(versionedId.getVersion())) {
                    result.addResult(new RestItemResult(versionedId.getId(), "version-conflict"));
                    continue;
                }
                // Mode replanning writes the replanning relation, any other mode the current one;
                // target types other than team and release write nothing but still bump the item
                // version below.
                if ("team".equals(targetType)) {
                    if ("replanning".equals(mode)) {
                        data().workItems().setReplanningTeam(versionedId.getId(), targetId);
                    } else {
                        data().workItems().setTeam(versionedId.getId(), targetId);
                    }
                } else if ("release".equals(targetType)) {
                    if ("replanning".equals(mode)) {
                        data().workItems().setReplanningRelease(versionedId.getId(), targetId);
                    } else {
                        data().workItems().setRelease(versionedId.getId(), targetId);
                    }
                }
                Long version = data().workItems().incrementVersion(versionedId.getId());
                result.addResult(new RestItemResult(versionedId.getId(), new ModificationResult(version, versionedId.getId())));
            }
        }
        
        // The plan version is incremented once per request whenever the plan was found, even if
        // every item ended as not-found or version-conflict.
        if (planInfoOnRequestStart != null) {
            Long planVersionOnRequestEnd = Context.getPersistenceLayer().plans().incrementPlanVersion(planInfoOnRequestStart.getId());
            return new ResponseBuilder(expectedPlanVersion, planInfoOnRequestStart.getPlanVersion()).ok(planVersionOnRequestEnd, result);
        } else {

            // With no items processed, the expected plan version is echoed when it parses: "12"
            // gives ok(12, result), while null or "abc" throws NumberFormatException and the reply
            // carries only the result.
            try {
                return new ResponseBuilder().ok(Long.valueOf(expectedPlanVersion), result);
            } catch (NumberFormatException ex) {
                return new ResponseBuilder().ok(result);
            }           
        }
    }
    
    /**
     * Unlike setRelation, looks up the plan info itself from the work item and accepts a callback;
     * checks run as plan, callback, version.
     */
    public static Response setReplanningRelation(String workItemId, String targetType, String targetId, String expectedPlanVersion, String version, IPreOperationCheckCallback callback) throws Exception {
        PlanInfo planInfoOnRequestStart = CommonOperationRestCommunicationLayer.getPlanInfo(data().workItems(), workItemId);

        if (planInfoOnRequestStart == null) {
            return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
        }
        
        if(callback != null) {
            Response preOpsCheckResponse = callback.preOperationChecks();
            if(preOpsCheckResponse != null) {
                return preOpsCheckResponse;
            }
        }
        
        // A non-null version must parse as a Long, otherwise NumberFormatException propagates; a
        // mismatch with the stored version answers with a conflict response before anything is
        // written.
        if (version != null && !(Long.valueOf(version).equals(data().workItems().getVersion(workItemId)))) {
            return ResponseBuilder.conflict(RestMessaging.error("Out of sync."));
        }
        
        if ("team".equals(targetType)) {
            data().workItems().setReplanningTeam(workItemId, targetId);
        } else if ("release".equals(targetType)) {
            data().workItems().setReplanningRelease(workItemId, targetId);
        }
        
        Long newItemVersion = data().workItems().incrementVersion(workItemId);
        Long planVersionOnRequestEnd = data().plans().incrementPlanVersion(planInfoOnRequestStart.getId());
        
        return new ResponseBuilder(expectedPlanVersion, planInfoOnRequestStart.getPlanVersion()).ok(planVersionOnRequestEnd, new ModificationResult(newItemVersion, workItemId));
    }
    
    /**
     * Current-plan counterpart of setReplanningRelation: the caller supplies the plan info read at
     * request start, and no callback is run.
     */
    public static Response setRelation(String workItemId, String targetType, String targetId, String expectedPlanVersion, String version, PlanInfo planInfoOnRequestStart) throws Exception {
        if (planInfoOnRequestStart == null) {
            return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
        }
        
        if (version != null && !(Long.valueOf(version).equals(data().workItems().getVersion(workItemId)))) {
            return ResponseBuilder.conflict(RestMessaging.error("Out of sync."));
        }
        
        if ("team".equals(targetType)) {
            data().workItems().setTeam(workItemId, targetId);
        } else if ("release".equals(targetType)) {
            data().workItems().setRelease(workItemId, targetId);
        }
        
        Long newItemVersion = data().workItems().incrementVersion(workItemId);
        Long planVersionOnRequestEnd = data().plans().incrementPlanVersion(planInfoOnRequestStart.getId());
        
        return new ResponseBuilder(expectedPlanVersion, planInfoOnRequestStart.getPlanVersion()).ok(planVersionOnRequestEnd, new ModificationResult(newItemVersion, workItemId));
    }
}
