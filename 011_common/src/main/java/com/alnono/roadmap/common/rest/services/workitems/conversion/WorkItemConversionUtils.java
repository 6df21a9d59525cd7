package com.alnono.roadmap.common.rest.services.workitems.conversion;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.entities.workitems.WorkItems;
import com.alnono.roadmap.common.data.persistence.ao.entities.common.SortOrderUtils;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AOWorkItem;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioEstimatePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;

import java.sql.SQLException;

/**
 * Utilities around the conversion of a work item from a story to an epic/feature. This needs attention whenever
 * a work item acquires its first child, turning it into an epic/feature.
 */
public final class WorkItemConversionUtils {

	private final SortOrderUtils sortOrderUtils;

	private final PortfolioWorkItemPersistence workItemPersistence;

	private final PortfolioEstimatePersistence estimatePersistence;

	/**
	 * The ActiveObjectsUtilities argument is used only to build the SortOrderUtils and is not
	 * kept.
	 */
	public WorkItemConversionUtils(ActiveObjectsUtilities activeObjectsUtilities,
			PortfolioWorkItemPersistence workItemPersistence, PortfolioEstimatePersistence estimatePersistence) {
		super();
		this.workItemPersistence = workItemPersistence;
		this.estimatePersistence = estimatePersistence;
		this.sortOrderUtils = new SortOrderUtils(activeObjectsUtilities);
	}

	/**
	 * Shorthand for the full conversion with the sort order cleared too.
	 */
	public void reactToCreationOfFirstChild(String id) throws SQLException {
		reactToCreationOfFirstChild(id, true);
	}

	/**
	 * Call this whenever a work item changes its type from story to epic/feature. This will remove its estimates and
	 * all scheduling related information, resource assignments and release/team/stream associations.
	 */
	public void reactToCreationOfFirstChild(String id, boolean clearSortOrder) throws SQLException {
		// remove the rank of the item (if it was not previously an initiative)
		if (clearSortOrder && !WorkItems.Types.INITIATIVE.equals(workItemPersistence.getWorkItemType(id)))
			sortOrderUtils.clearSortOrder(id, AOWorkItem.class);

		// clear the team, release, stream relations
		workItemPersistence.setTeam(id, null);
		workItemPersistence.setRelease(id, null);
		workItemPersistence.setStream(id, null);
		workItemPersistence.setTheme(id, null);

		// clear replanning items
		workItemPersistence.deleteReplanningRelease(id);
		workItemPersistence.deleteReplanningTeam(id);
		workItemPersistence.deleteReplanningStream(id);

		// clear properties and resource assignments
		// TODO only clear resource assignments of the items own team
		workItemPersistence.clearProperties(id);
		// Assignments are deleted in two passes, once with each flag value, so both kinds are
		// removed for this item.
		workItemPersistence.deleteResourceAssignments(Lists.newArrayList(id), true);
		workItemPersistence.deleteResourceAssignments(Lists.newArrayList(id), false);

		// Estimates go last, once the item's associations, replanning entries, properties and
		// assignments are cleared.
		estimatePersistence.clearEstimates(id);
	}

}
