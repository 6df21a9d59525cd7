/*
 * Wraps a double array so JAXB can write it as repeated values elements under a values root. The
 * constructor and getter hand over the same array reference without copying it, so a change made
 * by either side is seen by both.
 */
package com.alnono.roadmap.common.rest.entities;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A list of numbers, e.g. a velocity per week.
 */
@XmlRootElement(name = "values")
@XmlAccessorType(XmlAccessType.NONE)
public class RestDoubleArray {

    @XmlElement
    private double[] values;

    @SuppressWarnings("unused")
    @Deprecated
    private RestDoubleArray() {
        // for JAXB
    }

    public RestDoubleArray(double[] values) {
        this.values = values;
    }

    public double[] getValues() {
        return values;
    }
}
