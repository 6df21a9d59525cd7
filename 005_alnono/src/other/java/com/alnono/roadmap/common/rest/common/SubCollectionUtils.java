/*
 * Static helpers for adding an entity under a parent collection and for re-ranking entities within
 * it. Adding validates the request, persists through the callback, optionally positions the new
 * entity next to an insertAfter or insertBefore anchor, optionally increments the plan version,
 * and returns the callback's ModificationResult. Ranking moves each requested id relative to one
 * anchor and collects a result per id instead of failing the whole request, then increments the
 * plan version. Non-initiative work items are moved through the work item persistence; every other
 * entity is moved through SortOrderUtils within a range keyed "parentType-parentId".
 */
package com.alnono.roadmap.common.rest.common;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.data.entities.common.IIdentifiable;
import com.alnono.roadmap.common.data.entities.common.ISortable;
import com.alnono.roadmap.common.data.entities.workitems.WorkItems;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.data.persistence.ao.entities.common.SortOrderUtils;
import com.alnono.roadmap.common.data.persistence.ao.entities.common.sql.MoveMode;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AOWorkItem;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PlanInfo;
import com.alnono.roadmap.common.rest.entities.common.IRankable;
import com.alnono.roadmap.common.rest.entities.common.ModificationResult;
import com.alnono.roadmap.common.rest.entities.common.RestBulkItemResult;
import com.alnono.roadmap.common.rest.entities.common.RestItemResult;
import com.alnono.roadmap.common.rest.entities.common.RestRank;
import com.alnono.roadmap.common.rest.entities.common.RestVersionedId;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessaging;
import com.alnono.roadmap.common.rest.entities.workitems.RestWorkItem;

import java.sql.SQLException;
import java.util.List;

import javax.ws.rs.core.Response;

public class SubCollectionUtils {

	/**
	 * Without the plan update, the response reports the start plan version as the end version.
	 */
	public static <TCollectionType extends IIdentifiable, TEntityType extends IIdentifiable, TRestEntityType extends TEntityType, TAOEntityType extends TEntityType> Response handleAddEntityToCollectionWithoutPlanUpdate(
			Class<TAOEntityType> aoClazz, Class<TCollectionType> collectionClazz, String parentType,
			TCollectionType collection, TRestEntityType newEntity, String expectedPlanVersion,
			ISubCollectionUtilsCallback<TCollectionType, TEntityType, TRestEntityType> callback) throws Exception {
		return SubCollectionUtils.handleAddEntityToCollectionInternal(aoClazz, collectionClazz, parentType, collection,
				newEntity, expectedPlanVersion, false, callback);
	}

	public static <TCollectionType extends IIdentifiable, TEntityType extends IIdentifiable, TRestEntityType extends TEntityType, TAOEntityType extends TEntityType> Response handleAddEntityToCollection(
			Class<TAOEntityType> aoClazz, Class<TCollectionType> collectionClazz, String parentType,
			TCollectionType collection, TRestEntityType newEntity, String expectedPlanVersion,
			ISubCollectionUtilsCallback<TCollectionType, TEntityType, TRestEntityType> callback) throws Exception {
		return SubCollectionUtils.handleAddEntityToCollectionInternal(aoClazz, collectionClazz, parentType, collection,
				newEntity, expectedPlanVersion, true, callback);
	}

	@SuppressWarnings("unchecked")
	private static <TCollectionType extends IIdentifiable, TEntityType extends IIdentifiable, TRestEntityType extends TEntityType, TAOEntityType extends TEntityType> Response handleAddEntityToCollectionInternal(
			Class<TAOEntityType> aoClazz, Class<TCollectionType> collectionClazz, String parentType,
			TCollectionType collection, TRestEntityType newEntity, String expectedPlanVersion,
			boolean incrementPlanVersion,
			ISubCollectionUtilsCallback<TCollectionType, TEntityType, TRestEntityType> callback) throws Exception {

		// Checked first because collection.getId() is needed for the plan lookup.
		if (collection == null) {
			return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
		}

		// Looked up before preOperationChecks, but a null result is acted on only after the
		// pre-check and the id check, so a pre-check response or a client-supplied id takes
		// precedence over a missing plan.
		PlanInfo planInfoOnRequestStart = Context.getPersistenceLayer().getEntityPersistence(collectionClazz)
				.getPlanInfo(collection.getId());

		Response preOpsCheckResponse = callback.preOperationChecks();
		if (preOpsCheckResponse != null) {
			return preOpsCheckResponse;
		}

		// New entities must arrive without an id; any id comes from persisting.
		if (newEntity.getId() != null) {
			return ResponseBuilder.badRequest(RestMessaging.addWithId());
		}

		if (planInfoOnRequestStart == null) {
			return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
		}

		// The parent is set before persisting so the stored record is created under the
		// collection; afterPostPersisting then receives both the request entity and the stored
		// one.
		callback.setParent(collection, newEntity);
		TEntityType stored = callback.persist(newEntity);

		callback.afterPostPersisting(newEntity, stored);

		if (newEntity instanceof IRankable) {
			IRankable rankable = (IRankable) newEntity;

			MoveMode moveMode = null;
			String anchor = null;

			// insertAfter wins when both anchors are set; with neither, no move happens and the
			// entity keeps the position persisting gave it.
			if (rankable.getInsertAfter() != null) {
				moveMode = MoveMode.AFTER;
				anchor = rankable.getInsertAfter();
			} else if (rankable.getInsertBefore() != null) {
				moveMode = MoveMode.BEFORE;
				anchor = rankable.getInsertBefore();
			}

			if (moveMode != null) {
				// For work-item AO classes, the new entity is cast to RestWorkItem to read its
				// type; initiatives fall through to SortOrderUtils.
				if (AOWorkItem.class.isAssignableFrom(aoClazz)
						&& !WorkItems.Types.INITIATIVE.equals(((RestWorkItem) newEntity).getType())) {

					Context.getPersistenceLayer().workItems().move(stored.getId(), anchor, moveMode);
				} else {
					// For example, parentType "team" with collection id "7" ranks within the range
					// "team-7".
					SortOrderUtils.move(parentType + "-" + collection.getId(), aoClazz, stored.getId(), moveMode,
							anchor);
				}
			}
		}

		Long planVersionOnRequestEnd;
		if (incrementPlanVersion) {
			planVersionOnRequestEnd = Context.getPersistenceLayer().plans()
					.incrementPlanVersion(planInfoOnRequestStart.getId());
		} else {
			planVersionOnRequestEnd = planInfoOnRequestStart.getPlanVersion();
		}

		// Runs after the move and any plan increment, so this exception is thrown once the entity
		// is stored and, when requested, the plan version has been incremented.
		if (stored instanceof ISortable && ((ISortable) stored).getSortOrder() == null) {
			throw new PersistenceException(
					"[DEV-680] Newly added sortable entity of type '" + aoClazz.getSimpleName() + "' has no sort order.");
		}

		ModificationResult modificationResult = callback.buildModificationResult(stored);

		return new ResponseBuilder(expectedPlanVersion, planInfoOnRequestStart.getPlanVersion()).ok(
				planVersionOnRequestEnd, modificationResult);
	}

	@SuppressWarnings("unchecked")
	public static void performEntityRanking(Class<?> aoClazz, String id, String anchor, String orderRangeIdentifier,
			MoveMode moveMode) throws SQLException, PersistenceException {
		// Here the work item type is read from persistence by id, whereas the add path reads it
		// from the REST entity.
		boolean handleAsWorkItem = AOWorkItem.class.isAssignableFrom(aoClazz)
				&& !WorkItems.Types.INITIATIVE.equals(Context.getPersistenceLayer().workItems().getWorkItemType(id));

		if (handleAsWorkItem) {
			Context.getPersistenceLayer().workItems().move(id, anchor, moveMode);
		} else {
			SortOrderUtils.move(orderRangeIdentifier, aoClazz, id, moveMode, anchor);
		}
	}

	public static <TCollectionType extends IIdentifiable, TEntityType extends IIdentifiable, TAOEntityType extends TEntityType> Response rankEntity(
			Class<TAOEntityType> aoClazz, Class<TCollectionType> collectionClazz, String collectionId,
			IEntityPersistence<TEntityType> persistence, String parentType, RestRank rank, String expectedPlanVersion)
					throws Exception {

		// Collects one result per processed id, each holding either a ModificationResult or an
		// error message.
		RestBulkItemResult retVal = new RestBulkItemResult();

		PlanInfo planInfoOnRequestStart = Context.getPersistenceLayer().getEntityPersistence(collectionClazz)
				.getPlanInfo(collectionId);

		List<RestVersionedId> ids = rank.getElementIds();
		MoveMode mode = rank.getMoveMode();
		String anchor = rank.getAnchor();

		// A null or empty id list answers 400 before any move is attempted.
		if (ids == null || ids.size() == 0) {
			return ResponseBuilder
					.badRequest(RestMessaging.error("missing-id", "No identifiers supplied for ranking."));
		}

		// if an anchor is present, but it is invalid...
		if (anchor != null && !persistence.exists(anchor)) {
			return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
		}

		// if the parent is not valid, we can't process
		if (planInfoOnRequestStart == null) {
			return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
		}

		// Built like the add path's key, so ranking and insertion address the same sort range.
		String orderRangeIdentifier = parentType + "-" + collectionId;

		// Ids are handled in reverse (in order for BEFORE an anchor), each moved relative to the same anchor. If AFTER places an
		// item directly behind the anchor, [A,B,C] after X is processed as C, B, A and ends as
		// X,A,B,C.
		for (RestVersionedId rvi : mode == MoveMode.BEFORE && anchor != null ? ids : Lists.reverse(ids)) {
			String id = rvi.getId();

			try {
				// A null id becomes a not-found entry in the bulk result, and the loop continues
				// with the next id.
				if (id == null) {
					throw new EntityNotFoundException();
				}

				// If the AO class is not ISortable, no id is moved or reported, so the bulk result
				// stays empty, yet the plan version is still incremented below.
				if (ISortable.class.isAssignableFrom(aoClazz)) {
					ModificationResult modificationResult = new ModificationResult(null, id);
					performEntityRanking(aoClazz, id, anchor, orderRangeIdentifier, mode);
					RestItemResult result = new RestItemResult(id, modificationResult);
					retVal.addResult(result);
				}
			} catch (EntityNotFoundException ex) {
				retVal.addResult(new RestItemResult(id, RestMessaging.entityNotFound().getMessage()));
			} catch (Exception ex) {
				// Any other failure is recorded with its message against that id, so later ids are
				// still processed.
				retVal.addResult(new RestItemResult(id, ex.getMessage()));
			}
		}

		// Incremented once per request, however many ids succeeded or failed.
		Long planVersionOnRequestEnd = Context.getPersistenceLayer().plans()
				.incrementPlanVersion(planInfoOnRequestStart.getId());
		return new ResponseBuilder(expectedPlanVersion, planInfoOnRequestStart.getPlanVersion()).ok(
				planVersionOnRequestEnd, retVal);
	}
}
