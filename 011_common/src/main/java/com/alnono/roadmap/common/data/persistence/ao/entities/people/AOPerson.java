/*
 * Declares the Active Objects entity for a stored person, which also serves as the IPerson domain
 * type. The IPerson accessors that deal in domain types or derived values are marked @Ignore, so
 * no column is mapped for them; Active Objects looks for their bodies in AOPersonImpl, which
 * @Implementation names. The stored state sits on the AO-prefixed accessors instead. These are the
 * plan foreign key, the external id column and the @OneToMany arrays of abilities, resources,
 * presence and absence intervals, each of which is found through its child table's reference back
 * to the person.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.people;

import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.entities.people.IAbility;
import com.alnono.roadmap.common.data.entities.people.IAbsence;
import com.alnono.roadmap.common.data.entities.people.IPerson;
import com.alnono.roadmap.common.data.entities.people.IPresence;
import com.alnono.roadmap.common.data.entities.people.IResource;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.persistence.ao.common.AOIdentifiable;
import com.alnono.roadmap.common.data.persistence.ao.common.Cascade;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.intervals.AOAbsence;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.intervals.AOPresence;
import com.alnono.roadmap.common.data.persistence.ao.entities.plans.AOPlan;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlAnonymise;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlForeignKeyRelation;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlName;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlTableForeignKeys;

import java.util.List;

import net.java.ao.Implementation;
import net.java.ao.OneToMany;
import net.java.ao.Preload;
import net.java.ao.schema.Ignore;
import net.java.ao.schema.StringLength;

@Preload
@Implementation(AOPersonImpl.class)
@XmlName("person")
@XmlTableForeignKeys({ AOPlan.class })
public interface AOPerson extends AOIdentifiable, IPerson {

    // The ability list is not a column; the ability rows stored for this person are reached
    // through getAOAbilities.
    @Ignore
    @Override
    List<IAbility> getAbilities();

    @Ignore
    @Override
    Optional<IAbility> getAbilityForSkill(String skill);

    @Ignore
    @Override
    Optional<IAbility> getAbilityForStage(String stage);

    // The Optional view of the external id is not mapped; the value itself lives in the
    // AOExternalId column below.
    @Ignore
    @Override
    Optional<String> getExternalId();

    @Ignore
    @Override
    void setExternalId(String externalId);

    // Plan access through the IPlan type is unmapped; the stored link is the AOPlan foreign key
    // declared just below.
    @Ignore
    @Override
    IPlan getPlan();

    @Ignore
    @Override
    void setPlan(IPlan plan);

    @XmlForeignKeyRelation
    AOPlan getAOPlan();

    void setAOPlan(AOPlan plan);

    String getAOExternalId();

    void setAOExternalId(String externalId);

    @Ignore
    @Override
    List<IResource> getResources();

    // Abilities are the only child collection here whose Cascade sets importance to 1; the other
    // cascades on this entity leave importance at its default.
    @OneToMany
    @Cascade(mode = Cascade.Mode.DELETE, importance = 1)
    AOAbility[] getAOAbilities();

    @OneToMany
    @Cascade(mode = Cascade.Mode.DELETE)
    AOResource[] getAOResources();

    // Details are declared with unlimited length, so their text is not held to the default string
    // column size.
    @Override
    @StringLength(StringLength.UNLIMITED)
    String getDetails();

    @Ignore
    @Override
    List<IPresence> getPresenceIntervals();

    @OneToMany
    @Cascade(mode = Cascade.Mode.DELETE)
    AOPresence[] getAOPresenceIntervals();

    @Ignore
    @Override
    List<IAbsence> getAbsenceIntervals();

    @OneToMany
    @Cascade(mode = Cascade.Mode.DELETE)
    AOAbsence[] getAOAbsenceIntervals();

    // The title is the only field on the person that names an anonymisation provider,
    // PersonAnonymisationProvider.
    @XmlAnonymise(PersonAnonymisationProvider.class)
    @Override
    String getTitle();

    // The string id from IPerson is excluded from column mapping.
    @Ignore
    @Override
    String getId();
}
