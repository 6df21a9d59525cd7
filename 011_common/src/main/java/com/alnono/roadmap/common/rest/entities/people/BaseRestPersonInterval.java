/*
 * Interval tied to a person. The person reference is copied from the source interval, but it
 * carries no element annotation, so under the NONE access type it is kept in memory and never
 * written out.
 */
package com.alnono.roadmap.common.rest.entities.people;

import com.alnono.roadmap.common.data.entities.people.IPerson;
import com.alnono.roadmap.common.data.entities.people.IPersonInterval;

public abstract class BaseRestPersonInterval extends BaseRestInterval implements IPersonInterval
{

    private IPerson person;

    @Deprecated
    protected BaseRestPersonInterval()
    {

    }

    public BaseRestPersonInterval(IPersonInterval interval)
    {
        super(interval);

        person = interval.getPerson();
    }

    public BaseRestPersonInterval(String id, String title, String description)
    {
        // The person stays null here until setPerson is called.
        super(id, title, description);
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

}
