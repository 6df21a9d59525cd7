/*
 * Write-only reply giving each work item's parent. It has no getters and is only marshalled.
 */
package com.alnono.roadmap.common.rest.entities.scheduling;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The parent of every work item that has one.
 */
@XmlRootElement(name = "hierarchy")
@XmlAccessorType(XmlAccessType.NONE)
public class RestHierarchyInformation {

    /**
     * One entry per item that has a parent.
     */
    @XmlElement
    private List<RestParentEntry> parents;

    @Deprecated
    private RestHierarchyInformation() {
    }

    /**
     * The list is stored as given and may be null.
     */
    public RestHierarchyInformation(List<RestParentEntry> parents) {
        this.parents = parents;
    }
}
