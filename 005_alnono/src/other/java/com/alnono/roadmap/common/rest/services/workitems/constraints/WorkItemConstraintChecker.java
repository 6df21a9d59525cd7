/*
 * Static checks on work item types and hierarchy, driven by WorkItemConstraints.CONSTRAINT_MAP,
 * which maps a type code to its constraint object. Assignability requires a schedulable type and
 * no children, checked either on a loaded item or through persistence lookups by id.
 * checkAddAllowed validates an item before creation and throws WorkItemConstraintException
 * carrying one of the error codes or the message declared here.
 */
package com.alnono.roadmap.common.rest.services.workitems.constraints;

import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.entities.workitems.WorkItems;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessage;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessaging;
import com.alnono.roadmap.common.rest.entities.workitems.RestWorkItem;

import java.sql.SQLException;

public final class WorkItemConstraintChecker {

	public static final String ERROR_NO_TYPE_SUPPLIED = "no-type-supplied";
	public static final String ERROR_NO_STREAM_SUPPLIED = "no-stream-supplied";
	public static final String ERROR_STREAM_NOT_ALLOWED = "item-not-stream-assignable";
	public static final String ERROR_INVALID_PARENT = "invalid-parent";

	public static final RestMessage ERROR_ADD_WITH_ID = RestMessaging.addWithId();

	/**
	 * Reads children from the item itself; a null children list counts as having none.
	 */
	public static boolean isAssignable(IWorkItem item) throws SQLException {
		if (!isTypeAssignable(item.getType()))
			return false;

		if (item.getChildren() != null && item.getChildren().size() > 0)
			return false;

		return true;
	}

	/**
	 * The child count query runs only when the type is schedulable.
	 */
	public static boolean isAssignable(String id) throws SQLException {
		Integer type = Context.getPersistenceLayer().workItems().getWorkItemType(id);
		if (!isTypeAssignable(type))
			return false;

		int children = Context.getPersistenceLayer().workItems().countChildren(id);
		if (children > 0)
			return false;

		return true;
	}

	/**
	 * Every type except INITIATIVE requires a stream. A null type throws here, so checkAddAllowed
	 * rejects a null type before calling this.
	 */
	public static boolean requiresStream(RestWorkItem item) {
		return !item.getType().equals(WorkItems.Types.INITIATIVE);

	}

	/**
	 * The type must have an entry in CONSTRAINT_MAP, since the looked-up constraint is used
	 * without a null check.
	 */
	public static boolean isTypeAssignable(Integer type) throws SQLException {
		IWorkItemConstraint constraint = WorkItemConstraints.CONSTRAINT_MAP.get(type);
		if (!constraint.isSchedulable())
			return false;

		return true;
	}

	public static boolean isDependable(String workItemId) throws SQLException {
		Integer workItemType = Context.getPersistenceLayer().workItems().getWorkItemType(workItemId);
		// A null type, as returned for an unknown id, yields false without a map lookup.
		return workItemType != null && WorkItemConstraints.CONSTRAINT_MAP.get(workItemType).isDependable();
	}

	/**
	 * Checks run in order: no id, type present, stream rule, known type, then parent validity. The
	 * first failure throws, so later checks are skipped.
	 */
	public static void checkAddAllowed(RestWorkItem item) throws WorkItemConstraintException, SQLException {
		if (item.getId() != null)
			throw new WorkItemConstraintException(ERROR_ADD_WITH_ID);

		Integer type = item.getType();
		if (type == null)
			throw new WorkItemConstraintException(ERROR_NO_TYPE_SUPPLIED);

		// An INITIATIVE must have no stream, while every other type must have one.
		if (requiresStream(item)) {
			if (item.getStreamId() == null)
				throw new WorkItemConstraintException(ERROR_NO_STREAM_SUPPLIED);
		} else {
			if (item.getStreamId() != null)
				throw new WorkItemConstraintException(ERROR_STREAM_NOT_ALLOWED);
		}

		IWorkItemConstraint constraint = WorkItemConstraints.CONSTRAINT_MAP.get(type);
		// An unknown type code is reported as invalid-parent rather than as a type error.
		if (constraint == null)
			throw new WorkItemConstraintException(ERROR_INVALID_PARENT);
		String parentId = item.getParentId();

		if (parentId == null) {
			// item has no parent assigned, so root should be allowed
			if (!constraint.getAllowedParentTypes().contains(null))
				throw new WorkItemConstraintException(ERROR_INVALID_PARENT);
		}

		if (parentId != null) {
			Integer parentType = Context.getPersistenceLayer().workItems().getWorkItemType(parentId);
			// A parent id that resolves to no type counts as an invalid parent.
			if (parentType == null) {
				throw new WorkItemConstraintException(ERROR_INVALID_PARENT);
			} else {
				if (!constraint.getAllowedParentTypes().contains(parentType))
					throw new WorkItemConstraintException(ERROR_INVALID_PARENT);
			}
		}
	}
	
	/**
	 * True when the allowed-parent set is non-empty. A null entry meaning root counts, so a type
	 * allowed only at root still returns true.
	 */
	public static boolean canHaveParents(Integer type){
		return WorkItemConstraints.CONSTRAINT_MAP.get(type).getAllowedParentTypes().size()>0;
	}


}
