package com.alnono.roadmap.common.utils.dependencies;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.common.IExtensionLink;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AOWorkItem;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioExtensionLinkPersistence;
import com.alnono.roadmap.common.rest.entities.workitems.dependencies.RestDependencyWorkItem;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

/**
 * Reads the dependency trees that the work item persistence returns.
 */
public class DependencyUtils {

    private DependencyUtils() {
    }

    /**
     * The ids of the items in the trees that are dependency ends themselves, not only ancestors or
     * descendants of one, in tree order.
     */
    public static List<String> getRealDependencies(List<RestDependencyWorkItem> dependencies) {
        return getRealDependencies(dependencies, Collections.<String>emptyList());
    }

    /**
     * As {@link #getRealDependencies(List)}, leaving out the ids in ignoredWorkItemIds.
     */
    public static List<String> getRealDependencies(List<RestDependencyWorkItem> dependencies, List<String> ignoredWorkItemIds) {
        List<String> retVal = Lists.newArrayList();
        addRealDependencies(dependencies, ignoredWorkItemIds, retVal);
        return retVal;
    }

    private static void addRealDependencies(List<RestDependencyWorkItem> dependencies, List<String> ignoredWorkItemIds, List<String> retVal) {
        if (dependencies == null) {
            return;
        }
        for (RestDependencyWorkItem dependency : dependencies) {
            if (Boolean.TRUE.equals(dependency.getRealDependency()) && !ignoredWorkItemIds.contains(dependency.getId())) {
                retVal.add(dependency.getId());
            }
            addRealDependencies(dependency.getChildren(), ignoredWorkItemIds, retVal);
        }
    }

    /**
     * The links (issue keys) of the given work items, in the order of the ids.
     */
    public static List<String> getLinkedIssueKeysForWorkItemIds(PortfolioExtensionLinkPersistence extensionLinkPersistence, List<String> workItemIds) throws SQLException {
        List<String> retVal = Lists.newArrayList();
        for (String workItemId : workItemIds) {
            List<? extends IExtensionLink> links = extensionLinkPersistence.getLinksForTarget(AOWorkItem.class, workItemId);
            if (links != null) {
                for (IExtensionLink link : links) {
                    retVal.add(link.getExtensionLink());
                }
            }
        }
        return retVal;
    }
}
