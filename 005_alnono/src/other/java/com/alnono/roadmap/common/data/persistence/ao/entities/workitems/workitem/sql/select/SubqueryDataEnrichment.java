/*
 * Fills optional data into work items that are already loaded into a map keyed by work item id.
 * enrichItems runs four steps in a fixed order: prerequisites, extension links, resource
 * assignments, then each registered roadmap extension. Extensions therefore receive items that
 * already carry the data from the first three steps. Every step changes the RestWorkItem objects
 * in the map in place, and the class holds no fields.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.sql.select;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.data.persistence.ao.entities.extensions.sql.ExtensionLinkSQL;
import com.alnono.roadmap.common.data.persistence.ao.entities.ntom.sql.WorkItemToResourceSQL;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AOWorkItem;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.sql.WorkItemDependencySQL;
import com.alnono.roadmap.common.extensions.IRoadmapExtension;
import com.alnono.roadmap.common.extensions.workitems.IWorkItemExtension;
import com.alnono.roadmap.common.rest.entities.extensions.RestExtensionLink;
import com.alnono.roadmap.common.rest.entities.workitems.RestWorkItem;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

@Immutable
class SubqueryDataEnrichment
{

	void enrichItems(String planId, boolean includeDoneDependencies, boolean includeReplanning,
			Map<String, RestWorkItem> itemMap) throws SQLException
	{
		// if there are no items then don't even load optional data
		if (itemMap.isEmpty())
		{
			return;
		}

		dependencyEnrichment(planId, includeDoneDependencies, itemMap);
		extensionLinksEnrichment(planId, itemMap);
		resourceAssignmentEnrichment(includeReplanning, itemMap);
		roadmapExtensionEnrichment(planId, itemMap);
	}

	private void roadmapExtensionEnrichment(String planId, Map<String, RestWorkItem> itemMap)
	{
		// An extension whose work item extension is null is skipped. Every other one gets a fresh
		// list copy of all items.
		for (IRoadmapExtension extension : Context.getExtensions())
		{
			IWorkItemExtension ex = extension.getWorkitemExtension();
			if (ex != null)
			{
				ex.enrich(planId, Lists.newArrayList(itemMap.values()));
			}
		}
	}

	private void resourceAssignmentEnrichment(boolean includeReplanning, Map<String, RestWorkItem> itemMap)
			throws SQLException
	{
		// The query uses the map's own keys, so each returned id is looked up directly. The second
		// query, called with true, feeds setReplanningResources instead of setResources.
		Map<String, Set<String>> resourceAssignments = WorkItemToResourceSQL.getResourceAssignmentsForWorkItems(
				itemMap.keySet(), false);
		for (String id : resourceAssignments.keySet())
		{
			itemMap.get(id).setResources(resourceAssignments.get(id));
		}
		if (includeReplanning)
		{
			Map<String, Set<String>> replanningResourceAssignments = WorkItemToResourceSQL
					.getResourceAssignmentsForWorkItems(itemMap.keySet(), true);
			for (String id : replanningResourceAssignments.keySet())
			{
				itemMap.get(id).setReplanningResources(replanningResourceAssignments.get(id));
			}
		}
	}

	private void extensionLinksEnrichment(String planId, Map<String, RestWorkItem> itemMap) throws SQLException
	{
		// Loads the links for the whole plan, so ids outside itemMap are skipped, and items with
		// no links keep their previous value.
		Map<String, List<RestExtensionLink>> links = ExtensionLinkSQL.getExtensionLinksForPlan(planId,
				AOWorkItem.class);
		for (Map.Entry<String, List<RestExtensionLink>> entry : links.entrySet())
		{
			String itemId = entry.getKey();
			if (itemMap.containsKey(itemId))
			{
				itemMap.get(itemId).setExtensionLinks(entry.getValue());
			}
		}
	}

	private void dependencyEnrichment(final String planId, final boolean includeDoneDependencies,
			final Map<String, RestWorkItem> itemMap) throws SQLException
	{
		// Keys are dependees and values are their prerequisite ids. includeDoneDependencies
		// decides whether DONE prerequisites are included, and entries for items not in the map
		// are ignored.
		Map<String, List<String>> dependencies = WorkItemDependencySQL
				.getDependenciesForPlan(planId, includeDoneDependencies);
		for (Map.Entry<String, List<String>> entry : dependencies.entrySet())
		{
			String dependee = entry.getKey();
			if (itemMap.containsKey(dependee))
			{
				itemMap.get(dependee).setPrerequisites(entry.getValue());
			}
		}
	}

}
