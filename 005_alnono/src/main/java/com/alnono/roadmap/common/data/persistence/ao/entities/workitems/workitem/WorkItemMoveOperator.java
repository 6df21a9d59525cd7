/*
 * Moves a work item by first changing its parent in persistence and then, if a rank is given, its
 * rank. It collects every item whose stored state changed. When the new parent gets its first
 * child, WorkItemInheritanceOperator hands the parent's cleared theme down to the moved item's
 * leaves.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem;

import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.WorkItemMoveResult;
import com.alnono.roadmap.common.rest.entities.common.RestRank;

import java.util.Set;

import javax.annotation.Nullable;

/**
 * Moves a work item to another parent and/or another rank.
 */
public class WorkItemMoveOperator {

    private final PortfolioWorkItemPersistence workItemPersistence;
    private final ActiveObjectsUtilities activeObjectsUtilities;
    private final WorkItemInheritanceOperator inheritanceOperator;

    public WorkItemMoveOperator(PortfolioWorkItemPersistence workItemPersistence, ActiveObjectsUtilities activeObjectsUtilities,
            WorkItemInheritanceOperator inheritanceOperator) {
        this.workItemPersistence = workItemPersistence;
        this.activeObjectsUtilities = activeObjectsUtilities;
        this.inheritanceOperator = inheritanceOperator;
    }

    /**
     * A new parent that gets its first child gives up its properties, and its theme goes down to the moved
     * item, unless the moved item is in restrictedInheritance. With a rank, the item is then ranked relative
     * to the rank's anchor.
     */
    public WorkItemMoveResult moveWorkItem(IWorkItem workItem, @Nullable String newParentDbId, @Nullable RestRank rank,
            @Nullable Set<String> restrictedInheritance) throws Exception {
        // Every work item whose stored state changed is gathered here and returned in the
        // WorkItemMoveResult.
        Set<IWorkItem> changed = Sets.newHashSet();
        String id = workItem.getId();

        String oldParentId = workItemPersistence.getParentId(id);
        // Objects.equal treats two nulls as equal, so moving a root item to the root skips the
        // parent step and only re-ranks.
        if (!Objects.equal(oldParentId, newParentDbId)) {
            workItemPersistence.setParent(id, newParentDbId);
            // A count of 1 after setParent means the moved item is the new parent's only child, so
            // the parent has just stopped being a leaf. A null parent makes the item a root and
            // clears nothing.
            if (newParentDbId != null && workItemPersistence.countChildren(newParentDbId) == 1) {
                // The parent's properties are cleared because only leaves carry them. The cleared
                // theme is returned so that it can move down.
                Optional<String> themeId = workItemPersistence.clearPropertiesOfWorkItem(newParentDbId);
                // Example: item A moves under the childless item Q, which has theme T. If
                // restrictedInheritance is null or lacks A's id, then A, or each leaf below A that
                // has no theme, takes T.
                if (themeId.isPresent() && (restrictedInheritance == null || !restrictedInheritance.contains(id))) {
                    changed.addAll(inheritanceOperator.tryInheritTheme(themeId.get(), workItemPersistence.get(id)));
                }
                // The new parent is reported as changed even when it had no theme, because its
                // properties were cleared.
                changed.add(workItemPersistence.get(newParentDbId));
            }
        }

        if (rank != null) {
            // The rank move runs after the parent change, so the anchor is applied with the item
            // already under its new parent.
            workItemPersistence.move(id, rank.getAnchor(), rank.getMoveMode());
        }

        // The moved item is read last, so the result holds it as stored after both the parent
        // change and the rank change.
        changed.add(workItemPersistence.get(id));
        return new WorkItemMoveResult(changed);
    }
}
