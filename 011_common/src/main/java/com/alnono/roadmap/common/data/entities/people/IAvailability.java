package com.alnono.roadmap.common.data.entities.people;

import com.alnono.roadmap.common.data.persistence.ao.port.XmlName;

/**
 * An interval whose value is a resource's availability for that period.
 */
public interface IAvailability extends IInterval {

    @XmlName("value")
    // mapped to 'value' like the value of other intervals
    Double getAvailability();

    void setAvailability(Double availability);

    IResource getResource();

    void setResource(IResource resource);

}
