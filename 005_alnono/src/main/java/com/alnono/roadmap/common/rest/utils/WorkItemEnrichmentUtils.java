package com.alnono.roadmap.common.rest.utils;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItemExtensionLink;
import com.alnono.roadmap.common.data.entities.workitems.WorkItemExtensionLink;
import com.alnono.roadmap.common.data.entities.workitems.WorkItems;
import com.alnono.roadmap.common.rest.entities.extensions.RestExtensionLink;
import com.alnono.roadmap.common.rest.entities.extensions.RestExtensionLinks;
import com.alnono.roadmap.common.rest.entities.workitems.RestWorkItem;

import java.sql.SQLException;
import java.util.List;

/**
 * 
 * Enriches a work item with its parent chain; the extensions of this version provide no enrichment module. After this
 * the work item is returned.
 * 
 * Note: This method should not execute any db modifications.
 * 
 */
public class WorkItemEnrichmentUtils
{

    public static RestWorkItem getEnriched(final String planId, final String id) throws Exception
    {
        return getEnriched(planId, id, true);
    }

    public static RestWorkItem getEnriched(final String planId, final String id, final boolean includeParent)
            throws Exception
    {
        RestWorkItem enrichable = RestWorkItem.createForEnrichment(id);
        if (includeParent) {
            enrichWithParent(enrichable);
        }
        return getEnriched(planId, enrichable);
    }
    
    public static RestWorkItem getEnriched(final String planId, final String id, final RestExtensionLinks links) throws Exception
    {
        RestWorkItem enrichable = RestWorkItem.createForEnrichment(id);
        // links must not be null, and the parent chain is always loaded on this path.
        List<IWorkItemExtensionLink> workItemLinks = Lists.newArrayList();
        for (RestExtensionLink link : links.getLinks()) {
            workItemLinks.add(WorkItemExtensionLink.initFromLink(link));
        }
        enrichable.setExtensionLinks(workItemLinks);
        enrichWithParent(enrichable);
        return getEnriched(planId, enrichable);
    }

    public static RestWorkItem getEnriched(final String planId, RestWorkItem enrichable) throws Exception
    {
        // The work item extension of this version has no enrichment of single items, so no
        // extension is asked here; the returned item carries neither id nor version.
        enrichable.setVersion(null);
        enrichable.setId(null);
        return enrichable;
    }

    public static void enrichWithParent(RestWorkItem enrichable) throws SQLException
    {
        String parentId = Context.getPersistenceLayer().workItems().getParentId(enrichable.getId());
        
        if (parentId != null) {
            RestWorkItem parent = new RestWorkItem(parentId, null, null);
            enrichable.setParent(parent);
            // Recurses up the ancestor chain, giving each parent its own parent, and stops at the
            // first item whose parent id is null.
            enrichWithParent(parent);
        } else {
            if (WorkItems.Types.EPIC.equals(Context.getPersistenceLayer().workItems()
                    .getWorkItemType(enrichable.getId()))) {
                    // A parentless epic gets a placeholder parent with id "-1"; parentless items
                    // of other types get none.
                    RestWorkItem parent = new RestWorkItem("-1", null, null);
                    enrichable.setParent(parent);
                  }
            
            
        }
    }
	
}
