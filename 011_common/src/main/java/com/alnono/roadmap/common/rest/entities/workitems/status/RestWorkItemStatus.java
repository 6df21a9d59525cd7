/*
 * Carries a status code as a boxed Integer together with optional team resource and release stream
 * assignments, all as JAXB elements. Code builds an instance from the status alone and then sets
 * either assignment through its setter, while JAXB fills all three fields when it reads a request.
 */
package com.alnono.roadmap.common.rest.entities.workitems.status;

import com.alnono.roadmap.common.rest.entities.assignment.RestReleaseStreamAssignment;
import com.alnono.roadmap.common.rest.entities.assignment.RestTeamResourceAssignment;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A work item status to set, with the team and stream assignments that go with it (each may be
 * left out).
 */
@XmlRootElement(name = "status")
@XmlAccessorType(XmlAccessType.NONE)
public class RestWorkItemStatus {

    /**
     * Boxed, so a request without a status element leaves this null rather than zero.
     */
    @XmlElement
    private Integer status;

    @XmlElement
    private RestTeamResourceAssignment teamResourceAssignment;

    @XmlElement
    private RestReleaseStreamAssignment streamReleaseAssignment;

    @Deprecated
    @SuppressWarnings("unused")
    private RestWorkItemStatus() {
        // needed for JAXB
    }

    /**
     * Both assignments start as null.
     */
    public RestWorkItemStatus(Integer status) {
        this.status = status;
    }

    public Integer getStatus() {
        return status;
    }

    public RestTeamResourceAssignment getTeamResourceAssignment() {
        return teamResourceAssignment;
    }

    public void setTeamResourceAssignment(RestTeamResourceAssignment teamResourceAssignment) {
        this.teamResourceAssignment = teamResourceAssignment;
    }

    public RestReleaseStreamAssignment getStreamReleaseAssignment() {
        return streamReleaseAssignment;
    }

    public void setStreamReleaseAssignment(RestReleaseStreamAssignment streamReleaseAssignment) {
        this.streamReleaseAssignment = streamReleaseAssignment;
    }
}
