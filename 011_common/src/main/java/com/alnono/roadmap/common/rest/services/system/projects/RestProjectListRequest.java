/*
 * JAXB-bound request body describing which projects to list: an access type, a query string, a
 * result cap, ids to leave out and a flag for loading required fields. With XmlAccessType.NONE
 * only the fields annotated with XmlElement are read from or written to the XML.
 */
package com.alnono.roadmap.common.rest.services.system.projects;

import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "projectList")
@XmlAccessorType(XmlAccessType.NONE)
public class RestProjectListRequest {

    @XmlElement
    String accessType;

    @XmlElement
    String queryString;

    /**
     * Boxed, so a request that omits the element leaves it null rather than zero.
     */
    @XmlElement
    Integer maxResults;

    @XmlElement
    Set<Long> excludedIds;

    /**
     * The public constructor never sets this, so it is false unless unmarshalled XML supplies it.
     */
    @XmlElement
    boolean loadRequiredFields;

    /**
     * JAXB unmarshalling needs a no-argument constructor; objects built this way get their field
     * values only from the XML elements.
     */
    @Deprecated
    private RestProjectListRequest() {
    }

    public RestProjectListRequest(String accessType, String queryString, Integer maxResults, Set<Long> excludedIds) {
        this.accessType = accessType;
        this.queryString = queryString;
        this.maxResults = maxResults;
        this.excludedIds = excludedIds;
    }

    public String getAccessType() {
        return accessType;
    }

    public String getQueryString() {
        return queryString;
    }

    public Integer getMaxResults() {
        return maxResults;
    }

    public Set<Long> getExcludedIds() {
        return excludedIds;
    }

    public boolean getLoadRequiredFields() {
        return loadRequiredFields;
    }
}
