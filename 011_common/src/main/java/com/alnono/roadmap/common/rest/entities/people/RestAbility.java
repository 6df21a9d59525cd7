/*
 * Ability of a person in a target, which is named by a target type and an integer id. The IAbility
 * constructor copies the value, the target and the person reference. Only the value, target type
 * and target id are bound to XML. The setters let server code fill or change the fields after
 * construction. The person is held only for server-side use.
 */
package com.alnono.roadmap.common.rest.entities.people;

import com.alnono.roadmap.common.data.entities.people.IAbility;
import com.alnono.roadmap.common.data.entities.people.IPerson;
import com.alnono.roadmap.common.rest.entities.common.BaseRestEntity;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * How able a person is in a skill or a stage.
 */
@XmlRootElement(name = "ability")
@XmlAccessorType(XmlAccessType.NONE)
public class RestAbility extends BaseRestEntity implements IAbility {

    /**
     * Boxed, so it may be null when the source has no value.
     */
    @XmlElement
    private Double abilityValue;

    @XmlElement
    private String targetType;

    @XmlElement
    private Integer targetId;

    /**
     * Not an XmlElement, so the person is never serialized.
     */
    private IPerson person;

    @SuppressWarnings("unused")
    @Deprecated
    private RestAbility() {
        // for JAXB
    }

    /**
     * Only the id is set here; every other field starts as null.
     */
    public RestAbility(String id) {
        super(id);
    }

    public RestAbility(IAbility ability) {
        super(ability);
        this.abilityValue = ability.getAbilityValue();
        this.targetType = ability.getTargetType();
        this.targetId = ability.getTargetId();
        // The same IPerson object is shared, not copied.
        this.person = ability.getPerson();
    }

    @Override
    public Double getAbilityValue() {
        return abilityValue;
    }

    @Override
    public void setAbilityValue(Double abilityValue) {
        this.abilityValue = abilityValue;
    }

    @Override
    public IPerson getPerson() {
        return person;
    }

    @Override
    public void setPerson(IPerson person) {
        this.person = person;
    }

    @Override
    public String getTargetType() {
        return targetType;
    }

    @Override
    public void setTargetType(String targetType) {
        this.targetType = targetType;
    }

    @Override
    public Integer getTargetId() {
        return targetId;
    }

    @Override
    public void setTargetId(Integer targetId) {
        this.targetId = targetId;
    }
}
