/*
 * Carries back the id and key of a newly created issue. The public constructor fills both, and the
 * private no-argument one exists only so JAXB can create instances when reading.
 */
package com.alnono.roadmap.common.rest.entities.system;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The id and key of a created issue.
 */
@XmlRootElement(name = "createIssueResult")
@XmlAccessorType(XmlAccessType.NONE)
public class RestCreateIssueResult {

    @XmlElement
    private String issueId;

    @XmlElement
    private String issueKey;

    @SuppressWarnings("unused")
    @Deprecated
    private RestCreateIssueResult() {
        // for JAXB
    }

    public RestCreateIssueResult(String issueId, String issueKey) {
        this.issueId = issueId;
        this.issueKey = issueKey;
    }

    public String getIssueId() {
        return issueId;
    }

    public String getIssueKey() {
        return issueKey;
    }
}
