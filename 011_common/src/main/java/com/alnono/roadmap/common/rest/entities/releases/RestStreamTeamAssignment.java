/*
 * Client-sent list of team ids to assign to a stream, bound from streamTeamAssignment.
 */
package com.alnono.roadmap.common.rest.entities.releases;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The teams a stream is to be worked on by.
 */
@XmlRootElement(name = "streamTeamAssignment")
@XmlAccessorType(XmlAccessType.NONE)
public class RestStreamTeamAssignment {

    /**
     * Null when absent; an empty list stays empty.
     */
    @XmlElement
    private List<String> teamIds;

    public List<String> getTeamIds() {
        return teamIds;
    }
}
