/*
 * Writes a generated backlog in two levels. Each epic configuration becomes an epic work item,
 * then each of its child configurations becomes a story that is persisted and then attached to
 * that epic with setParent. When an estimate is present, it goes straight through
 * EstimateUpdateSQL as the total estimate in default data mode. Children below stories are never
 * read.
 */
package com.alnono.roadmap.common.data.generator.backlog;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.common.DataMode;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.entities.workitems.IEstimate;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.entities.workitems.WorkItems;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.estimate.sql.EstimateUpdateSQL;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.rest.entities.workitems.RestEstimate;
import com.alnono.roadmap.common.rest.entities.workitems.RestWorkItem;

/**
 * Stores the epics and stories of a generated plan with their total estimates.
 */
public class BacklogPersistency {

    private final PortfolioWorkItemPersistence workItemPersistence;
    private final EstimateUpdateSQL estimateUpdateSQL;

    public BacklogPersistency(ActiveObjectsUtilities activeObjectsUtilities, PortfolioWorkItemPersistence workItemPersistence) {
        this.workItemPersistence = workItemPersistence;
        // Built here over the given ActiveObjectsUtilities instead of being injected, so each
        // BacklogPersistency has its own instance.
        this.estimateUpdateSQL = new EstimateUpdateSQL(activeObjectsUtilities);
    }

    public void persistBacklog(IBacklogConfiguration configuration, IPlan plan) throws Exception {
        // Follows list order: each epic is stored, then its stories, before the next epic starts.
        for (IBacklogConfiguration.IItemConfiguration epicConfiguration : configuration.getEpicConfigurations()) {
            IWorkItem epic = persistItem(epicConfiguration, WorkItems.Types.EPIC, plan);
            for (IBacklogConfiguration.IItemConfiguration storyConfiguration : epicConfiguration.getChildConfigurations()) {
                IWorkItem story = persistItem(storyConfiguration, WorkItems.Types.STORY, plan);
                // The story is persisted first and linked afterwards, because setParent needs both
                // ids; an exception in between leaves the story stored without a parent.
                workItemPersistence.setParent(story.getId(), epic.getId());
            }
        }
    }

    private IWorkItem persistItem(IBacklogConfiguration.IItemConfiguration configuration, Integer type, IPlan plan)
            throws Exception {
        // Only the title, type and plan are set before persist; the first and third constructor
        // arguments stay null.
        RestWorkItem item = new RestWorkItem(null, configuration.getTitle(), null);
        item.setType(type);
        item.setPlan(plan);
        IWorkItem persisted = workItemPersistence.persist(item);
        // The estimate can only be written after persist, because it is keyed by the persisted
        // item's id.
        if (configuration.getEstimate().isPresent()) {
            // Written as IEstimate.TYPE_TOTAL with a null third argument and DataMode.Default, so
            // it goes to the current plan, not to the original or replanning data.
            estimateUpdateSQL.setEstimate(persisted.getId(), IEstimate.TYPE_TOTAL, null, DataMode.Default,
                    new RestEstimate(configuration.getEstimate().get()));
        }
        return persisted;
    }
}
