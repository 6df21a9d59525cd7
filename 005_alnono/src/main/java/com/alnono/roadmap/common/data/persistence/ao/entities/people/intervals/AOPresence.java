package com.alnono.roadmap.common.data.persistence.ao.entities.people.intervals;

import com.alnono.roadmap.common.data.entities.people.IPresence;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.AOPerson;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlName;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlTableForeignKeys;

import net.java.ao.Implementation;
import net.java.ao.Preload;

/**
 * A presence interval of a person.
 */
@Preload
@Implementation(AOPresenceImpl.class)
@XmlName("presence")
@XmlTableForeignKeys({ AOPerson.class })
public interface AOPresence extends BaseAOPersonInterval, IPresence {
}
