/*
 * Carries a version search as XML under the element versionList: a project id, a query string, a
 * result limit and ids to leave out. With access type NONE only the four annotated fields are
 * bound, and the getters return them as they were set.
 */
package com.alnono.roadmap.common.rest.services.system.versions;

import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A search for the versions of a project.
 */
@XmlRootElement(name = "versionList")
@XmlAccessorType(XmlAccessType.NONE)
public class RestVersionListRequest {

    @XmlElement
    Long projectId;

    @XmlElement
    String queryString;

    @XmlElement
    Integer maxResults;

    @XmlElement
    Set<Long> excludedIds;

    /**
     * Kept for JAXB, which builds instances without arguments before filling the fields.
     */
    @Deprecated
    private RestVersionListRequest() {
    }

    public RestVersionListRequest(Long projectId, String queryString, Integer maxResults, Set<Long> excludedIds) {
        this.projectId = projectId;
        this.queryString = queryString;
        this.maxResults = maxResults;
        this.excludedIds = excludedIds;
    }

    public Long getProjectId() {
        return projectId;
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
}
