package com.alnono.roadmap.common.rest.entities.assignment;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The stream, and optionally the release in it, a work item is assigned to.
 */
@XmlRootElement(name = "releaseStreamAssignment")
@XmlAccessorType(XmlAccessType.NONE)
public class RestReleaseStreamAssignment {

    @XmlElement
    private String streamId;

    @XmlElement
    private String releaseId;

    public String getStreamId() {
        return streamId;
    }

    public String getReleaseId() {
        return releaseId;
    }
}
