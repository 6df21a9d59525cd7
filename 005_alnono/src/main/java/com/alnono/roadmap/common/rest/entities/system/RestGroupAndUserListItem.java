package com.alnono.roadmap.common.rest.entities.system;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A group or user found by a search: the name to show and the id.
 */
@XmlRootElement(name = "groupOrUser")
@XmlAccessorType(XmlAccessType.NONE)
public class RestGroupAndUserListItem {

    @XmlElement
    private String title;

    @XmlElement
    private String id;

    @Deprecated
    @SuppressWarnings("unused")
    private RestGroupAndUserListItem() {
        // needed for JAXB
    }

    public RestGroupAndUserListItem(String title, String id) {
        this.title = title;
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }
}
