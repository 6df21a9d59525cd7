/*
 * Pairs a work item's id with its parent's id for the hierarchy reply.
 */
package com.alnono.roadmap.common.rest.entities.scheduling;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A work item with its parent.
 */
@XmlRootElement(name = "parent")
@XmlAccessorType(XmlAccessType.NONE)
public class RestParentEntry {

    @XmlElement
    private String id;

    /**
     * The parent's id, not a nested entity.
     */
    @XmlElement
    private String parent;

    @Deprecated
    private RestParentEntry() {
    }

    /**
     * Neither value is checked.
     */
    public RestParentEntry(String id, String parent) {
        this.id = id;
        this.parent = parent;
    }
}
