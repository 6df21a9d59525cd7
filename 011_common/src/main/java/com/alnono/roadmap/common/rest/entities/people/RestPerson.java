/*
 * Serializable view of a person. Copying an IPerson wraps its abilities, presences and absences in
 * Rest types so they are written as elements, while resources and plan are kept only as
 * references. The ability, presence and absence getters return a new interface-typed list on each
 * call, so changing a returned list leaves the person unchanged. Ability lookups scan that list
 * for a matching target type and id.
 */
package com.alnono.roadmap.common.rest.entities.people;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.people.IAbility;
import com.alnono.roadmap.common.data.entities.people.IAbsence;
import com.alnono.roadmap.common.data.entities.people.IPerson;
import com.alnono.roadmap.common.data.entities.people.IPresence;
import com.alnono.roadmap.common.data.entities.people.IResource;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.rest.entities.common.BaseRestDescribable;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement(name = "person")
public class RestPerson extends BaseRestDescribable implements IPerson
{

    @XmlElement
    private String externalId;

    /**
     * Kept as a Boolean so input without the element leaves it null; isExternal reads null as
     * false.
     */
    @XmlElement
    private Boolean isExternal;

    @XmlElement(name = "abilities")
    private List<RestAbility> abilities;

    @XmlElement
    private List<RestPresence> presences;

    @XmlElement
    private List<RestAbsence> absences;

    private List<IResource> resources;

    private IPlan plan;

    @Deprecated
    private RestPerson()
    {

    }

    public RestPerson(String id, String title, String description, String externalId)
    {
        super(id, title, description);
        this.externalId = externalId;
    }

    public RestPerson(IPerson person)
    {
        super(person);

        // An absent Optional is stored as null, and getExternalId turns null back into absent.
        externalId = person.getExternalId().isPresent() ? person.getExternalId().get() : null;

        // The source's ability, presence and absence lists are iterated directly, so each must be
        // non-null.
        setAbilities(person.getAbilities());
        // Stored by reference: getResources hands back this same list, and changes to it are
        // shared with the source person.
        resources = person.getResources();

        isExternal = person.isExternal();

        presences = Lists.newArrayList();
        for (IPresence interval : person.getPresenceIntervals())
        {
            presences.add(new RestPresence(interval));
        }

        absences = Lists.newArrayList();
        for (IAbsence interval : person.getAbsenceIntervals())
        {
            absences.add(new RestAbsence(interval));
        }

        plan = person.getPlan();
    }

    @Override
    public Optional<String> getExternalId()
    {
        return Optional.fromNullable(externalId);
    }

    @Override
    public void setExternalId(String id)
    {
        this.externalId = id;
    }

    @Override
    public boolean isExternal()
    {
        return isExternal != null && isExternal;
    }

    @Override
    public void setExternal(boolean external)
    {
        isExternal = external;
    }

    @Override
    public List<IAbility> getAbilities()
    {
        if (abilities != null)
        {
            // The raw cast is needed because a List of RestAbility is not a List of IAbility; a
            // null field yields an empty list rather than null.
            return Lists.newArrayList((List) abilities);
        }
        return Lists.newArrayList();
    }

    @Override
    public Optional<IAbility> getAbilityForSkill(String skillId)
    {
        for (IAbility ability : getAbilities())
        {
            // The target id is turned into a string before comparing, so a target id of 42 matches
            // skillId "42"; the first match in list order wins.
            if (ability.getTargetType().equals("skill") && String.valueOf(ability.getTargetId()).equals(skillId))
            {
                return Optional.<IAbility> of(ability);
            }
        }
        return Optional.absent();
    }

    @Override
    public Optional<IAbility> getAbilityForStage(String stageId)
    {
        for (IAbility ability : getAbilities())
        {
            // Same search as getAbilityForSkill, but for the target type "stage".
            if (ability.getTargetType().equals("stage") && String.valueOf(ability.getTargetId()).equals(stageId))
            {
                return Optional.<IAbility> of(ability);
            }
        }
        return Optional.absent();
    }

    public void setAbilities(List<IAbility> abilities)
    {
        // Replaces any existing abilities rather than appending to them.
        this.abilities = Lists.newArrayList();

        for (IAbility ability : abilities)
        {
            RestAbility restAbility = new RestAbility(ability);
            this.abilities.add(restAbility);
        }
    }

    @Override
    public List<IResource> getResources()
    {
        return resources;
    }

    @Override
    public IPlan getPlan()
    {
        return plan;
    }

    @Override
    public void setPlan(IPlan plan)
    {
        this.plan = plan;
    }

    @Override
    public List<IPresence> getPresenceIntervals()
    {
        if (presences != null)
        {
            return Lists.newArrayList((List) presences);
        }
        return Lists.newArrayList();
    }

    public void setPresenceIntervals(List<RestPresence> presences)
    {
        // Stores the caller's list itself, so later changes to it show up in this person.
        this.presences = presences;
    }

    @Override
    public List<IAbsence> getAbsenceIntervals()
    {
        if (absences != null)
        {
            return Lists.newArrayList((List) absences);
        }
        return Lists.newArrayList();
    }

    public void setAbsenceIntervals(List<RestAbsence> absences)
    {
        this.absences = absences;
    }

}
