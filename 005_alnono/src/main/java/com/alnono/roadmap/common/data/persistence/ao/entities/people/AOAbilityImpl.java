/*
 * Wraps an AOAbility entity and links it to a person. setPerson loads the stored AOPerson by the
 * given person's id and rethrows any failure, including a null argument, as a RuntimeException.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.people;

import com.alnono.roadmap.common.data.entities.people.IPerson;
import com.alnono.roadmap.common.data.persistence.ao.common.AOIdentifiableImpl;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;

public class AOAbilityImpl extends AOIdentifiableImpl {

    private final AOAbility ability;

    public AOAbilityImpl(AOAbility ability) {
        super(ability);

        this.ability = ability;
    }

    public IPerson getPerson() {
        return ability.getAOPerson();
    }

    public void setPerson(IPerson person) {
        try {
            ability.setAOPerson((AOPerson) stored(AOPerson.class, person.getId()));
        } catch (Exception ex) {
            throw new RuntimeException("Failed to set person for ability", ex);
        }
    }

    @Override
    protected IEntityPersistence persistence() {
        // Returns null, so this wrapper supplies no entity persistence to the base class.
        return null;
    }
}
