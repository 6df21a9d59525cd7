/*
 * Shared base for person interval wrappers: it holds the interval record, reads its person, and on
 * setting a person also rewrites the record's order range identifier as "person-" plus the person
 * id.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.people.intervals;

import com.alnono.roadmap.common.data.entities.people.IPerson;
import com.alnono.roadmap.common.data.persistence.ao.common.AOIdentifiableImpl;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.AOPerson;

public abstract class BaseAOPersonIntervalImpl extends AOIdentifiableImpl {

    private final BaseAOPersonInterval data;

    public BaseAOPersonIntervalImpl(BaseAOPersonInterval data) {
        super(data);

        this.data = data;
    }

    public IPerson getPerson() {
        return data.getAOPerson();
    }

    public void setPerson(IPerson person) {
        // Null clears the person but leaves the order range identifier unchanged.
        if (person == null) {
            data.setAOPerson(null);
            return;
        }

        try {
            AOPerson dbPerson;
            if (person instanceof AOPerson) {
                dbPerson = (AOPerson) person;
            } else {
                dbPerson = (AOPerson) stored(AOPerson.class, person.getId());
            }

            // Person id 7 gives "person-7"; lookup or cast failures are wrapped in a
            // RuntimeException.
            data.setOrderRangeIdentifier("person-" + dbPerson.getId());
            data.setAOPerson(dbPerson);
        } catch (Exception ex) {
            throw new RuntimeException("Failed to set person for interval.", ex);
        }
    }
}
