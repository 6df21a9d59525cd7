package com.alnono.roadmap.common.data.persistence.ao.entities.people.intervals;

import com.alnono.roadmap.common.data.entities.people.IPerson;
import com.alnono.roadmap.common.data.entities.people.IPersonInterval;
import com.alnono.roadmap.common.data.persistence.ao.common.AOIdentifiable;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.AOPerson;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlForeignKeyRelation;

import net.java.ao.Polymorphic;
import net.java.ao.schema.Ignore;
import net.java.ao.schema.StringLength;

/**
 * Columns shared by the presence and absence intervals of a person. Polymorphic: it has no table of its
 * own, its columns stand in the tables of its sub-types.
 */
@Polymorphic
public interface BaseAOPersonInterval extends AOIdentifiable, IPersonInterval {

    @Ignore
    @Override
    IPerson getPerson();

    @Ignore
    @Override
    void setPerson(IPerson person);

    @XmlForeignKeyRelation
    AOPerson getAOPerson();

    void setAOPerson(AOPerson person);

    @XmlForeignKeyRelation(prefix = "person-", value = AOPerson.class)
    @Override
    String getOrderRangeIdentifier();

    @Override
    @StringLength(StringLength.UNLIMITED)
    String getDetails();
}
