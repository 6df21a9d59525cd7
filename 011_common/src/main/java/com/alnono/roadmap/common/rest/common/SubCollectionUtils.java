package com.alnono.roadmap.common.rest.common;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.entities.common.IIdentifiable;
import com.alnono.roadmap.common.data.entities.common.ISortable;
import com.alnono.roadmap.common.data.entities.workitems.WorkItems;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.data.persistence.ao.entities.common.SortOrderUtils;
import com.alnono.roadmap.common.data.persistence.ao.entities.common.sql.MoveMode;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AOWorkItem;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.rest.entities.common.IRankable;
import com.alnono.roadmap.common.rest.entities.common.ModificationResult;
import com.alnono.roadmap.common.rest.entities.common.RestBulkItemResult;
import com.alnono.roadmap.common.rest.entities.common.RestItemResult;
import com.alnono.roadmap.common.rest.entities.common.RestRank;
import com.alnono.roadmap.common.rest.entities.common.RestVersionedId;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessaging;
import com.alnono.roadmap.common.rest.entities.workitems.RestWorkItem;
import com.alnono.roadmap.common.rest.utils.EntityNotFoundException;

import java.sql.SQLException;
import java.util.List;

import javax.ws.rs.core.Response;

/**
 * Internal tools used by various rest handlers that call ao objects in various contexts
 *
 */
public class SubCollectionUtils {

    private final SortOrderUtils sortOrderUtils;
	private final PortfolioWorkItemPersistence workItemPersistence;

    public SubCollectionUtils(ActiveObjectsUtilities activeObjectsUtilities, PortfolioWorkItemPersistence workItemPersistence) {
		this.workItemPersistence = workItemPersistence;
		// The sort-order helper is built here from the given utilities rather than injected.
		this.sortOrderUtils = new SortOrderUtils(activeObjectsUtilities);
    }

    /**
     * Performs the actual work of ranking on a single {@link ISortable} AO entity.
     *
     * @param aoClazz
     * @param id
     * @param anchor
     * @param orderRangeIdentifier
     * @param mode
     * @throws SQLException
     * @throws PersistenceException
     */
    public void performEntityRanking(Class<?> aoClazz, String id, String anchor, String orderRangeIdentifier, MoveMode mode) throws SQLException, PersistenceException {
        // The work item type is only looked up for work item classes. Initiatives and all other
        // classes are ordered within the order range, while other work items use the work item
        // persistence, which ignores the range.
        boolean handleAsWorkItem  = AOWorkItem.class.isAssignableFrom(aoClazz) && !WorkItems.Types.INITIATIVE.equals(workItemPersistence.getWorkItemType(id));
		if (handleAsWorkItem) {
			workItemPersistence.move(id, anchor, mode);
		} else {
            sortOrderUtils.move(orderRangeIdentifier, aoClazz, id, mode, anchor);
        }
    }

    /**
     * Rank handling for a generic entity/sub collection situation. Ranks a given collection within a given parent based on the parent id it is run in and the class in question.
     *
     * @param entityContext the plural resource context, i.e. the parent
     * @param persistence the entity persistence mechanism used within the current context
     * @param parentType the parent type, i.e. the type of the parent entity
     * @throws Exception if anything goes wrong
     */
    public <TEntityType extends IIdentifiable, TAOEntityType extends TEntityType> Response rankEntity(EntityContext entityContext, Class<TAOEntityType> aoClazz, IEntityPersistence<TEntityType> persistence, String parentType, RestRank rank) throws Exception {
        List<RestVersionedId> ids = rank.getElementIds();
        MoveMode mode = rank.getMoveMode();
        String anchor = rank.getAnchor();

        // A missing or empty ID list is rejected before anything is moved.
        if (ids == null || ids.size() == 0) {
            return ResponseBuilder.badRequest(RestMessaging.error("missing-id", "No identifiers supplied for ranking."));
        }
		// A null anchor skips this check. A given anchor must exist in this persistence, or the
		// whole request is rejected.
		if (anchor != null && !persistence.exists(anchor)) {
			return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
		}
        // Example: parent type "plan" and parent ID "12" give the range "plan-12".
        String orderRangeIdentifier = parentType + "-" + entityContext.getEntityId();
		// Results are added in processing order.
		RestBulkItemResult retVal = new RestBulkItemResult();
		
        // perform ranking in reverse order (in order before an anchor) to keep the order after incremental ranking
        for (RestVersionedId versionedId : mode == MoveMode.BEFORE && anchor != null ? ids : Lists.reverse(ids)) {
			// Example: ids [a, b, c] moved AFTER anchor X are processed as c, b, a, leaving X, a,
			// b, c.
			String id = versionedId.getId();
			try {
				if (id != null) {
					// Classes that are not sortable are skipped without adding any result for the
					// ID.
					if (ISortable.class.isAssignableFrom(aoClazz)) {
						ModificationResult modificationResult = new ModificationResult(null, id);
						performEntityRanking(aoClazz, id, anchor, orderRangeIdentifier, mode);
						RestItemResult result = new RestItemResult(id, modificationResult);
						retVal.addResult(result);
					}
				} else {
					// A null ID is reported as not found, and the loop continues with the rest.
					throw new EntityNotFoundException();
				}
			} catch (EntityNotFoundException ex) {
				retVal.addResult(new RestItemResult(id, RestMessaging.entityNotFound().getMessage()));
			} catch (Exception ex) {
				retVal.addResult(new RestItemResult(id, ex.getMessage()));
			}
		}
		return entityContext.ok(retVal);
	}


    /**
     * Handles the common add entity functionality of adding a subentity and returning a rest result object.
     *
     * @param entityContext the context of the parent
     * @param callback provide to individual "inner" needs
     * @return the rest result
     * @throws Exception if anything goes wrong
     */
    public <TCollectionType extends IIdentifiable, TEntityType extends IIdentifiable, TRestEntityType extends TEntityType, TAOEntityType extends TEntityType> Response handleAddEntityToCollection(
        EntityContext<TCollectionType> entityContext, Class<TAOEntityType> aoClazz, String parentType, TRestEntityType newEntity,
        SubCollectionUtilsCallback<TCollectionType, TEntityType, TRestEntityType> callback) throws Exception {

        // The callback can veto the add by returning a response, which is returned unchanged.
        Response preOpsCheckResponse = callback.preOperationChecks();
        if (preOpsCheckResponse != null) {
            return preOpsCheckResponse;
        }

        // An entity being added must not carry an ID. Supplying one gives 400.
        if (newEntity.getId() != null) {
            return ResponseBuilder.badRequest(RestMessaging.addWithId());
        }

        // The parent is set before persisting, so the stored entity is linked to it.
        callback.setParent(entityContext.getEntity(), newEntity);

        TEntityType stored = callback.persist(newEntity);

        callback.afterPostPersisting(newEntity, stored);

        if (newEntity instanceof IRankable) {
            IRankable rankable = (IRankable) newEntity;
            MoveMode mode = null;
            String anchor = null;
            // When both are set, insertAfter takes precedence over insertBefore.
            if (rankable.getInsertAfter() != null) {
                mode = MoveMode.AFTER;
                anchor = rankable.getInsertAfter();
            } else if (rankable.getInsertBefore() != null) {
                mode = MoveMode.BEFORE;
                anchor = rankable.getInsertBefore();
            }
            // With neither set, no move is made and the stored entity keeps the order assigned at
            // persistence.
            if (mode != null) {
                // For work item classes the entity is cast to a work item, and its type is read
                // from the request body rather than from storage.
                if (AOWorkItem.class.isAssignableFrom(aoClazz) && !WorkItems.Types.INITIATIVE.equals(((RestWorkItem) newEntity).getType())) {
                    workItemPersistence.move(stored.getId(), anchor, mode);
                } else {
                    // Same range format as in rankEntity, so both paths order within one range.
                    sortOrderUtils.move(parentType + "-" + entityContext.getEntityId(), aoClazz, stored.getId(), mode, anchor);
                }
            }
        }

        // This check runs after persisting, so when it throws, the entity has already been stored.
        if (stored instanceof ISortable && ((ISortable) stored).getSortOrder() == null) {
            throw new PersistenceException("[DEV-680] Newly added sortable entity of type '" + aoClazz.getSimpleName() + "' has no sort order.");
        }

        // The callback builds the result from the stored entity, not the request entity.
        ModificationResult modificationResult = callback.buildModificationResult(stored);

        return entityContext.ok(modificationResult);
    }

}
