/*
 * Checks work item rules against per-type constraints from WorkItemConstraints.CONSTRAINT_MAP:
 * whether an item can be assigned, whether it can be depended on, whether its type can have
 * parents, and whether a new item may be added. The static checks work on in-memory items or type
 * codes, while the instance checks read type and child counts through the injected persistence by
 * id. checkAddAllowed throws a WorkItemConstraintException on the first broken rule, in this
 * order: id, type, stream, constraint, parent.
 */
package com.alnono.roadmap.common.rest.services.workitems.constraints;

import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.entities.workitems.WorkItems;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IWorkItemEntityPersistence;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessage;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessaging;
import com.alnono.roadmap.common.rest.entities.workitems.RestWorkItem;

import java.sql.SQLException;

public class WorkItemConstraintChecker {
    /**
     * These codes travel inside the WorkItemConstraintException; ERROR_INVALID_PARENT is also used
     * when a type has no constraint.
     */
    public static final String ERROR_NO_TYPE_SUPPLIED = "no-type-supplied";
    public static final String ERROR_NO_STREAM_SUPPLIED = "no-stream-supplied";
    public static final String ERROR_STREAM_NOT_ALLOWED = "item-not-stream-assignable";
    public static final String ERROR_INVALID_PARENT = "invalid-parent";
    public static final RestMessage ERROR_ADD_WITH_ID = RestMessaging.addWithId();

    private final IWorkItemEntityPersistence workItemPersistence;

    public WorkItemConstraintChecker(IWorkItemEntityPersistence workItemPersistence) {
        this.workItemPersistence = workItemPersistence;
    }

    /**
     * An item is assignable only if its type is schedulable and it has no children; a null
     * children list counts as having none.
     */
    public static boolean isAssignable(IWorkItem rw) throws SQLException {
        if (!isTypeAssignable(rw.getType())) {
            return false;
        }
        // if it has children, it can't be assigned either
        if (rw.getChildren() != null && rw.getChildren().size() > 0) {
            return false;
        }

        return true;
    }

    /**
     * Returns an error code string, or null when the item can be assigned; an unknown id gives a
     * null type and so "non-assignable-item".
     */
    public String isAssignable(String workItemId) throws SQLException {
        Integer type = workItemPersistence.getWorkItemType(workItemId);
        if (type == null || !isTypeAssignable(type))
            return "non-assignable-item";

        if (workItemPersistence.countChildren(workItemId) > 0) {
            return "workitem-has-children";
        }
        return null;
    }

    /**
     * A null type throws NullPointerException here, which is why checkAddAllowed tests for a null
     * type before calling this.
     */
    public static boolean requiresStream(RestWorkItem workItem) {
        return !workItem.getType().equals(WorkItems.Types.INITIATIVE);
    }

    public static boolean isTypeAssignable(Integer type) throws SQLException {
        // The schedulable flag of the type's constraint alone decides assignability.
        if (!WorkItemConstraints.CONSTRAINT_MAP.get(type).isSchedulable()) {
            return false;
        }

        return true;
    }

    public boolean isDependable(String ptId) throws SQLException {
        Integer type = workItemPersistence.getWorkItemType(ptId);
        // An unknown id yields a null type, which short-circuits to false before the map is used.
        return type != null && WorkItemConstraints.CONSTRAINT_MAP.get(type).isDependable();
    }

    public void checkAddAllowed(RestWorkItem newRestEntity) throws WorkItemConstraintException, SQLException {
        // A new item must arrive without an id.
        if (newRestEntity.getId() != null) {
            throw new WorkItemConstraintException(ERROR_ADD_WITH_ID);
        }

        Integer type = newRestEntity.getType();
        if (type == null) {
            throw new WorkItemConstraintException(ERROR_NO_TYPE_SUPPLIED);
        } else {
            // Example: an initiative that has a stream id fails with ERROR_STREAM_NOT_ALLOWED, and
            // any other type with no stream id fails with ERROR_NO_STREAM_SUPPLIED.
            if (requiresStream(newRestEntity)) {
                if(newRestEntity.getStreamId() == null) {
                    throw new WorkItemConstraintException(ERROR_NO_STREAM_SUPPLIED);
                }
            } else {
                if (newRestEntity.getStreamId() != null) {
                    throw new WorkItemConstraintException(ERROR_STREAM_NOT_ALLOWED);
                }
            }
        }
        IWorkItemConstraint constraint = WorkItemConstraints.CONSTRAINT_MAP.get(type);
        // A type with no constraint entry is reported as an invalid parent.
        if (constraint == null) {
            throw new WorkItemConstraintException(ERROR_INVALID_PARENT);
        }

        String parentId = newRestEntity.getParentId();
        // A null entry in the allowed parent types means the item may be top-level, so a missing
        // parent is rejected only when null is absent.
        if (parentId == null && !constraint.getAllowedParentTypes().contains(null)) {
            WorkItemConstraintException workItemConstraintException = new WorkItemConstraintException(ERROR_INVALID_PARENT);
            throw workItemConstraintException;
        }

        if (parentId != null) {
            Integer pt = workItemPersistence.getWorkItemType(parentId);
            // A parent id that matches no stored item gives a null type and is rejected.
            if(pt == null) {
                throw new WorkItemConstraintException(ERROR_INVALID_PARENT);
            }
            if (!constraint.getAllowedParentTypes().contains(pt)) {
                throw new WorkItemConstraintException(ERROR_INVALID_PARENT);
            }
        }
    }

    /**
     * True if a parent type is listed; the null "no parent" entry does not count.
     */
    public static boolean canHaveParents(Integer type) {
        // Example: allowed parent types {null} give false, and {null, 3} give true.
        return Iterables.any(WorkItemConstraints.CONSTRAINT_MAP.get(type).getAllowedParentTypes(), Predicates.notNull());
    }
}
