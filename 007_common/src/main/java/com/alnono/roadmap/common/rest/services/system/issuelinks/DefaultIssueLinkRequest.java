/*
 * Builds an issue-link request for one work item from stored data. The external links of the item
 * itself become issue keys. Those of the work items it requires become inward ids, and those of
 * the work items that require it become outward ids. Only the static factory creates instances,
 * and the private add methods fill three hash sets, so an id reached through several dependencies
 * is kept once. The factory reads through the two persistence objects it is given and can throw
 * SQLException from them.
 */
package com.alnono.roadmap.common.rest.services.system.issuelinks;

import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.common.IExtensionLink;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AOWorkItem;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioExtensionLinkPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.extensions.workitems.IssueLinkRequest;
import com.alnono.roadmap.common.rest.entities.workitems.dependencies.RestWorkItemDependencies;
import com.alnono.roadmap.common.utils.dependencies.DependencyUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

public class DefaultIssueLinkRequest implements IssueLinkRequest {

    /**
     * Each set is created empty in the constructor and is filled only by the factory through the
     * private add methods.
     */
    Set<String> inwardIds;
    Set<String> outwardIds;
    String linkTypeId;
    Set<String> issueKeys;

    private DefaultIssueLinkRequest(String linkTypeId) {
        this.linkTypeId = linkTypeId;

        inwardIds = Sets.newHashSet();
        outwardIds = Sets.newHashSet();
        issueKeys = Sets.newHashSet();
    }

    public static IssueLinkRequest createFromRestCreateIssueLinkRequest(RestCreateIssueLinkRequest request,
                                                                        PortfolioExtensionLinkPersistence extensionLinkEntityPersistence,
                                                                        PortfolioWorkItemPersistence workItemPersistence) throws SQLException {

        // The link type id is copied from the REST request unchanged.
        DefaultIssueLinkRequest issueLinkRequest = new DefaultIssueLinkRequest(request.getIssueLinkTypeId());

        String workItemId = request.getWorkItemId();


        // Links are looked up with AOWorkItem as the target type; a null list is treated the same
        // as having no links.
        List<? extends IExtensionLink> workItemLinks = extensionLinkEntityPersistence.getLinksForTarget(AOWorkItem.class, workItemId);

        if (workItemLinks != null) {
            for (IExtensionLink link : workItemLinks) {
                issueLinkRequest.addIssueKey(link.getExtensionLink());
            }
        }

        RestWorkItemDependencies dependencies = workItemPersistence.getDependencies(workItemId, true);
        // Dependency lists in both directions go through DependencyUtils.getRealDependencies
        // before their ids are used.
        List<String> requiresIds = DependencyUtils.getRealDependencies(dependencies.getRequires());
        List<String> requiredByIds = DependencyUtils.getRealDependencies(dependencies.getRequiredBy());


        // For each required work item, its external links become inward ids. If two required items
        // link to the same issue, that issue appears once, because the set ignores duplicates.
        for (String requiredWorkItemId : requiresIds) {
            List<? extends IExtensionLink> inwardWorkItemLinks = extensionLinkEntityPersistence.getLinksForTarget(AOWorkItem.class, requiredWorkItemId);
            if (inwardWorkItemLinks != null) {
                for (IExtensionLink link : inwardWorkItemLinks) {
                    issueLinkRequest.addInwardId(link.getExtensionLink());
                }
            }
        }

        // Mirrors the loop above for the work items that require this one: their external links
        // become outward ids.
        for (String requiredByworkItem : requiredByIds) {
            List<? extends IExtensionLink> outwardWorkItemLinks = extensionLinkEntityPersistence.getLinksForTarget(AOWorkItem.class, requiredByworkItem);
            if (outwardWorkItemLinks != null) {
                for (IExtensionLink link : outwardWorkItemLinks) {
                    issueLinkRequest.addOutwardId(link.getExtensionLink());
                }
            }
        }

        return issueLinkRequest;
    }

    /**
     * Returns the set this object holds, as filled by the factory.
     */
    @Override
    public Set<String> getInwardIds() {
        return inwardIds;
    }

    @Override
    public Set<String> getOutwardIds() {
        return outwardIds;
    }

    @Override
    public Set<String> getIssueKeys() {
        return issueKeys;
    }

    @Override
    public String getLinkTypeId() {
        return linkTypeId;
    }

    private void addInwardId(String id) {
        this.inwardIds.add(id);
    }

    private void addOutwardId(String id) {
        this.outwardIds.add(id);
    }

    private void addIssueKey(String issueKey) {
        this.issueKeys.add(issueKey);
    }

}
