/*
 * Wraps an AOResource entity and manages its team and person relations. A null argument clears the
 * relation. An argument that is already an AO entity is used directly, and any other argument is
 * resolved by id from storage. Failures are rethrown as RuntimeException with the cause attached.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.people;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.people.IAvailability;
import com.alnono.roadmap.common.data.entities.people.IPerson;
import com.alnono.roadmap.common.data.entities.people.ITeam;
import com.alnono.roadmap.common.data.persistence.ao.common.AOIdentifiableImpl;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;

import java.util.List;

public class AOResourceImpl extends AOIdentifiableImpl {

    private final AOResource data;

    public AOResourceImpl(AOResource data) {
        super(data);
        this.data = data;
    }

    public ITeam getTeam() {
        return data.getAOTeam();
    }

    public IPerson getPerson() {
        return data.getAOPerson();
    }

    public void setTeam(ITeam team) {
        if (team == null) {
            data.setAOTeam(null);
            return;
        }

        try {
            AOTeam dbTeam;
            if (team instanceof AOTeam) {
                dbTeam = (AOTeam) team;
            } else {
                // Any ITeam that is not an AOTeam is reloaded by id, so the relation is always set
                // to a stored entity.
                dbTeam = (AOTeam) stored(AOTeam.class, team.getId());
            }

            // Derives the order range identifier from the team id. For example, team 7 gives
            // "team-7". Clearing the team with null leaves this identifier unchanged.
            data.setOrderRangeIdentifier("team-" + dbTeam.getId());
            data.setAOTeam(dbTeam);
        } catch (Exception ex) {
            throw new RuntimeException("Failed to set team parent for resource.", ex);
        }
    }

    public void setPerson(IPerson person) {
        if (person == null) {
            data.setAOPerson(null);
            return;
        }

        try {
            AOPerson dbPerson;
            if (person instanceof AOPerson)
                dbPerson = (AOPerson) person;
            else
                dbPerson = (AOPerson) stored(AOPerson.class, person.getId());

            data.setAOPerson(dbPerson);
        } catch (Exception ex) {
            throw new RuntimeException("Failed to set person parent for resource.", ex);
        }
    }

    public List<IAvailability> getAvailabilityIntervals() {
        return Lists.<IAvailability>newArrayList(data.getAOAvailabilityIntervals());
    }

    @Override
    protected IEntityPersistence persistence() {
        return null;
    }
}
