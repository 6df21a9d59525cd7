/*
 * Carries one release id and the interval calculated for it as JAXB elements.
 * RestStreamEntry.createReleaseEntry builds instances and passes null for the interval when the
 * solution has none, in which case the calculatedInterval element is left out of the output.
 */
package com.alnono.roadmap.common.rest.entities.scheduling;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A release with the interval the schedule gives it; null when the schedule gives none.
 */
@XmlRootElement(name = "release")
@XmlAccessorType(XmlAccessType.NONE)
public class RestReleaseEntry {

    @XmlElement
    private String id;

    @XmlElement
    private RestSolutionInterval calculatedInterval;

    /**
     * JAXB needs this no-argument constructor to unmarshal. It leaves both fields null, and other
     * code builds entries through the public constructor.
     */
    @Deprecated
    private RestReleaseEntry() {
    }

    public RestReleaseEntry(String id, RestSolutionInterval calculatedInterval) {
        this.id = id;
        this.calculatedInterval = calculatedInterval;
    }

    public String getId() {
        return id;
    }

    public RestSolutionInterval getCalculatedInterval() {
        return calculatedInterval;
    }
}
