package com.alnono.roadmap.common.rest.entities.assignment;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The team, sprint and resources a work item is assigned to (each may be left out).
 */
@XmlRootElement(name = "teamResourceAssignment")
@XmlAccessorType(XmlAccessType.NONE)
public class RestTeamResourceAssignment {

    @XmlElement
    private String teamId;

    @XmlElement
    private String sprintId;

    @XmlElement
    private List<String> resourceIds;

    @SuppressWarnings("unused")
    @Deprecated
    private RestTeamResourceAssignment() {
        // for JAXB
    }

    /**
     * An assignment to the given team only (none where null), without sprint or resources.
     */
    public RestTeamResourceAssignment(String teamId) {
        this.teamId = teamId;
    }

    public String getTeamId() {
        return teamId;
    }

    public String getSprintId() {
        return sprintId;
    }

    public List<String> getResourceIds() {
        return resourceIds;
    }
}
