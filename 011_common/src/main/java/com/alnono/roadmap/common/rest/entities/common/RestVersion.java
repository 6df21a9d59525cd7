/*
 * A client-sent version number bound from the version element.
 */
package com.alnono.roadmap.common.rest.entities.common;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A version number.
 */
@XmlRootElement(name = "version")
@XmlAccessorType(XmlAccessType.NONE)
public class RestVersion {

    /**
     * Null when the body has no version.
     */
    @XmlElement
    private Long version;

    public Long getVersion() {
        return version;
    }
}
