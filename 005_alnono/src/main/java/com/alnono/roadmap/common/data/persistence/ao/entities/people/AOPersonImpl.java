/*
 * Exposes an AOPerson entity's related rows (abilities, resources, presence and absence intervals)
 * as interface-typed lists. It also looks up abilities by target and reads and writes the external
 * id and the plan relation. The list getters copy the entity's related rows into new ArrayLists
 * through Guava, so changing a returned list does not touch the entity.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.people;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.people.IAbility;
import com.alnono.roadmap.common.data.entities.people.IAbsence;
import com.alnono.roadmap.common.data.entities.people.IPresence;
import com.alnono.roadmap.common.data.entities.people.IResource;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.data.persistence.ao.common.AOIdentifiableImpl;
import com.alnono.roadmap.common.data.persistence.ao.entities.plans.AOPlan;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;

import java.util.List;

public class AOPersonImpl extends AOIdentifiableImpl {

    private final AOPerson person;

    public AOPersonImpl(AOPerson person) {
        super(person);

        this.person = person;
    }

    public List<IAbility> getAbilities() {
        return Lists.<IAbility>newArrayList(person.getAOAbilities());
    }

    public List<IResource> getResources() {
        return Lists.<IResource>newArrayList(person.getAOResources());
    }

    /**
     * Scans the person's abilities in order and returns the first one whose target type is "skill"
     * and whose target id, turned into a string, equals skillId. If none matches, it returns
     * absent. The id comparison is textual, so "7" matches a target id of 7.
     */
    public Optional<IAbility> getAbilityForSkill(String skillId) {

        for (IAbility ability : person.getAOAbilities()) {
            if (ability.getTargetType().equals("skill") && skillId.equals(ability.getTargetId().toString()))
                return Optional.fromNullable(ability);
        }

        return Optional.absent();
    }

    /**
     * Same scan as getAbilityForSkill, but matching the target type "stage".
     */
    public Optional<IAbility> getAbilityForStage(String stageId) {
        for (IAbility ability : person.getAOAbilities()) {
            if (ability.getTargetType().equals("stage") && stageId.equals(ability.getTargetId().toString()))
                return Optional.fromNullable(ability);
        }

        return Optional.absent();
    }

    public Optional<String> getExternalId() {
        // A null external id on the entity becomes Optional.absent().
        return Optional.fromNullable(person.getAOExternalId());
    }

    public void setExternalId(String id) {
        person.setAOExternalId(id);
    }

    @Override
    protected IEntityPersistence persistence() {
        return null;
    }

    public List<IPresence> getPresenceIntervals() {
        return Lists.<IPresence>newArrayList(person.getAOPresenceIntervals());
    }

    public List<IAbsence> getAbsenceIntervals() {
        return Lists.<IAbsence>newArrayList(person.getAOAbsenceIntervals());
    }

    public IPlan getPlan() {
        return person.getAOPlan();
    }

    public void setPlan(IPlan plan) {
        // Passes the plan to the base class's setExplicitRelation with a callback. get resolves a
        // plan id to the stored AOPlan, and apply writes the resolved plan onto the person.
        setExplicitRelation(
                plan,
                AOPlan.class,
                new IRelationCallback<AOPlan>() {
                    @Override
                    public void apply(AOPlan relation) {
                        person.setAOPlan(relation);
                    }

                    @Override
                    public AOPlan get(String id) throws PersistenceException {
                        return (AOPlan) stored(AOPlan.class, id);
                    }
                }
        );
    }
}
