/*
 * Declares the Active Objects entity for a resource row, which joins one AOPerson to one AOTeam
 * through two foreign keys and also serves as the IResource domain type. The IResource accessors
 * that take or return IPerson, ITeam or a list are marked @Ignore and are served by
 * AOResourceImpl; the stored links are the AO-typed getters and setters. Availability intervals
 * are child rows found through their reference back to the resource.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.people;

import com.alnono.roadmap.common.data.entities.people.IAvailability;
import com.alnono.roadmap.common.data.entities.people.IPerson;
import com.alnono.roadmap.common.data.entities.people.IResource;
import com.alnono.roadmap.common.data.entities.people.ITeam;
import com.alnono.roadmap.common.data.persistence.ao.common.AOIdentifiable;
import com.alnono.roadmap.common.data.persistence.ao.common.Cascade;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.intervals.AOAvailability;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlForeignKeyRelation;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlName;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlTableForeignKeys;

import java.util.List;

import net.java.ao.Implementation;
import net.java.ao.OneToMany;
import net.java.ao.Preload;
import net.java.ao.schema.Ignore;

@Preload
@Implementation(AOResourceImpl.class)
@XmlName("resource")
@XmlTableForeignKeys({ AOPerson.class, AOTeam.class })
public interface AOResource extends AOIdentifiable, IResource {

    // The domain-typed person and team accessors are unmapped; reads and writes of the stored keys
    // go through getAOPerson/setAOPerson and getAOTeam/setAOTeam.
    @Ignore
    @Override
    IPerson getPerson();

    @Ignore
    @Override
    void setPerson(IPerson person);

    @Ignore
    @Override
    ITeam getTeam();

    @Ignore
    @Override
    void setTeam(ITeam team);

    @XmlForeignKeyRelation
    AOPerson getAOPerson();

    void setAOPerson(AOPerson person);

    @XmlForeignKeyRelation
    AOTeam getAOTeam();

    void setAOTeam(AOTeam team);

    // The order range identifier is tied to AOTeam with the prefix "team-", unlike the plain
    // foreign-key getters, which carry no prefix.
    @XmlForeignKeyRelation(prefix = "team-", value = AOTeam.class)
    @Override
    String getOrderRangeIdentifier();

    @Ignore
    @Override
    List<IAvailability> getAvailabilityIntervals();

    // Availability rows are declared with a DELETE cascade, so they are bound to the life of the
    // resource.
    @OneToMany
    @Cascade(mode = Cascade.Mode.DELETE)
    AOAvailability[] getAOAvailabilityIntervals();

    @Ignore
    @Override
    String getId();

}
