package com.alnono.roadmap.common.rest.entities.system;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A group and user search: the text, the groups and users to leave out, and whether users are
 * searched too (only when true).
 */
@XmlRootElement(name = "groupAndUserListConfiguration")
@XmlAccessorType(XmlAccessType.NONE)
public class RestGroupAndUserListConfiguration {

    @XmlElement
    private String query;

    @XmlElement
    private List<String> excludedGroups;

    @XmlElement
    private List<String> excludedUsers;

    @XmlElement
    private Boolean includeUsers;

    public String getQuery() {
        return query;
    }

    public List<String> getExcludedGroups() {
        return excludedGroups;
    }

    public List<String> getExcludedUsers() {
        return excludedUsers;
    }

    public Boolean getIncludeUsers() {
        return includeUsers;
    }
}
