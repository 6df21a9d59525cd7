/*
 * Carries the state of one bulk REST operation on entities of a single plan. A caller builds it
 * with from(), then calls init, which loads the entity infos in one lookup, rejects null ids or
 * entities from more than one plan, checks plan permissions, and splits the requested ids into
 * valid ones and failures ("not-found", "version-conflict"). A null return from init means
 * "proceed". The caller then works on getEntityIds, records addSuccess or addFail per id, and
 * finally calls createResult, which can bump the plan version and wraps every recorded result into
 * one response. addSuccess depends on state that init sets, so init must run first.
 */
package com.alnono.roadmap.common.handlers;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.common.IIdentifiable;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.EntityInfo;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;
import com.alnono.roadmap.common.permissions.PlanPermission;
import com.alnono.roadmap.common.permissions.PlanPermissions;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.entities.common.ModificationResult;
import com.alnono.roadmap.common.rest.entities.common.RestBulkItemResult;
import com.alnono.roadmap.common.rest.entities.common.RestItemResult;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessaging;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;
import javax.ws.rs.core.Response;

public class BulkEntityContext<T extends IIdentifiable> {

    /**
     * The ids as requested. May be null, which init answers with a bad request.
     */
    private final List<EntityIdentifier> entityIds;

    /**
     * Filled by init with ids that exist and either carry no version or carry the stored one.
     */
    private final List<EntityIdentifier> validEntityIds;
    /**
     * Only echoed into the response. It stays null when the single-argument from() is used.
     */
    private final Long expectedPlanVersion;
    /**
     * Entity id to its stored info. Stays null until init finds at least one entity, and
     * addSuccess reads it.
     */
    private Map<String, EntityInfo> indexedEntityInfos;
    private String planId;

    private Long planVersion;

    private IEntityPersistence<T> entityPersistence;

    private PortfolioPlanPersistence planPersistence;

    private boolean incrementEntityVersion;
    private boolean incrementPlanVersion;

    /**
     * init seeds it with planVersion, so the response shows an unchanged version when no increment
     * happens.
     */
    private Long incrementedPlanVersion;

    private final List<RestItemResult> resultEntries;

    private BulkEntityContext(List<EntityIdentifier> entityIds, Long expectedPlanVersion) {
        this.entityIds = entityIds;
        this.expectedPlanVersion = expectedPlanVersion;
        this.validEntityIds = Lists.newArrayList();
        this.resultEntries = Lists.newArrayList();
    }

    /**
     * Returns the validated ids, not the raw request list. It is empty before init and after a
     * failed init.
     */
    public List<EntityIdentifier> getEntityIds() {
        return validEntityIds;
    }

    /**
     * Reports the stored entity version, or the freshly incremented one when
     * incrementEntityVersion is set. For example, an entity stored at version 3 with incrementing
     * on reports whatever incrementVersion returns.
     */
    public void addSuccess(String id) throws Exception {

        // Works only for ids that init found, since only those are indexed.
        Long entityVersion = indexedEntityInfos.get(id).getEntityVersion();

        if (incrementEntityVersion) {
            entityVersion = entityPersistence.incrementVersion(id);
        }

        RestItemResult result = new RestItemResult(id, new ModificationResult(entityVersion, id));

        resultEntries.add(result);
    }

    public void addFail(String id, String fail) {
        RestItemResult result = new RestItemResult(id, fail);

        resultEntries.add(result);
    }

    /**
     * When incrementPlanVersion is set, the plan version is bumped once per bulk operation,
     * however many items succeeded or failed. Results keep insertion order: init's failures first,
     * then the caller's entries.
     */
    public Response createResult() throws Exception {

        if (incrementPlanVersion) {
            incrementedPlanVersion = planPersistence.incrementPlanVersion(planId);
        }

        RestBulkItemResult allResults = new RestBulkItemResult();
        allResults.addResults(resultEntries);

        return ResponseBuilder.ok(expectedPlanVersion, planVersion, incrementedPlanVersion, allResults);
    }

    Response init(IEntityPersistence<T> entityPersistence, PortfolioPlanPersistence planPersistenceInput, PlanPermissions planPermissionHandler, boolean incrementEntityVersion, boolean incrementPlanVersion, PlanPermission... planPermissions) throws Exception {
        // Returns before any state is stored, so the context must not be used further.
        if (entityIds == null)
            return ResponseBuilder.badRequest(RestMessaging.error("No IDs provided for bulk operation."));

        this.entityPersistence = entityPersistence;
        this.planPersistence = planPersistenceInput;

        this.incrementEntityVersion = incrementEntityVersion;
        this.incrementPlanVersion = incrementPlanVersion;

        // One lookup for all requested ids instead of one per id.
        List<EntityInfo> entityInfos = this.entityPersistence.getEntityInfos(Lists.newArrayList(Iterables.transform(entityIds, EntityIdentifier.TO_ID_STRING_TRANSFORMATION)));

        // If no requested entity exists, nothing is recorded, not even "not-found" entries, and
        // planId and planVersion stay null.
        if (entityInfos.size() > 0) {

            Set<String> differentPlanIds = Sets.newHashSet(Iterables.transform(entityInfos, EntityInfo.TO_PLAN_ID_STRING_TRANSFORMATION));

            // For example, ids from plans A and B give two distinct plan ids and a 400 response.
            if (differentPlanIds.size() > 1) {
                return ResponseBuilder.badRequest(RestMessaging.error("Unsupported multi-plan bulk operation."));
            }

            planId = entityInfos.get(0).getPlanId();
            // A permission failure throws NotAuthorizedException rather than returning a response.
            if (!planPermissionHandler.checkOr(planId, planPermissions))
                throw new NotAuthorizedException();

            // Taken from the first info, which is valid because all infos were just shown to share
            // one plan.
            planVersion = entityInfos.get(0).getPlanVersion();

            incrementedPlanVersion = planVersion;

            // Guava's uniqueIndex throws IllegalArgumentException if two infos carry the same
            // entity id.
            indexedEntityInfos = Maps.uniqueIndex(entityInfos, new Function<EntityInfo, String>() {
                @Override
                public String apply(@Nullable EntityInfo entityInfo) {
                    return entityInfo.getEntityId();
                }
            });

            // Walks the requested ids in request order, so a duplicated id is judged, and possibly
            // accepted, once per occurrence.
            for (EntityIdentifier entityIdentifier : entityIds) {
                EntityInfo entityInfo = indexedEntityInfos.get(entityIdentifier.getId());
                if (entityInfo != null) {
                    if (entityIdentifier.getVersion() == null) {
                        validEntityIds.add(entityIdentifier);
                    } else {
                        // For example, request version 2 against stored version 3 records
                        // "version-conflict", while a request with no version is accepted without
                        // any check.
                        if (!entityIdentifier.getVersion().equals(entityInfo.getEntityVersion())) {
                            addFail(entityIdentifier.getId(), "version-conflict");
                        } else {
                            validEntityIds.add(entityIdentifier);
                        }
                    }
                } else {
                    addFail(entityIdentifier.getId(), "not-found");
                }
            }
        }
        // Null tells the caller to go on. Any non-null response is an early answer to send back as
        // is.
        return null;
    }

    public static BulkEntityContext from(List<? extends EntityIdentifier> entityIds) {
        // Returns a raw BulkEntityContext, so the entity type is unchecked at the call site.
        return new BulkEntityContext(entityIds, null);
    }

    public static BulkEntityContext from(List<? extends EntityIdentifier> entityIds, Long expectedPlanVersion) {
        return new BulkEntityContext(entityIds, expectedPlanVersion);
    }
}
