/*
 * Interval that carries an availability value and the resource it belongs to. The value is
 * serialized, while the resource reference is held only in memory. Instances are copied from an
 * IAvailability or created from id, title, description and a value.
 */
package com.alnono.roadmap.common.rest.entities.people;

import com.alnono.roadmap.common.data.entities.people.IAvailability;
import com.alnono.roadmap.common.data.entities.people.IResource;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement(name = "interval")
public class RestAvailability extends BaseRestInterval implements IAvailability
{

    @XmlElement
    private Double availability;

    private IResource resource;

    @Deprecated
    private RestAvailability()
    {

    }

    public RestAvailability(IAvailability interval)
    {
        // Dates and the describable data come from the superclass, then the value and the resource
        // reference are taken from the same source.
        super(interval);

        availability = interval.getAvailability();
        resource = interval.getResource();
    }

    public RestAvailability(String id, String title, String description, Double availability)
    {
        // The resource and both dates stay null on this path.
        super(id, title, description);
        this.availability = availability;
    }

    @Override
    public Double getAvailability()
    {
        return availability;
    }

    @Override
    public void setAvailability(Double availability)
    {
        this.availability = availability;
    }

    @Override
    public IResource getResource()
    {
        return resource;
    }

    @Override
    public void setResource(IResource resource)
    {
        this.resource = resource;
    }
}
