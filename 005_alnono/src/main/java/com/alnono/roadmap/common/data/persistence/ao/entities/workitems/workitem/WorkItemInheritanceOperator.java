package com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem;

import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;

import java.sql.SQLException;
import java.util.Set;

/**
 * Hands values of a work item down to its children. Only the lowest items of a hierarchy carry properties
 * (an item's properties are cleared when it gets its first child), so a theme goes down to the leaves.
 */
public class WorkItemInheritanceOperator {

    private final PortfolioWorkItemPersistence workItemPersistence;

    public WorkItemInheritanceOperator(PortfolioWorkItemPersistence workItemPersistence) {
        this.workItemPersistence = workItemPersistence;
    }

    /**
     * Gives the theme to every leaf below the work item that has no theme yet, and returns those leaves. A
     * leaf item itself takes the theme if it has none. A null theme changes nothing.
     */
    public Set<IWorkItem> tryInheritTheme(String themeId, IWorkItem workItem) throws SQLException, PersistenceException {
        Set<IWorkItem> changed = Sets.newHashSet();
        if (themeId == null || workItem == null) {
            return changed;
        }
        if (workItem.getChildren() == null || workItem.getChildren().isEmpty()) {
            if (!workItemPersistence.tryGetThemeId(workItem.getId()).isPresent()) {
                workItemPersistence.setTheme(workItem.getId(), themeId);
                changed.add(workItemPersistence.get(workItem.getId()));
            }
            return changed;
        }
        for (IWorkItem child : workItem.getChildren()) {
            changed.addAll(tryInheritTheme(themeId, child));
        }
        return changed;
    }
}
