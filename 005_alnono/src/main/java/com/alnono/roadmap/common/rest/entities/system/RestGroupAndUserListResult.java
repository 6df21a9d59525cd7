/*
 * Answers a group and user search with two separate lists of title and id pairs, plus a flag
 * telling the client that the lists were cut. The constructor stores the given lists by reference,
 * without copying them.
 */
package com.alnono.roadmap.common.rest.entities.system;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The users and groups a search found, and whether the list was cut at the limit.
 */
@XmlRootElement(name = "groupAndUserListResult")
@XmlAccessorType(XmlAccessType.NONE)
public class RestGroupAndUserListResult {

    @XmlElement
    private List<RestGroupAndUserListItem> users;

    @XmlElement
    private List<RestGroupAndUserListItem> groups;

    /**
     * This is a primitive boolean, so it reads as false when a message lacks the element.
     */
    @XmlElement
    private boolean resultCut;

    @Deprecated
    @SuppressWarnings("unused")
    private RestGroupAndUserListResult() {
        // needed for JAXB
    }

    public RestGroupAndUserListResult(List<RestGroupAndUserListItem> users, List<RestGroupAndUserListItem> groups, boolean resultCut) {
        this.users = users;
        this.groups = groups;
        this.resultCut = resultCut;
    }

    public List<RestGroupAndUserListItem> getUsers() {
        return users;
    }

    public List<RestGroupAndUserListItem> getGroups() {
        return groups;
    }

    public boolean isResultCut() {
        return resultCut;
    }
}
