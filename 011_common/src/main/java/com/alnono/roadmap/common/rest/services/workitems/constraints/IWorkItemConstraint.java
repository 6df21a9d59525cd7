package com.alnono.roadmap.common.rest.services.workitems.constraints;

import java.util.Set;

/**
 * What a work item type may do: which types its parent may have (null: no parent), whether it
 * is scheduled (gets estimates and assignments) and whether it can have dependencies.
 */
public interface IWorkItemConstraint {

    Set<Integer> getAllowedParentTypes();

    boolean isSchedulable();

    boolean isDependable();
}
