/*
 * Holds the JSON/XML body of the issuelinks endpoint, bound to the root element
 * "createissuelinks". With XmlAccessType.NONE, only the three @XmlElement fields are read or
 * written.
 */
package com.alnono.roadmap.common.rest.services.system.issuelinks;

import com.google.common.collect.Lists;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "createissuelinks")
@XmlAccessorType(XmlAccessType.NONE)
public class RestCreateIssueLinksForDependenciesRequest
{
    @XmlElement
    private String workItemId;
    @XmlElement
    private String issueLinkTypeId;
    @XmlElement
    private List<String> ignoredWorkItemIds;

    /**
     * The no-argument constructor exists for JAXB unmarshalling; it is private and deprecated so
     * that code uses the three-argument constructor.
     */
    @Deprecated
    private RestCreateIssueLinksForDependenciesRequest()
    {
    }

    public RestCreateIssueLinksForDependenciesRequest(String workItemId, String issueLinkTypeId,
            List<String> ignoredWorkItemsIds)
    {
        this.workItemId = workItemId;
        this.issueLinkTypeId = issueLinkTypeId;
        this.ignoredWorkItemIds = ignoredWorkItemsIds;
    }

    public String getWorkItemId()
    {
        return workItemId;
    }

    public String getIssueLinkTypeId()
    {
        return issueLinkTypeId;
    }

    public List<String> getIgnoredWorkItemIds()
    {
        // An absent list yields a fresh empty list on every call, so callers never see null. That
        // list is not stored, so anything added to it is lost.
        return ignoredWorkItemIds != null ?ignoredWorkItemIds : Lists.<String>newArrayList();
    }
}
