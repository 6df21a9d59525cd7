/*
 * Serializable view of a resource. The person is written out only as its id string, and
 * availability intervals are wrapped as RestAvailability, while the team and person objects stay
 * in memory. Instances are built from an IResource or from an id with an optional person
 * identifier; on the id path the person, team, availability and intervals start null.
 */
package com.alnono.roadmap.common.rest.entities.people;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.people.IAvailability;
import com.alnono.roadmap.common.data.entities.people.IPerson;
import com.alnono.roadmap.common.data.entities.people.IResource;
import com.alnono.roadmap.common.data.entities.people.ITeam;
import com.alnono.roadmap.common.rest.entities.common.BaseRestRankable;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement(name = "resource")
public class RestResource extends BaseRestRankable implements IResource
{

    @XmlElement
    private String personId;

    @XmlElement
    private Double availability;

    @XmlElement
    private List<RestAvailability> availabilityIntervals;

    private ITeam team;
    private IPerson person;

    @Deprecated
    private RestResource()
    {

    }

    /**
     * Only the person id is set, so getPerson returns null while getPersonIdentifier returns this
     * id.
     */
    public RestResource(String id, String personIdentifier)
    {
        super(id);
        personId = personIdentifier;
    }

    public RestResource(String id)
    {
        super(id);
    }
    
    public RestResource(IResource resource)
    {
        super(resource);

        team = resource.getTeam();
        person = resource.getPerson();
        availability = resource.getAvailability();

        availabilityIntervals = Lists.newArrayList();
        // The source's interval list is iterated directly and must be non-null.
        for (IAvailability interval : resource.getAvailabilityIntervals())
        {
            availabilityIntervals.add(new RestAvailability(interval));
        }

        // personId stays null when the source has no person.
        if (resource.getPerson() != null)
        {
            personId = resource.getPerson().getId();
        }
    }

    @Override
    public Double getAvailability()
    {
        return availability;
    }

    @Override
    public void setAvailability(Double value)
    {
        availability = value;
    }

    @Override
    public IPerson getPerson()
    {
        return person;
    }

    @Override
    public void setPerson(IPerson person)
    {
        this.person = person;
    }

    @Override
    public ITeam getTeam()
    {
        return team;
    }

    @Override
    public void setTeam(ITeam team)
    {
        this.team = team;
    }

    @Override
    public List<IAvailability> getAvailabilityIntervals()
    {
        if (availabilityIntervals != null)
        {
            // The raw cast widens the element type, and each call returns a new copy; unset
            // intervals yield an empty list.
            return Lists.newArrayList((List) availabilityIntervals);
        }
        return Lists.newArrayList();
    }

    public String getPersonIdentifier()
    {
        return personId;
    }

    public void setAvailabilityIntervals(List<RestAvailability> availabilityIntervals)
    {
        // Stores the caller's list itself rather than copying it.
        this.availabilityIntervals = availabilityIntervals;
    }

}
