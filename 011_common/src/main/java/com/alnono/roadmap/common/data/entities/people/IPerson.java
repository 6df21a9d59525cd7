/*
 * Person entity within a plan that carries an optional external identifier and an external flag.
 * It lists the person's abilities, resources, and presence and absence intervals, and looks up a
 * single ability by skill or stage id.
 */
package com.alnono.roadmap.common.data.entities.people;

import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.entities.common.IDescribable;
import com.alnono.roadmap.common.data.entities.plans.IPlan;

import java.util.List;

public interface IPerson extends IDescribable {

	Optional<String> getExternalId();

    void setExternalId(String externalId);

    boolean isExternal();
	void setExternal(boolean external);

	List<IAbility> getAbilities();

	Optional<IAbility> getAbilityForSkill(String skillId);

	Optional<IAbility> getAbilityForStage(String stageId);

	List<IResource> getResources();

	List<IPresence> getPresenceIntervals();
	List<IAbsence> getAbsenceIntervals();

	IPlan getPlan();
	void setPlan(IPlan plan);
}
