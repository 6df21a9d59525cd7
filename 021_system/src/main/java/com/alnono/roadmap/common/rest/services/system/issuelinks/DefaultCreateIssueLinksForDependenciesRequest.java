/*
 * Assembles an IssueLinkRequest for one work item from stored data. It collects the issue keys
 * linked to the work item itself, then reads the item's dependencies in both directions and turns
 * the dependent work items into their linked issue keys. "Requires" dependencies become inward ids
 * and "required by" dependencies become outward ids. Instances are only built through create and
 * are not changed after it returns.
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

public class DefaultCreateIssueLinksForDependenciesRequest implements IssueLinkRequest
{
    /**
     * The fields are package-private rather than private, so other classes in this package can
     * reach them directly.
     */
    Set<String> inwardIds;
    Set<String> outwardIds;
    String linkTypeId;
    Set<String> issueKeys;

    private DefaultCreateIssueLinksForDependenciesRequest(String linkTypeId)
    {
        this.linkTypeId = linkTypeId;
        // Linked sets keep keys in the order the dependency lists produced them.
        this.inwardIds = Sets.newLinkedHashSet();
        this.outwardIds = Sets.newLinkedHashSet();
        // All three are sets, so repeated keys collapse to one; the inward and outward sets keep
        // their order.
        this.issueKeys = Sets.newHashSet();
    }

    /**
     * The build runs in three steps: the work item's own links, then its dependencies, then the
     * translation of those dependencies into issue keys. Any SQLException from the persistence
     * calls propagates to the caller.
     */
    public static IssueLinkRequest create(String workItemId, String linkTypeId, List<String> ignoredWorkItemIds,
            PortfolioExtensionLinkPersistence extensionLinkEntityPersistence,
            PortfolioWorkItemPersistence workItemPersistence) throws SQLException
    {
        DefaultCreateIssueLinksForDependenciesRequest issueLinkRequest = new DefaultCreateIssueLinksForDependenciesRequest(
                linkTypeId);

        List<? extends IExtensionLink> workItemLinks = extensionLinkEntityPersistence.getLinksForTarget(AOWorkItem.class,
                workItemId);
        // A null list of links is treated like an empty one, leaving issueKeys empty.
        if (workItemLinks != null)
        {
            for (IExtensionLink link : workItemLinks)
            {
                issueLinkRequest.addIssueKey(link.getExtensionLink());
            }
        }

        RestWorkItemDependencies dependencies = workItemPersistence.getDependencies(workItemId, true);
        // The same ignoredWorkItemIds list is applied to both dependency directions.
        List<String> requiresIds = DependencyUtils.getRealDependencies(dependencies.getRequires(), ignoredWorkItemIds);
        List<String> requiredByIds = DependencyUtils.getRealDependencies(dependencies.getRequiredBy(), ignoredWorkItemIds);
        // For example, if this item requires work item B and B is linked to issue key K, then K
        // lands in inwardIds; an item that requires this one puts its keys in outwardIds instead.
        issueLinkRequest.addInwardIds(DependencyUtils.getLinkedIssueKeysForWorkItemIds(extensionLinkEntityPersistence, requiresIds));
        issueLinkRequest.addOutwardIds(DependencyUtils.getLinkedIssueKeysForWorkItemIds(extensionLinkEntityPersistence, requiredByIds));
        return issueLinkRequest;
    }

    @Override
    public Set<String> getInwardIds()
    {
        // The getters hand out the internal sets themselves, so a caller that modifies one changes
        // this request.
        return inwardIds;
    }

    @Override
    public Set<String> getOutwardIds()
    {
        return outwardIds;
    }

    @Override
    public Set<String> getIssueKeys()
    {
        return this.issueKeys;
    }

    @Override
    public String getLinkTypeId()
    {
        return this.linkTypeId;
    }

    private void addInwardId(String id)
    {
        inwardIds.add(id);
    }

    private void addInwardIds(List<String> ids)
    {
        inwardIds.addAll(ids);
    }

    private void addOutwardId(String id)
    {
        outwardIds.add(id);
    }

    private void addOutwardIds(List<String> ids)
    {
        outwardIds.addAll(ids);
    }

    private void addIssueKey(String issueKey)
    {
        issueKeys.add(issueKey);
    }
}
