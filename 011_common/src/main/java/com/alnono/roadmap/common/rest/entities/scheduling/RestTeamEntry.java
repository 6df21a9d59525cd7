/*
 * Describes a team with its mode, sprint length and resource entries for XML output, and offers
 * lookups over those entries by resource id. The resource list is stored as passed, not copied, so
 * later changes to it are visible to both lookups.
 */
package com.alnono.roadmap.common.rest.entities.scheduling;

import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "team")
@XmlAccessorType(XmlAccessType.NONE)
public class RestTeamEntry {

    @XmlElement
    private String id;
    @XmlElement
    private String title;
    @XmlElement
    private String mode;
    @XmlElement
    private Integer sprintLength;
    @XmlElement
    private List<RestResourceEntry> resources;

    private RestTeamEntry() {

    }

    public RestTeamEntry(String id, String title, String mode, Integer sprintLength, List<RestResourceEntry> resources) {
        this.id = id;
        this.title = title;
        this.mode = mode;
        this.sprintLength = sprintLength;
        this.resources = resources;
    }

    public String getId() {
        return id;
    }

    /**
     * Linear scan that compares ids with equals. The resourceId argument and the resources list
     * must be non-null, and entries with a null id never match.
     */
    public boolean hasResource(String resourceId) {
        for (RestResourceEntry resource : resources) {
            if (resourceId.equals(resource.getResourceId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Duplicate ids collapse into one element of the set, and an entry with a null id adds null to
     * it.
     */
    public Set<String> getResourceIds() {
        Set<String> retVal = Sets.newHashSet();
        for (RestResourceEntry resource : resources) {
            retVal.add(resource.getResourceId());
        }
        return retVal;
    }
}
