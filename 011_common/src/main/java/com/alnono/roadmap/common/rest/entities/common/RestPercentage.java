/*
 * A client-sent percentage read from the percentage element.
 */
package com.alnono.roadmap.common.rest.entities.common;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A percentage value sent by the client.
 */
@XmlRootElement(name = "percentage")
@XmlAccessorType(XmlAccessType.NONE)
public class RestPercentage {

    /**
     * Null when absent; no range check is done here.
     */
    @XmlElement
    private Double value;

    public Double getValue() {
        return value;
    }
}
