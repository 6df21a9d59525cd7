/*
 * Fills in extra data on work items that were already read from the main select, keyed by item id,
 * using separate lookups. enrichItems returns at once on an empty map, otherwise runs the
 * dependency, extension-link and resource-assignment lookups in turn, each writing into the same
 * RestWorkItem entries, and only then, if asked, status and progress through
 * WorkItemEnrichmentUtils. The SQL helpers are built once in the constructor and kept in final
 * fields.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.sql.select;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.entities.common.IExtensionLink;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItemExtensionLink;
import com.alnono.roadmap.common.data.entities.workitems.WorkItemExtensionLink;
import com.alnono.roadmap.common.data.persistence.ao.entities.extensions.sql.ExtensionLinkSQL;
import com.alnono.roadmap.common.data.persistence.ao.entities.ntom.sql.WorkItemToResourceSQL;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AOWorkItem;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.sql.WorkItemDependencySQL;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioResourcePersistence;
import com.alnono.roadmap.common.extensions.workitems.ProgressConfiguration;
import com.alnono.roadmap.common.extensions.workitems.WorkItemExtension;
import com.alnono.roadmap.common.rest.entities.workitems.RestWorkItem;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

@Immutable
class SubqueryDataEnrichment {

    private final WorkItemToResourceSQL workItemToResourceSQL;
    private final WorkItemDependencySQL workItemDependencySQL;
    private final ExtensionLinkSQL extensionLinkSQL;
    private final WorkItemEnrichmentUtils workItemEnrichmentUtils;

    SubqueryDataEnrichment(ActiveObjectsUtilities utilities, PortfolioResourcePersistence resourcePersistence,
                           WorkItemExtension workItemExtension) {
        this.workItemToResourceSQL = new WorkItemToResourceSQL(utilities, resourcePersistence);
        this.workItemDependencySQL = new WorkItemDependencySQL(utilities);
        this.extensionLinkSQL = new ExtensionLinkSQL(utilities);
        this.workItemEnrichmentUtils = new WorkItemEnrichmentUtils(workItemExtension);
    }

    void enrichItems(String planId, boolean includeDoneDependencies, boolean includeReplanning,
                     boolean enrichWithExtensions, ProgressConfiguration progressConfiguration,
                     Map<String, RestWorkItem> itemMap) throws Exception {
        // With an empty map no query is run at all, so a select that found nothing costs no
        // further database round trips.
        if (itemMap.isEmpty()) {
            return;
        }

        dependencyEnrichment(planId, includeDoneDependencies, itemMap);

        extensionLinksEnrichment(planId, itemMap);

        resourceAssignmentEnrichment(includeReplanning, itemMap);

        if (enrichWithExtensions) {
            // Runs only when extension enrichment was requested, so progressConfiguration is not
            // used otherwise and may then be null.
            this.workItemEnrichmentUtils.enrichItemsWithStatusAndProgress(progressConfiguration, itemMap);
        }
    }

    private void resourceAssignmentEnrichment(boolean includeReplanning,
                                              Map<String, RestWorkItem> itemMap) throws SQLException {
        // The false flag asks for normal assignments; the second lookup passes true for replanning
        // ones.
        Map<String, Set<String>> resourceAssignments =
                workItemToResourceSQL.getResourceAssignmentsForWorkItems(itemMap.keySet(), false);
        // The lookup is restricted to itemMap.keySet(), so each returned id is expected to be a
        // key of itemMap; items with no assignment never get setResources called and keep their
        // current value.
        for (String id : resourceAssignments.keySet()) {
            itemMap.get(id).setResources(resourceAssignments.get(id));
        }

        if (includeReplanning) {
            Map<String, Set<String>> replanningResourceAssignments =
                    workItemToResourceSQL.getResourceAssignmentsForWorkItems(itemMap.keySet(), true);
            for (String id : replanningResourceAssignments.keySet()) {
                itemMap.get(id).setReplanningResources(replanningResourceAssignments.get(id));
            }
        }
    }

    private void extensionLinksEnrichment(String planId, Map<String, RestWorkItem> itemMap) throws SQLException {
        // Links are fetched for the whole plan rather than for the items in the map, so the
        // containsKey check below drops links of items the main select did not return.
        Map<String, ? extends List<? extends IExtensionLink>> links = this.extensionLinkSQL.getExtensionLinksForPlan(planId, AOWorkItem.class);
        for (Map.Entry<String, ? extends List<? extends IExtensionLink>> entry : links.entrySet()) {
            String itemId = entry.getKey();
            if (itemMap.containsKey(itemId)) {
                List<? extends IExtensionLink> extensionLinks = entry.getValue();
                List<IWorkItemExtensionLink> workItemExtensionLinks = toWorkItemExtensionLinks(extensionLinks);
                itemMap.get(itemId).setExtensionLinks(workItemExtensionLinks);
            }
        }
    }

    /**
     * Converts each generic link one to one through WorkItemExtensionLink.initFromLink into a new
     * list in the same order; an empty input gives an empty list.
     */
    private List<IWorkItemExtensionLink> toWorkItemExtensionLinks(List<? extends IExtensionLink> extensionLinks) {
        List<IWorkItemExtensionLink> workItemExtesionLinks = Lists.newArrayList();
        for(IExtensionLink extensionLink : extensionLinks) {
            IWorkItemExtensionLink workItemExtensionLink = WorkItemExtensionLink.initFromLink(extensionLink);
            workItemExtesionLinks.add(workItemExtensionLink);
        }

        return workItemExtesionLinks;
    }

    private void dependencyEnrichment(String planId, boolean includeDoneDependencies,
                                      Map<String, RestWorkItem> itemMap) throws SQLException {
        // Dependencies are also read for the whole plan; each key's id list becomes that item's
        // prerequisites, and keys not present in itemMap are skipped.
        Map<String, List<String>> dependencies = workItemDependencySQL.getDependenciesForPlan(planId, includeDoneDependencies);
        for (Map.Entry<String, List<String>> entry : dependencies.entrySet()) {
            String dependee = entry.getKey();
            if (itemMap.containsKey(dependee)) {
                itemMap.get(dependee).setPrerequisites(entry.getValue());
            }
        }
    }

}
