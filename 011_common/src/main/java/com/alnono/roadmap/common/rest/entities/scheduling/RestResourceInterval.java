package com.alnono.roadmap.common.rest.entities.scheduling;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A presence or absence of a resource in a solution: its dates and, for those derived from
 * availability, a title telling where it comes from.
 */
@XmlRootElement(name = "interval")
@XmlAccessorType(XmlAccessType.NONE)
public class RestResourceInterval {

    @XmlElement
    private String title;

    @XmlElement
    private Long startDate;

    @XmlElement
    private Long endDate;

    @Deprecated
    private RestResourceInterval() {
    }

    public RestResourceInterval(String title, Long startDate, Long endDate) {
        this.title = title;
        this.startDate = startDate;
        this.endDate = endDate;
    }
}
