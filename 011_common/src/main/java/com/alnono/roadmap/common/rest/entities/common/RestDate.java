/*
 * Wraps one epoch-millisecond timestamp as a date element for JAXB.
 */
package com.alnono.roadmap.common.rest.entities.common;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A date as milliseconds since the epoch.
 */
@XmlRootElement(name = "date")
@XmlAccessorType(XmlAccessType.NONE)
public class RestDate {

    @XmlElement
    private Long date;

    @Deprecated
    @SuppressWarnings("unused")
    private RestDate() {
        // needed for JAXB
    }

    /**
     * A null date is allowed and gives a date element with no content.
     */
    public RestDate(Long date) {
        this.date = date;
    }

    public Long getDate() {
        return date;
    }
}
