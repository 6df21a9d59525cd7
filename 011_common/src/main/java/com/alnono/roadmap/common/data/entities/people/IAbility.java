/*
 * A person's numeric ability toward a target, where targetType holds the SKILL or STAGE constant
 * and targetId identifies the target.
 */
package com.alnono.roadmap.common.data.entities.people;

import com.alnono.roadmap.common.data.entities.common.IIdentifiable;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlForeignKeyRelation;

public interface IAbility extends IIdentifiable {

	public final static String SKILL = "skill";
	public final static String STAGE = "stage";

	void setAbilityValue(Double abilityValue);

	Double getAbilityValue();

	IPerson getPerson();

	void setPerson(IPerson person);

	String getTargetType();

    void setTargetType(String targetType);

	/**
	 * Marked as an XML foreign key whose relation depends on targetType.
	 */
	@XmlForeignKeyRelation(dependsOn = "targetType")
	Integer getTargetId();

	void setTargetId(Integer targetId);

}
