/*
 * Serializes three values of a progress as JAXB elements: the share done, the sum and a done flag.
 * The from method copies them out of ProgressData, and because there are no setters the values do
 * not change after construction.
 */
package com.alnono.roadmap.common.rest.entities.workitems;

import com.alnono.roadmap.common.data.entities.workitems.IProgress;
import com.alnono.roadmap.common.extensions.workitems.ProgressData;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A progress as the issue tracker reports it: the share done (0..1) of a sum, and whether it is done.
 */
@XmlRootElement(name = "progress")
@XmlAccessorType(XmlAccessType.NONE)
public class RestProgress implements IProgress {

    /**
     * These fields are primitive, so an object that JAXB reads from input without these elements
     * holds 0.0, 0.0 and false rather than null.
     */
    @XmlElement
    private double donePercentage;

    @XmlElement
    private double sum;

    @XmlElement
    private boolean done;

    @SuppressWarnings("unused")
    @Deprecated
    private RestProgress() {
        // for JAXB
    }

    public RestProgress(double donePercentage, double sum, boolean done) {
        this.donePercentage = donePercentage;
        this.sum = sum;
        this.done = done;
    }

    /**
     * Reads the three values from ProgressData once, so later changes to that ProgressData are not
     * reflected here.
     */
    public static RestProgress from(ProgressData progress) {
        return new RestProgress(progress.getDonePercentage(), progress.getSum(), progress.isDone());
    }

    public double getDonePercentage() {
        return donePercentage;
    }

    public double getSum() {
        return sum;
    }

    public boolean isDone() {
        return done;
    }
}
