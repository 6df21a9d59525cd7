/*
 * A team's velocity, its per-increment adjustment and the absence flag in one velocitySettings
 * element. The fields are filled only by the public constructor or by JAXB, and they are read
 * through the getters.
 */
package com.alnono.roadmap.common.rest.entities.people;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A team's velocity settings: the velocity, its adjustment per increment, and whether it is
 * adjusted to absences.
 */
@XmlRootElement(name = "velocitySettings")
@XmlAccessorType(XmlAccessType.NONE)
public class RestVelocitySettings {

    /**
     * Boxed, so null is possible and is then left out of the XML.
     */
    @XmlElement
    private Double velocity;

    @XmlElement
    private Double incrementalAdjustment;

    /**
     * Null means the client did not send a value, which differs from false.
     */
    @XmlElement
    private Boolean autoAdjustToAbsences;

    @SuppressWarnings("unused")
    @Deprecated
    private RestVelocitySettings() {
        // for JAXB
    }

    /**
     * Stores the three values as given, nulls included.
     */
    public RestVelocitySettings(Double velocity, Double incrementalAdjustment, Boolean autoAdjustToAbsences) {
        this.velocity = velocity;
        this.incrementalAdjustment = incrementalAdjustment;
        this.autoAdjustToAbsences = autoAdjustToAbsences;
    }

    public Double getVelocity() {
        return velocity;
    }

    public Double getIncrementalAdjustment() {
        return incrementalAdjustment;
    }

    public Boolean getAutoAdjustToAbsences() {
        return autoAdjustToAbsences;
    }
}
