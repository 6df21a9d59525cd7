/*
 * Pairs the users a search returned with the full match count, so a client can see whether more
 * users matched than were sent.
 */
package com.alnono.roadmap.common.rest.entities.system;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The users a search found (cut at the limit) and how many matched in all.
 */
@XmlRootElement(name = "userSearchResult")
@XmlAccessorType(XmlAccessType.NONE)
public class RestUserSearchResult {

    @XmlElement
    private List<RestCommonRoadmapUser> users;

    @XmlElement
    private Integer total;

    @SuppressWarnings("unused")
    @Deprecated
    private RestUserSearchResult() {
        // for JAXB
    }

    /**
     * The int total is boxed into the Integer field, so a result built here always has a total.
     * Only a JAXB-read instance can hold null.
     */
    public RestUserSearchResult(List<RestCommonRoadmapUser> users, int total) {
        this.users = users;
        this.total = total;
    }

    public List<RestCommonRoadmapUser> getUsers() {
        return users;
    }

    public Integer getTotal() {
        return total;
    }
}
