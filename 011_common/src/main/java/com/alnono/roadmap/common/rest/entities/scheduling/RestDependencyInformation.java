/*
 * Write-only reply listing each item's direct prerequisites. It has no getters and is only
 * marshalled.
 */
package com.alnono.roadmap.common.rest.entities.scheduling;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The direct prerequisites of every item that has any.
 */
@XmlRootElement(name = "dependencies")
@XmlAccessorType(XmlAccessType.NONE)
public class RestDependencyInformation {

    /**
     * One entry per item that has prerequisites.
     */
    @XmlElement
    private List<RestItemPrerequisites> items;

    @Deprecated
    private RestDependencyInformation() {
    }

    /**
     * The list is stored as given and may be null.
     */
    public RestDependencyInformation(List<RestItemPrerequisites> items) {
        this.items = items;
    }
}
