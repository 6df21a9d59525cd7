package com.alnono.roadmap.common.data.persistence.ao.entities.people.intervals;

import com.alnono.roadmap.common.data.entities.people.IAbsence;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.AOPerson;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlName;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlTableForeignKeys;

import net.java.ao.Implementation;
import net.java.ao.Preload;

/**
 * A absence interval of a person.
 */
@Preload
@Implementation(AOAbsenceImpl.class)
@XmlName("absence")
@XmlTableForeignKeys({ AOPerson.class })
public interface AOAbsence extends BaseAOPersonInterval, IAbsence {
}
