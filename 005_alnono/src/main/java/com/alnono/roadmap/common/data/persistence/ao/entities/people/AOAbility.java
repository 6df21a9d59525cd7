/*
 * Maps a person's ability row, which is preloaded. The entity interface's getPerson and setPerson
 * are marked to be ignored, so they map to no column. The stored link is the AOPerson foreign key,
 * which exports write as the relation to the person table.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.people;

import com.alnono.roadmap.common.data.entities.people.IAbility;
import com.alnono.roadmap.common.data.entities.people.IPerson;
import com.alnono.roadmap.common.data.persistence.ao.common.AOIdentifiable;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlForeignKeyRelation;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlName;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlTableForeignKeys;

import net.java.ao.Implementation;
import net.java.ao.Preload;
import net.java.ao.schema.Ignore;

/**
 * A person's ability on a stage or skill (targetType and targetId).
 */
@Preload
@Implementation(AOAbilityImpl.class)
@XmlName("ability")
@XmlTableForeignKeys({ AOPerson.class })
public interface AOAbility extends AOIdentifiable, IAbility {

    @Ignore
    @Override
    IPerson getPerson();

    @Ignore
    @Override
    void setPerson(IPerson person);

    @XmlForeignKeyRelation
    AOPerson getAOPerson();

    void setAOPerson(AOPerson person);
}
