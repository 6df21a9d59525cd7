/*
 * One entry of a bulk status request. RestVersionedId supplies the versioned id, and the team
 * resource and release stream assignments are read from JAXB elements. There is no constructor or
 * setter for the two assignments, so JAXB sets them from the input, and each stays null when its
 * element is absent.
 */
package com.alnono.roadmap.common.rest.entities.workitems.status;

import com.alnono.roadmap.common.rest.entities.assignment.RestReleaseStreamAssignment;
import com.alnono.roadmap.common.rest.entities.assignment.RestTeamResourceAssignment;
import com.alnono.roadmap.common.rest.entities.common.RestVersionedId;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * One work item of a bulk status change, with its own team and stream assignments.
 */
@XmlRootElement(name = "workItemStatusEntry")
@XmlAccessorType(XmlAccessType.NONE)
public class RestBulkWorkItemStatusEntry extends RestVersionedId {

    @XmlElement
    private RestTeamResourceAssignment teamResourceAssignment;

    @XmlElement
    private RestReleaseStreamAssignment streamReleaseAssignment;

    public RestTeamResourceAssignment getTeamResourceAssignment() {
        return teamResourceAssignment;
    }

    public RestReleaseStreamAssignment getStreamReleaseAssignment() {
        return streamReleaseAssignment;
    }
}
