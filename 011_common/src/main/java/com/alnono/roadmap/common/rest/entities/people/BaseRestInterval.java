/*
 * Base for serializable time intervals: it adds start and end dates as Long values to the ranked,
 * described base. The dates are copied from an existing IInterval or left null when the interval
 * is built from id, title and description.
 */
package com.alnono.roadmap.common.rest.entities.people;

import com.alnono.roadmap.common.data.entities.people.IInterval;
import com.alnono.roadmap.common.rest.entities.common.BaseRestRankableDescribable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement(name = "interval")
public abstract class BaseRestInterval extends BaseRestRankableDescribable implements IInterval
{

    @XmlElement
    private Long startDate;

    @XmlElement
    private Long endDate;

    /**
     * Protected no-argument constructor that subclasses chain to from their own binding
     * constructors.
     */
    @Deprecated
    protected BaseRestInterval()
    {

    }

    public BaseRestInterval(IInterval interval)
    {
        // The superclass copies the describable and rank data first; the dates are then read from
        // the same source.
        super(interval);

        startDate = interval.getStartDate();
        endDate = interval.getEndDate();
    }

    public BaseRestInterval(String id, String title, String description)
    {
        // The dates stay null until the setters are called.
        super(id, title, description);
    }

    @Override
    public Long getStartDate()
    {
        return startDate;
    }

    @Override
    public void setStartDate(Long from)
    {
        this.startDate = from;
    }

    @Override
    public Long getEndDate()
    {
        return endDate;
    }

    @Override
    public void setEndDate(Long to)
    {
        this.endDate = to;
    }

}
