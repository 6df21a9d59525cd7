/*
 * Strips a work item of data held only by leaf items once it gains its first child. It clears sort
 * order (except for initiatives), team, release, stream, theme, the replanning release, team and
 * stream, properties, resource assignments and all estimates.
 */
package com.alnono.roadmap.common.rest.services.workitems.conversion;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.data.entities.workitems.WorkItems;
import com.alnono.roadmap.common.data.persistence.ao.entities.common.SortOrderUtils;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AOWorkItem;
import com.alnono.roadmap.common.rest.utils.EstimationServiceUtils;

import java.sql.SQLException;

public final class WorkItemConversionUtils {

	/**
	 * Defaults to clearing the sort order.
	 */
	public static void reactToCreationOfFirstChild(String id) throws SQLException {
		reactToCreationOfFirstChild(id, true);
	}
	
    public static void reactToCreationOfFirstChild(String id, boolean clearSortOrder) throws SQLException {
        // INITIATIVE items keep their sort order even when clearSortOrder is true, and the type
        // lookup is skipped entirely when the flag is false.
        if (clearSortOrder && !WorkItems.Types.INITIATIVE.equals(Context.getPersistenceLayer().workItems().getWorkItemType(id)))
            SortOrderUtils.clearSortOrder(id, AOWorkItem.class);

        Context.getPersistenceLayer().workItems().setTeam(id, null);
        Context.getPersistenceLayer().workItems().setRelease(id, null);
        Context.getPersistenceLayer().workItems().setStream(id, null);
        Context.getPersistenceLayer().workItems().setTheme(id, null);
        Context.getPersistenceLayer().workItems().deleteReplanningRelease(id);
        Context.getPersistenceLayer().workItems().deleteReplanningTeam(id);
        Context.getPersistenceLayer().workItems().deleteReplanningStream(id);

        Context.getPersistenceLayer().workItems().clearProperties(id);
        // Called with true and then with false, so assignments under both flag values are removed.
        Context.getPersistenceLayer().workItems().deleteResourceAssignments(Lists.newArrayList(id), true);
        Context.getPersistenceLayer().workItems().deleteResourceAssignments(Lists.newArrayList(id), false);
        // Removing estimates matches preRequestCheck, which refuses estimates on any item with
        // children.
        EstimationServiceUtils.clearAllEstimates(id);
    }

}
