/*
 * Holds a start and an end as boxed Longs, so either can be null, and writes them as JAXB
 * elements. RestStreamEntry fills them from the start and end milliseconds of a Joda interval.
 */
package com.alnono.roadmap.common.rest.entities.scheduling;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A calculated time span in epoch milliseconds.
 */
@XmlRootElement(name = "interval")
@XmlAccessorType(XmlAccessType.NONE)
public class RestSolutionInterval {

    @XmlElement
    private Long start;

    @XmlElement
    private Long end;

    /**
     * No-argument constructor for JAXB unmarshalling. It leaves start and end null.
     */
    @Deprecated
    private RestSolutionInterval() {
    }

    public RestSolutionInterval(Long start, Long end) {
        this.start = start;
        this.end = end;
    }

    public Long getStart() {
        return start;
    }

    public Long getEnd() {
        return end;
    }
}
