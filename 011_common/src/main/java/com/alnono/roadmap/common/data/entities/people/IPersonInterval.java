package com.alnono.roadmap.common.data.entities.people;

/**
 * A span of time that belongs to a person.
 */
public interface IPersonInterval extends IInterval {

    IPerson getPerson();

    void setPerson(IPerson person);
}
