/*
 * JAXB payload under the root element "createissuelinks" that names a work item and an issue link
 * type id. XmlAccessType.NONE binds only the two annotated fields.
 */
package com.alnono.roadmap.common.rest.services.system.issuelinks;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "createissuelinks")
@XmlAccessorType(XmlAccessType.NONE)
public class RestCreateIssueLinkRequest {
    @XmlElement
    private String workItemId;

    @XmlElement
    private String issueLinkTypeId;

    /**
     * JAXB needs a no-argument constructor to unmarshal; it is private and marked deprecated, so
     * code builds requests through the two-argument constructor instead.
     */
    @Deprecated
    private RestCreateIssueLinkRequest() {
    }

    public RestCreateIssueLinkRequest(String workItemId, String issueLinkTypeId) {
        this.workItemId = workItemId;
        this.issueLinkTypeId = issueLinkTypeId;
    }

    public String getWorkItemId() {
        return workItemId;
    }

    public String getIssueLinkTypeId() {
        return issueLinkTypeId;
    }
}
