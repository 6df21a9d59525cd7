package com.alnono.roadmap.common.rest.utils;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.entities.workitems.WorkItems;
import com.alnono.roadmap.common.extensions.IRoadmapExtension;
import com.alnono.roadmap.common.extensions.IRoadmapExtensionCallback;
import com.alnono.roadmap.common.rest.entities.extensions.RestExtensionLinks;
import com.alnono.roadmap.common.rest.entities.workitems.RestWorkItem;

import java.sql.SQLException;

/**
 * 
 * Uses extensions to enrich a work item. This takes the given work item, and gives it to all extensions who provide an
 * enrichment module. After this the work item is returned.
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
        enrichable.setExtensionLinks(links.getLinks());
        enrichWithParent(enrichable);
        return getEnriched(planId, enrichable);
    }

    public static RestWorkItem getEnriched(final String planId, RestWorkItem enrichable) throws Exception
    {
        Context.forAllExtensions(new IRoadmapExtensionCallback()
        {
            @Override
            public void execute(IRoadmapExtension extension)
            {
                if (extension.getWorkitemExtension() != null) {
                    // Each extension gets a new one-element list holding the same object, so every
                    // enrichment lands on that one item.
                    extension.getWorkitemExtension().enrich(planId, Lists.newArrayList((IWorkItem) enrichable));
                }
            }
        });
        // Id and version are cleared only after every extension has run, because extensions read
        // the id; the returned item carries neither.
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
